/*
 * Shows the trains running between two stations, with live on-time status, a favorite toggle and
 * ads. onCreate reads the search from the intent extras, starts a background HandlerThread served
 * by ResultHandler, and asks HttpDataLoader for the train list. Once the list arrives, each
 * train's status is requested from ServiceRequester, and fetchListener writes each answer into the
 * shared trains list and redraws that row. A 60-second CountDownTimer then posts msgCountdownDone,
 * and the handler re-requests every status and restarts the timer, repeating until the back key or
 * onDestroy stops it. Favorite reads and writes of the train_store table go through the handler
 * thread, while ad setup waits for the first window focus.
 */
package yz.traffic.com.traffictrain.activitys;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.appbar.AppBarLayout;

import app.train.adapter.NewTrainResultListAdapter;
import config.AdPreferences;
import config.DebugConfig;
import database.TrainDbHelper;
import app.remote.HttpDataLoader;
import app.remote.ServiceRequester;
import yz.traffic.com.traffictrain.R;
import yz.traffic.com.traffictrain.storages.TrainInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements OnMenuItemClickListener so the activity itself can be attached as the favorite item's
 * click listener in onPrepareOptionsMenu.
 */
public class TrainNewResultActivity extends AppCompatActivity implements MenuItem.OnMenuItemClickListener {

    /**
     * Requests one train's on-time status at a time, keyed by list index and bound to
     * fetchListener in onCreate. It is set to null once released, and later code checks for null
     * before using it.
     */
    private ServiceRequester trainFetcher = new ServiceRequester();

    private Activity hostActivity;

    private RecyclerView resultList;
    private NewTrainResultListAdapter resultAdapter;
    private TextView emptyText;
    private LinearLayout loadingContainer;
    private TextView countdownText;

    private AppBarLayout appBarLayout;
    private LinearLayout adContainer;

    private ActionBar actionBar;
    private AdRequest adRequest;
    private AdView adView;
    private InterstitialAd interstitialAd;

    private String date;
    private String startStation;
    private String arriveStation;
    private String time;
    private String type;
    private String httpData;

    private String fromStationCode;
    private String toStationCode;

    /**
     * Serves both as the log tag and as the name given to the background HandlerThread.
     */
    private String logTag = "TrainResultActivity";
    /**
     * Set after the first window focus, so ad setup runs at most once per activity instance.
     */
    private boolean adsChecked = false;

    /**
     * Holds TrainInfo items shared by the adapter, fetchListener and the handler thread. Answers
     * are written back by position, so the index sent with each status request must match this
     * list's order.
     */
    private List trains = new ArrayList();

    private CountDownTimer countDownTimer;
    private HttpDataLoader trainLoader;

    private TrainDbHelper dbHelper;

    private MenuItem favoriteItem;
    private Menu optionsMenu;

    private View progressView;

    private HandlerThread handlerThread;
    /**
     * Lives on handlerThread's looper and is null after onDestroy, which the countdown's onFinish
     * checks before posting.
     */
    private ResultHandler handler;

    // Messages handled on the background handler thread
    private final int msgSave = 1001;
    private final int msgCheck = 1002;
    private final int msgRemove = 1003;
    private final int msgCountdownDone = 1004;

    /**
     * One refresh cycle is 60,000 ms, ticked every 1,000 ms, so the label counts down from about
     * 60 seconds.
     */
    private final int countdownMillis = 1000 * 60;
    private final int tickMillis = 1000 * 1;

    private ActivityResultLauncher<Intent> resultLauncher;

    public TrainNewResultActivity() {
        // registerForActivityResult has to be called before the activity reaches CREATED, which is
        // why it runs in the constructor. Whenever TrainNoActivity returns, the callback tries to
        // show an interstitial.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        showInterstitialAd();
                    }
                });
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AdPreferences.initialize(this);

        setContentView(R.layout.activity_main_new_render);

        hostActivity = this;

        // The thread is started before any view or menu setup, because onPrepareOptionsMenu and
        // the countdown both post to handler.
        handlerThread = new HandlerThread(logTag);
        handlerThread.start();
        handler = new ResultHandler(handlerThread.getLooper());

        progressView = this.findViewById(R.id.new_progress_bar);

        // Every extra is read through getExtras(), so the launching intent must carry a bundle; a
        // missing key yields null.
        date = getIntent().getExtras().getString("date");
        httpData = getIntent().getExtras().getString("http_data");
        startStation = getIntent().getExtras().getString("start_station");
        arriveStation = getIntent().getExtras().getString("arrive_station");
        type = getIntent().getExtras().getString("type");
        time = getIntent().getExtras().getString("time");
        fromStationCode = getIntent().getExtras().getString("from_station_code");
        toStationCode = getIntent().getExtras().getString("to_station_code");

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(0xFF1E90FF));
            // The title reads 【start】→【arrive】, built from the Unicode code points for the
            // lenticular brackets and the rightwards arrow.
            actionBar.setTitle("" + (char) 0x3010 + startStation + (char) 0x3011
                            + (char) 0x2192 + (char) 0x3010 + arriveStation + (char) 0x3011);
        }

        adContainer = findViewById(R.id.ad_container);

        resultList = findViewById(R.id.train_result_list);
        resultList.setLayoutManager(new LinearLayoutManager(this));

        emptyText = findViewById(R.id.new_empty_text);
        loadingContainer = findViewById(R.id.new_loading_container);
        countdownText = findViewById(R.id.countdown_label);
        // The empty text is hidden and the progress view shown until the load callback decides
        // between showing results and showing the empty text.
        setEmptyVisible(false);
        setProgressVisible(true);

        trainFetcher.init(hostActivity, fetchListener);

        setupEdgeToEdge();

        trainLoader = new HttpDataLoader();
        // Each station is sent as its code and name joined by a hyphen, so code C with name N is
        // passed as "C-N".
        trainLoader.load(this, new HttpDataLoader.HttpLoadCallback() {

            @Override
            public void onResult(boolean okay, List newData) {
                // Results count only when the load reports success and returns at least one train;
                // any other outcome shows the empty text.
                if (okay && null != newData && newData.size() > 0) {
                    trains.addAll(newData);
                    resultAdapter = new NewTrainResultListAdapter(hostActivity, trains);
                    resultList.setAdapter(resultAdapter);
                    resultAdapter.notifyDataSetChanged();
                    // The menu may already exist with the favorite hidden, so it is revealed now
                    // that trains exist. If the menu is not created yet, onCreateOptionsMenu makes
                    // the same decision later.
                    setFavoriteMenuVisible(true);
                    resultAdapter.setOnItemClickListener(new NewTrainResultListAdapter.OnItemClickListener() {

                        @Override
                        public void onItemClick(View view, int position) {
                            // position comes from the adapter and indexes trains directly.
                            if (null != trains && trains.size() != 0) {
                                String trainNo = ((TrainInfo) trains.get(position)).getTrainNo();

                                if (DebugConfig.enabled) {
                                    Log.d(logTag, "download date  " + date);
                                }

                                if (DebugConfig.enabled) {
                                    Log.d(logTag, "train id  " + trainNo);
                                }

                                // On large screens, TrainNoActivity is opened through
                                // resultLauncher, so returning from it can trigger the
                                // interstitial. Other screens open EachStationActivity with a
                                // plain startActivity, so no ad attempt follows.
                                if (hostActivity.getResources().getBoolean(R.bool.large_screen)) {
                                    Intent arriveIntent = new Intent();
                                    arriveIntent.setClass(hostActivity, TrainNoActivity.class);
                                    arriveIntent.putExtra("date", date);
                                    arriveIntent.putExtra("train_no", trainNo);
                                    resultLauncher.launch(arriveIntent);
                                } else {
                                    // The URL is the train_url resource followed by the date, then
                                    // "&traincode=" and the train number, so the resource must end
                                    // exactly where the date value belongs.
                                    String url = getString(R.string.train_url) + date + "&traincode=" + trainNo;

                                    Intent intent = new Intent();
                                    Bundle extra = new Bundle();
                                    extra.putString("web_http", url);
                                    intent.putExtras(extra);
                                    intent.setClass(hostActivity, EachStationActivity.class);
                                    startActivity(intent);
                                }
                            }
                        }
                    });

                    setEmptyVisible(false);

                    // Sends one status request per train, tagged with its index i, so
                    // fetchListener can write the answer back to the same position.
                    for (int i = 0; i < trains.size(); ++i) {
                        trainFetcher.request(
                                date,
                                ((TrainInfo) newData.get(i)).getTrainNo(),
                                i,
                                startStation,
                                arriveStation);
                    }

                    // The refresh countdown starts only on the success path, so an empty result
                    // never schedules refreshes.
                    startCountDown();
                } else {
                    setEmptyVisible(true);
                }

                // The progress view is hidden on both outcomes.
                setProgressVisible(false);
            }
        }, fromStationCode + "-" + startStation, toStationCode + "-" + arriveStation, date, "true", time, type);
    }

    /**
     * Receives one train's answer with its index and stores the on-time text. The route text
     * "start\t→\tarrive" is filled in only when the train has none yet; then only that row is
     * redrawn.
     */
    private ServiceRequester.ResultCallback fetchListener = new ServiceRequester.ResultCallback() {
        @Override
        public void onResult(boolean okay, int index, String ontime, String start, String arrive) {
            ((TrainInfo) trains.get(index)).setOnTime(ontime);
            if ((((TrainInfo) trains.get(index)).getFromStationToStation()).isEmpty()) {
                ((TrainInfo) trains.get(index)).setFromStationToStation(start + "\t" + (char) 0x2192 + "\t" + arrive);
            }

            // updateItem refreshes a single position rather than notifying the whole list.
            resultAdapter.updateItem(index, trains.get(index));
        }
    };

    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept so setFavoriteMenuVisible can reach the favorite item after the
        // asynchronous load finishes.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_result, menu);
        // The favorite item is shown only once the load has returned at least one train.
        setFavoriteMenuVisible(!trains.isEmpty());

        return true;
    }

    protected void onDestroy() {
        super.onDestroy();

        // Removing the queued refresh and dropping the handler ends the countdown and refresh
        // loop; the HandlerThread then quits, and the loader and fetcher stop.
        if (handler != null) {
            handler.removeMessages(msgCountdownDone);
            handler = null;
        }
        // quitSafely delivers only the messages already due, then ends the looper, so a database
        // task already in progress completes first.
        handlerThread.quitSafely();

        if (trainLoader != null) {
            trainLoader.stopThreads();
            trainLoader = null;
        }

        if (trainFetcher != null) {
            trainFetcher.release();
            trainFetcher = null;
        }

        // Cancelling the timer stops onFinish from firing after destroy; combined with the null
        // handler, no new refresh starts.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        interstitialAd = null;
        adRequest = null;
    }

    /**
     * On the back key, the caller gets RESULT_OK with an empty intent before finishing;
     * super.onKeyDown is still called afterwards for every key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Loader and fetcher work is stopped on the back key and in onDestroy. The fields are
            // nulled so the refresh loop and any later back press skip them.
            if (trainLoader != null) {
                trainLoader.stopThreads();
                trainLoader = null;
            }

            if (trainFetcher != null) {
                trainFetcher.release();
                trainFetcher = null;
            }

            setResult(RESULT_OK, new Intent());
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Toggles the favorite. The icon is swapped at once on the UI thread, while the database
     * insert or delete is queued to the handler thread.
     */
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.favorite_train) {
            // The stored state is read from the icon itself: it is compared by ConstantState with
            // the full-heart drawable, and any other icon counts as not stored.
            if (item.getIcon().getConstantState().equals(getResources().getDrawable(R.drawable.ic_favorite_full, null).getConstantState())) {
                item.setIcon(R.drawable.ic_favorite);

                // Any unprocessed remove message is dropped first, so repeated taps do not queue
                // duplicate deletes.
                handler.removeMessages(msgRemove);
                Message msg = new Message();
                msg.what = msgRemove;
                handler.sendMessage(msg);
            } else {
                // Likewise, a pending save is dropped before queuing a new one, so at most one
                // save of this kind waits in the queue.
                handler.removeMessages(msgSave);
                Message msg = new Message();
                msg.what = msgSave;
                handler.sendMessage(msg);

                item.setIcon(R.drawable.ic_favorite_full);
            }
        }

        return true;
    }

    /**
     * Consumes every item without acting on it; favorite taps are handled by the item's own
     * listener set in onPrepareOptionsMenu.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs each time the menu is prepared, and each run queues msgCheck, so the icon is re-synced
     * from the database. The handler applies the result to favoriteItem on the UI thread, which is
     * why favoriteItem is stored before the message is sent.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        favoriteItem = menu.findItem(R.id.favorite_train);

        if (null != favoriteItem) {
            handler.removeMessages(msgCheck);
            Message msg = new Message();
            msg.what = msgCheck;
            handler.sendMessage(msg);

            favoriteItem.setOnMenuItemClickListener(this);
        }

        super.onPrepareOptionsMenu(menu);

        return true;
    }

    protected void onResume() {
        super.onResume();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Ads are set up only on the first gain of focus. adsChecked is set even when ads were
        // removed, so neither branch runs twice.
        if (hasFocus && !adsChecked) {
            if (!AdPreferences.adsRemoved) {
                MobileAds.initialize(this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });

                RequestConfiguration configuration = new RequestConfiguration.Builder()
                        .setTestDeviceIds(Arrays.asList("YOUR_TEST_DEVICE_ID"))
                        .build();

                MobileAds.setRequestConfiguration(configuration);

                if (null != adContainer) {
                    // The banner is created in code and added to adContainer just before loading.
                    // Since it has not been laid out yet, getAdSize falls back to the screen
                    // width.
                    adView = new AdView(this);
                    adView.setAdUnitId(getString(R.string.ad_unit_id));
                    adContainer.addView(adView);

                    loadAdBanner();
                }
            } else {
                Log.d(logTag, "It's buy the remove ad production");
            }

            adsChecked = true;
        }
    }

    /**
     * The helper field is not cleared, so ensureDatabase keeps reusing the same helper object
     * after each close.
     */
    private void closeDatabase() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * Creates the helper lazily. Each database method below calls this first and closeDatabase
     * last, so every task opens and closes its own connection.
     */
    private void ensureDatabase() {
        if (null == dbHelper) {
            dbHelper = new TrainDbHelper(this);
        }
    }

    // On API 35+, size the app bar to the status bar and lift the ad container above the navigation bar.
    private void setupEdgeToEdge() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            appBarLayout = findViewById(R.id.app_bar_layout);
            appBarLayout.setVisibility(View.VISIBLE);

            // Runs whenever insets are dispatched. The app bar becomes a spacer as tall as the
            // status bar, so a 24-px status-bar inset gives a 24-px bar.
            ViewCompat.setOnApplyWindowInsetsListener(appBarLayout, (v, insets) -> {
                Insets systemInset = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets statusBarInset = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                Insets navigationInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars());

                ViewGroup.MarginLayoutParams appBarLayoutParams =
                        (ViewGroup.MarginLayoutParams) appBarLayout.getLayoutParams();
                // The height comes from the status-bar inset alone, while the padding below uses
                // the combined system-bar insets.
                appBarLayoutParams.height = statusBarInset.top;
                appBarLayout.setLayoutParams(appBarLayoutParams);

                if (adContainer != null) {
                    ViewGroup.MarginLayoutParams adContainerLayoutParams =
                            (ViewGroup.MarginLayoutParams) adContainer.getLayoutParams();
                    adContainerLayoutParams.bottomMargin = navigationInset.bottom;
                    adContainer.setLayoutParams(adContainerLayoutParams);
                }

                // Left, top and right system-bar insets become padding; the bottom is left to the
                // ad container's margin. The insets are returned unconsumed.
                v.setPadding(systemInset.left, systemInset.top, systemInset.right, 0);

                return insets;
            });
        }
    }

    private void setProgressVisible(boolean visible) {
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Showing always applies. Hiding applies only when the text is not already GONE, so hiding an
     * already hidden text changes nothing.
     */
    private void setEmptyVisible(boolean visible) {
        if (visible || emptyText.getVisibility() != View.GONE) {
            emptyText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Does nothing before the menu exists. Otherwise the favorite is shown only when asked and at
     * least one train is loaded, so visible set to true with an empty list still hides it.
     */
    private void setFavoriteMenuVisible(boolean visible) {
        if (optionsMenu != null) {
            MenuItem favorite = optionsMenu.findItem(R.id.favorite_train);
            if (null != trains && trains.size() != 0 && visible) {
                favorite.setVisible(true);
            } else {
                favorite.setVisible(false);
            }
        }
    }

    /**
     * Each call creates and starts a fresh 60-second timer. Because the handler calls this again
     * after every refresh, statuses refresh about once per minute.
     */
    private void startCountDown() {
        countDownTimer = new CountDownTimer(countdownMillis, tickMillis) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates before rounding, so 59,950 ms left displays 59.
                int seconds = Math.round(millisUntilFinished / 1000);

                if (countdownText != null) {
                    countdownText.setText(getResources().getString(R.string.countdown_to_update, String.valueOf(seconds)));
                }
            }

            @Override
            public void onFinish() {
                Log.d(logTag, "UI count down finish.");

                // A null handler means the activity was destroyed, so no refresh is queued and the
                // loop ends here.
                if (handler != null) {
                    handler.sendEmptyMessage(msgCountdownDone);
                }
            }
        };
        countDownTimer.start();

        // The countdown row is revealed on the first start and stays visible for later cycles.
        if (loadingContainer.getVisibility() == View.GONE) {
            loadingContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The adaptive banner needs its width in dp, which is pixels divided by density: 1080 px at
     * density 2.625 gives 411 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adView.getWidth();

        // Fall back to the screen width while the banner has not been laid out yet
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // The cast to int truncates the fraction, so 411.43 becomes 411.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadAdBanner() {
        AdSize adSize = getAdSize();

        adView.setAdSize(adSize);

        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
    }

    /**
     * Gates showInterstitialAd: an ad is shown only while this is true and a loaded ad exists.
     */
    private boolean interstitialPending = false;

    /**
     * Stores a loaded interstitial and attaches adShowCallback. On failure, the reference is
     * cleared, so showInterstitialAd logs instead of showing.
     */
    InterstitialAdLoadCallback adLoadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd ad) {
            interstitialAd = ad;
            interstitialAd.setFullScreenContentCallback(adShowCallback);

            Log.i(logTag, "onAdLoaded");
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            Log.i(logTag, adError.getMessage());

            interstitialAd = null;
        }
    };

    FullScreenContentCallback adShowCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            Log.d("TAG", "The ad was dismissed.");
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            Log.d("TAG", "The ad failed to show.");
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // The reference is dropped once the ad is shown, so the same interstitial object is
            // never shown twice.
            interstitialAd = null;

            Log.d("TAG", "The ad was shown.");
        }
    };

    /**
     * Called each time TrainNoActivity returns. If no ad is loaded yet, the flag stays set, so a
     * later return can still show one.
     */
    private void showInterstitialAd() {
        if (interstitialPending) {
            if (interstitialAd != null) {
                interstitialAd.show(this);
                interstitialPending = false;
            } else {
                Log.d("TAG", "The interstitial ad wasn't ready yet.");
            }
        }
    }

    /**
     * Stores the search rather than a single train: the title "start\t→\tarrive", the type, the
     * time and both station codes. It runs on the handler thread and then shows a toast.
     */
    private void saveTrain() {
        ensureDatabase();

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("_title", startStation + "\t" + (char) 0x2192 + "\t" + arriveStation);
        values.put("_type", type);
        values.put("_time", time);
        values.put("_fromstationcode", fromStationCode);
        values.put("_tostationcode", toStationCode);

        db.insert("train_store", null, values);

        closeDatabase();

        Toast.makeText(hostActivity, getString(R.string.added_to_favorite), Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the _id of the first stored row that has the same station codes and a time equal to
     * the current one after both are normalized to HH:mm. Returns null when no row matches or the
     * table has no rows for the pair.
     */
    private String findStoredTrainId() {
        ensureDatabase();

        String id = null;

        if (null != dbHelper) {
            String selection = "_fromstationcode = ? and _tostationcode = ?";
            String[] selectionArgs = {fromStationCode, toStationCode};

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("train_store", null, selection, selectionArgs, null, null, null);

            if (DebugConfig.enabled) {
                Log.d(logTag, "load data count " + cursor.getCount());
            }

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    if (DebugConfig.enabled) {
                        Log.d(logTag, "load data time " + cursor.getString(3));
                    }
                    if (DebugConfig.enabled) {
                        Log.d(logTag, "load data time 1 " + time);
                    }

                    // Times may be stored as "HHmm"; compare both sides as "HH:mm"
                    String timeColon = time;
                    if (!time.contains(":")) {
                        // For example, "0930" becomes "09:30", while "09:30" is left as is. A
                        // value shorter than two characters makes substring throw.
                        timeColon = timeColon.substring(0, 2) + ":" + timeColon.substring(2, timeColon.length());
                    }

                    // Column index 3 of the row is the value compared with time. The query selects
                    // all columns, so this depends on the table's column order.
                    String dbTimeColon = cursor.getString(3);
                    if (!dbTimeColon.contains(":")) {
                        dbTimeColon = dbTimeColon.substring(0, 2) + ":"
                                + dbTimeColon.substring(2, dbTimeColon.length());
                    }

                    if (dbTimeColon.equals(timeColon)) {
                        id = cursor.getString(cursor.getColumnIndex("_id"));
                        break;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        closeDatabase();

        return id;
    }

    private void deleteTrain(String id) {
        ensureDatabase();

        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // If findStoredTrainId found nothing, the clause becomes "_id=null". That never
            // matches in SQL, so no row is deleted.
            String condition = "_id=" + id;

            db.delete("train_store", condition, null);
        }

        closeDatabase();
    }

    /**
     * Uses the same query and HH:mm time match as findStoredTrainId, but reports only whether a
     * match exists; the result picks the favorite icon.
     */
    private boolean isTrainStored() {
        ensureDatabase();

        boolean favorite = false;

        if (null != dbHelper) {
            String selection = "_fromstationcode = ? and _tostationcode = ?";
            String[] selectionArgs = {fromStationCode, toStationCode};

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("train_store", null, selection, selectionArgs, null, null, null);

            if (DebugConfig.enabled) {
                Log.d(logTag, "load data count " + cursor.getCount());
            }

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    if (DebugConfig.enabled) {
                        Log.d(logTag, "load data time " + cursor.getString(3));
                    }
                    if (DebugConfig.enabled) {
                        Log.d(logTag, "load data time 1 " + time);
                    }

                    // Times may be stored as "HHmm"; compare both sides as "HH:mm"
                    String timeColon = time;
                    if (!time.contains(":")) {
                        timeColon = timeColon.substring(0, 2) + ":" + timeColon.substring(2, timeColon.length());
                    }

                    String dbTimeColon = cursor.getString(3);
                    if (!dbTimeColon.contains(":")) {
                        dbTimeColon = dbTimeColon.substring(0, 2) + ":"
                                + dbTimeColon.substring(2, dbTimeColon.length());
                    }

                    if (dbTimeColon.equals(timeColon)) {
                        favorite = true;
                        break;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        closeDatabase();

        return favorite;
    }

    /**
     * Runs on handlerThread's looper, so every database call stays off the UI thread; views are
     * touched only inside runOnUiThread.
     */
    public class ResultHandler extends Handler {
        ResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case msgCheck:
                    // The lookup runs on this thread, and only the icon change is posted to the UI
                    // thread.
                    final boolean isStored = isTrainStored();
                    TrainNewResultActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isStored) {
                                favoriteItem.setIcon(R.drawable.ic_favorite_full);
                            } else {
                                favoriteItem.setIcon(R.drawable.ic_favorite);
                            }
                        }
                    });
                    break;
                case msgSave:
                    // Save and remove failures are caught and printed, so a database exception
                    // does not propagate out of handleMessage.
                    try {
                        saveTrain();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case msgRemove:
                    try {
                        String id = findStoredTrainId();
                        deleteTrain(id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // A refresh cycle: the label switches to the updating text, every train's status
                // is re-requested by its index, and then on the UI thread a toast is shown and the
                // next countdown starts.
                case msgCountdownDone:
                    TrainNewResultActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            countdownText.setText(R.string.updating_train_status);
                        }
                    });

                    for (int i = 0; i < trains.size(); ++i) {
                        // trainFetcher is cleared on back press and destroy. The check stops a
                        // refresh that is already queued from using it after release.
                        if (trainFetcher != null) {
                            trainFetcher.request(
                                    date,
                                    ((TrainInfo) trains.get(i)).getTrainNo(),
                                    i,
                                    startStation,
                                    arriveStation);
                        }
                    }

                    TrainNewResultActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(
                                    TrainNewResultActivity.this,
                                    R.string.train_on_time_updated,
                                    Toast.LENGTH_SHORT).show();

                            // Restarting the timer here closes the loop: its onFinish posts
                            // msgCountdownDone again a minute later.
                            startCountDown();
                        }
                    });
                    break;
            }
        }
    }

}
