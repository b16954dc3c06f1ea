/*
 * Lets the user pick a departure station, an arrival station, a date and a time, then opens
 * HighTrainToTrainResultActivity with those values as extras. onCreate starts a HandlerThread, and
 * initViews restores saved choices, fills in the current date and time, loads the flat station
 * arrays and group titles, and posts a message. StationLoadHandler handles that message by reading
 * a raw JSON resource and running parseStations off the main thread. parseStations groups the
 * stations from 19 JSON arrays under the group titles, matches restored names to codes, and builds
 * both picker dialogs on the UI thread, so picker taps do nothing until loading ends.
 * selectedValues is the state shared by the pickers, the search and persistence: it is loaded from
 * AdPreferences at start and saved back in onDestroy together with the match flag.
 */
package yz.traffic.com.traffictrain.activitys;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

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

import adapters.StationListAdapter2;

import config.AdPreferences;
import config.DebugConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yz.traffic.com.traffictrain.R;
import yz.traffic.com.traffictrain.storages.SharePreferencesManager;
import yz.traffic.com.traffictrain.storages.StationInfo2;

/**
 * Implements View.OnClickListener only for the two station picker images, which onClick dispatches
 * by view id. The public on_*_lister methods take a View so they fit a click handler signature.
 */
public class HighTrainStationToTrainActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Set to the Application object in initViews and used for resources, saved preferences, the
     * network check and toasts; it is null until initViews has run.
     */
    public Context appContext = null;
    /**
     * Both dialogs are created by parseStations on the UI thread after the station JSON is parsed.
     * They stay null until then, which is why on_high_train_lister and on_train_lister null-check
     * them.
     */
    private AlertDialog startStationDialog;
    private AlertDialog arriveStationDialog;
    private Button dateButton;
    private Button timeButton;
    private AppBarLayout appBarLayout;
    /**
     * Also used as the name of the HandlerThread created in onCreate.
     */
    private String logTag = "TrainStationToHightTrainActivity";
    /**
     * Background thread whose looper runs StationLoadHandler; started in onCreate and quit in
     * onDestroy.
     */
    private HandlerThread handlerThread;
    private StationLoadHandler stationHandler;
    private OkHttpClient httpClient = new OkHttpClient();

    // 数组用于存储选中的站点名、时间和站点编码
    private String[] selectedValues = new String[7]; // 0: startStation, 1: arriveStation
//, 2: date, 3: time,
    // 4: startStationCode, 5: arriveStationCode
    private Map<String, List<StationInfo2>> stationsByGroup;
    // 字符串数组存储站点名和编码
    private String[][] stationArrays = new String[2][];
    /**
     * Scratch list refilled for each JSON series in parseStations. Each group receives its own
     * copy, and the list is cleared again at the end of a parse, so it holds nothing between
     * parses.
     */
    private List<StationInfo2> stations = new ArrayList<StationInfo2>();
    /**
     * Group titles in the order of the series_name array. parseStations stores the k-th JSON
     * series under groupKeys.get(k - 1), so the array order must follow the series_1 to series_19
     * order.
     */
    private List<String> groupKeys;
    /**
     * Message code the UI thread posts to StationLoadHandler. It is a final int with a constant
     * initializer, so it can serve as a case label in handleMessage.
     */
    private final int stationMessageWhat = 1001;
    private TextView startStationText, arriveStationText;
    /**
     * Starting values for the pickers, reloaded from calendar each time a picker opens; a picked
     * value is written only to selectedValues and the button text, never back to these fields.
     */
    private int year, month, day;
    private int hour, minute;
    /**
     * Captured once in initViews, so every picker opens at the moment the screen was built rather
     * than at the last picked value.
     */
    private Calendar calendar;
    private String[] groupTitles;
    private ActionBar actionBar;
    private LinearLayout adContainer;
    private AdView adView;
    /**
     * Set on the first gain of window focus so ad setup runs at most once per activity instance.
     */
    private boolean adsInitialized = false;
    private SharePreferencesManager preferencesManager;
    /**
     * Loaded from the high_speed_train_to_flag preference and saved back in onDestroy. When true,
     * parseStations skips matching restored names to station codes.
     */
    private boolean hasSavedSelection;
    private ImageView startPickerButton;
    private ImageView arrivePickerButton;

    /**
     * Set by adLoadCallback, cleared when the ad shows or a load fails; showInterstitialAd shows
     * it only while it is non-null.
     */
    private InterstitialAd interstitialAd;
    /**
     * Must be true for showInterstitialAd to show anything; it is cleared right after a show.
     */
    private boolean showInterstitialPending = false;

    private AdRequest adRequest;

    /**
     * Launches the result screen, and its callback runs when that screen returns to this one.
     */
    private ActivityResultLauncher<Intent> resultLauncher;

    /**
     * Registering in the constructor meets the Activity Result API rule that a launcher be
     * registered before the activity reaches the STARTED state; registering later, for example
     * from a click, throws.
     */
    public HighTrainStationToTrainActivity()
    {
        // Required empty public constructor
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    // Runs for any result code, including a cancel or the back key, so every
                    // return from the result screen gives showInterstitialAd a chance to run.
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // 主页面返回时显示插页广告
                        showInterstitialAd();
                    }
                });
    }

    /**
     * Only builds the start-station dialog; on_high_train_lister shows it later. The items come
     * from stationArrays[0], and a tap at index which takes the name and code at that same index
     * of the parallel arrays. For example, which = 3 sets selectedValues[0] to stationArrays[0][3]
     * and selectedValues[4] to stationArrays[1][3]. A setItems list closes its dialog after a tap,
     * so no dismiss call is needed.
     */
    private void showStartStationDialog()
    {
        AlertDialog.Builder builder =  new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        builder.setItems(stationArrays[0], new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                selectedValues[4] = stationArrays[1][which];
                selectedValues[0] = stationArrays[0][which];
                startStationText.setText(selectedValues[0]);
            }
        });
        startStationDialog = builder.create();
        // Sizes the window to the full screen width and half the screen height. For example, a
        // 1080 by 2400 pixel display gives a 1080 by 1200 pixel dialog.
        startStationDialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth(),
                getWindowManager().getDefaultDisplay().getHeight() / 2);
    }

    /**
     * Only builds the arrival dialog, a series-grouped ExpandableListView that on_train_lister
     * shows. The map and key list arrive as arguments, so the adapter keeps the map from the parse
     * that called it even if a later parse assigns a new map to the field.
     */
    private void showArriveStationDialog(List<String> groupKeys, Map<String, List<StationInfo2>> stationsByGroup)
    {
        // Inflated with a null parent because the dialog, not this activity's layout, hosts the
        // view.
        View view = ((LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.station_name, null, false);
        AlertDialog.Builder builder =  new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        builder.setView(view);

        ExpandableListView listView = view.findViewById(R.id.list);
        StationListAdapter2 adapter = new StationListAdapter2(this,groupKeys, stationsByGroup);
        listView.setAdapter(adapter);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id)
            {
                // Name and code are read from the adapter at the same group and child position, so
                // they stay paired. Unlike the setItems list in the start dialog, a child click
                // does not close the dialog by itself, hence the dismiss below.
                String stationName = (String) adapter.getChild(groupPosition, childPosition);
                String stationCode = (String) adapter.getStationCode(groupPosition, childPosition);
                selectedValues[1] = stationName;
                selectedValues[5] = stationCode;
                arriveStationText.setText(selectedValues[1]);
                arriveStationDialog.dismiss();
                // Returning true marks the child click as handled.
                return true;
            }
        });

        arriveStationDialog = builder.create();
        // Same full-width, half-height sizing as the start dialog.
        arriveStationDialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth(),
                getWindowManager().getDefaultDisplay().getHeight() / 2);
    }

    /**
     * Copies groupTitles into a mutable list in the same order. It must run before the station
     * message is posted, because parseStations reads groupKeys by index and throws if fewer than
     * 19 keys exist.
     */
    private void buildGroupKeys()
    {
        groupKeys = new ArrayList<>();
        for (int i = 0 ; i < groupTitles.length ; i++ )
        {
            groupKeys.add(groupTitles[i]);
        }
    }

    /**
     * Installs the inset listener only on API level 35 and above; on lower levels the app bar and
     * ad container keep the sizes from the layout.
     */
    private void applyWindowInsets() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            appBarLayout = findViewById(R.id.app_bar);
            ViewCompat.setOnApplyWindowInsetsListener(appBarLayout, (v, insets) -> {
                // The system-bar insets set the ad margin and the side and top padding, while only
                // the status bar's top inset adds to the app bar height.
                Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets statusInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                v.setBackgroundColor(getColor(R.color.colorPrimary)); // 动态背景色

                int actionBarHeight = getResources().getDimensionPixelSize(R.dimen.actionbar_height);
                ViewGroup.MarginLayoutParams params =
                        (ViewGroup.MarginLayoutParams) appBarLayout.getLayoutParams();
                // Grows the app bar by the status bar height. For example, a 147 px action bar
                // with a 63 px status inset becomes 210 px tall.
                params.height = actionBarHeight + statusInsets.top;
                appBarLayout.setLayoutParams(params);

                // adContainer is read when insets are dispatched, not when the listener is set, so
                // the value initViews assigned is the one used.
                if (adContainer != null) { // 检查是否存在底部广告
                    ViewGroup.MarginLayoutParams adParams =
                            (ViewGroup.MarginLayoutParams) adContainer.getLayoutParams();
                    // Lifts the banner container above the navigation bar by the bottom system
                    // inset.
                    adParams.bottomMargin = systemInsets.bottom;
                    adContainer.setLayoutParams(adParams);
                }
                // Bottom padding stays 0 because the bottom inset is already applied to the ad
                // container as a margin.
                v.setPadding(systemInsets.left, systemInsets.top, systemInsets.right, 0);
                return insets;
            });
        }
    }

    /**
     * Picks an adaptive anchored banner size for the current width, sets it, then requests an ad.
     * It is called from initializeAdMob right after the AdView is added.
     */
    private void loadBannerAd() {
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // A newly created AdView that has not been laid out reports width 0. That is the case
        // here, since initializeAdMob calls this straight after addView, so the screen width is
        // used.
        float adWidthPixels = adView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Converts pixels to density-independent pixels. For example, 1080 px at density 2.625
        // gives 411.43, and the int cast drops the fraction, leaving 411 dp.
        int adWidth = (int) (adWidthPixels / density);

        // Get the ad size for this width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Returns true as soon as any network reports the CONNECTED state, and false when the
     * connectivity service is missing or no network does. It scans every network the manager
     * lists, not only the active one.
     */
    private boolean isNetworkConnected(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
        {
            return false;
        }
        else
        {
            NetworkInfo[] netWorkInfo = cm.getAllNetworkInfo();
            if (netWorkInfo != null)
            {
                for (int i = 0; i < netWorkInfo.length; i ++) {
                    // 判断当前网络状态是否为连接状态
                    if (netWorkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Shallow copy: a new list holding the same StationInfo2 objects. parseStations needs it
     * because the stations scratch list is cleared before each series. Putting that list itself
     * into the map would leave every group pointing at one list, which ends up empty after the
     * final clear.
     */
    private List<StationInfo2> copyStationList(List<StationInfo2> originalList)
    {
        List<StationInfo2> newList = new ArrayList<StationInfo2>();
        for (StationInfo2 station : originalList)
        {
            newList.add(station); // 或者复制station的属性
        }
        return newList;
    }

    /**
     * Runs on the handler thread. jsonBody holds the raw JSON text. The JSON
     * must have one array under each of the 19 series keys, and each element needs a name field
     * and a code field. groupKeys must hold at least 19 entries, or get(k) throws.
     */
    private void parseStations(Context appContext,String jsonBody)
    {
        // Returns before touching the map or building dialogs, so both pickers would stay null.
        if (appContext == null)
        {
            return;
        }

        JSONArray selectArray;

        try
        {
            // A new map for each parse. LinkedHashMap keeps groups in insertion order, which
            // follows groupKeys from index 0 to 18.
            stationsByGroup = new LinkedHashMap<>();
            // Access the station list
            String series_1 = appContext.getResources().getString(R.string.json_series_1);
            String series_2 = appContext.getResources().getString(R.string.json_series_2);
            String series_3 = appContext.getResources().getString(R.string.json_series_3);
            String series_4 = appContext.getResources().getString(R.string.json_series_4);
            String series_5 = appContext.getResources().getString(R.string.json_series_5);
            String series_6 = appContext.getResources().getString(R.string.json_series_6);
            String series_7 = appContext.getResources().getString(R.string.json_series_7);
            String series_8 = appContext.getResources().getString(R.string.json_series_8);
            String series_9 = appContext.getResources().getString(R.string.json_series_9);
            String series_10 = appContext.getResources().getString(R.string.json_series_10);
            String series_11 = appContext.getResources().getString(R.string.json_series_11);
            String series_12 = appContext.getResources().getString(R.string.json_series_12);
            String series_13 = appContext.getResources().getString(R.string.json_series_13);
            String series_14 = appContext.getResources().getString(R.string.json_series_14);
            String series_15 = appContext.getResources().getString(R.string.json_series_15);
            String series_16 = appContext.getResources().getString(R.string.json_series_16);
            String series_17 = appContext.getResources().getString(R.string.json_series_17);
            String series_18 = appContext.getResources().getString(R.string.json_series_18);
            String series_19 = appContext.getResources().getString(R.string.json_series_19);
            String station_name = appContext.getResources().getString(R.string.json_high_speed_train_station_name);
            String station_number = appContext.getResources().getString(R.string.json_high_speed_train_station_number);

            // Malformed text, a missing series key or a missing name or code field throws
            // JSONException. That skips all later series, but groups already stored stay in the
            // map.
            JSONObject jsonObject = new JSONObject(jsonBody);
            // Each of the 19 blocks repeats one pattern: read the series array, clear the scratch
            // list, turn each element into a StationInfo2 holding its name and code, and store a
            // copy under the group key of the matching index.
            selectArray = jsonObject.getJSONArray(series_1);
            // Initialize the mutable list
            if (stations != null)
            {
                stations.clear();
            }

            for (int i = 0; i < selectArray.length(); i ++)
            {
                StationInfo2 stations_code = new StationInfo2();
                JSONObject stationObject = selectArray.getJSONObject(i);
                String station_name_buffer =  stationObject.getString(station_name);
                String station_number_buffer = stationObject.getString(station_number);
                stations_code.setStationName(station_name_buffer);
                stations_code.setStationCode(station_number_buffer);
                // Stations are appended in their JSON array order within the group.
                stations.add(stations_code);
                if (DebugConfig.enabled)
                {
                    Log.d(logTag, "station_name:" + station_name_buffer + ", " + "station_number:" + station_number_buffer);
                }
            }
            // Series 1 goes under groupKeys.get(0); in general series n goes under groupKeys.get(n
            // - 1).
            stationsByGroup.put(groupKeys.get(0),copyStationList(stations));

            // Second series, stored under the group at index 1; the steps are the same as in the
            // first block.
            selectArray = jsonObject.getJSONArray(series_2);
            // Initialize the mutable list
            if (stations != null)
            {
                stations.clear();
            }

            for (int i = 0; i < selectArray.length(); i ++)
            {
                StationInfo2 stations_code = new StationInfo2();
                JSONObject stationObject = selectArray.getJSONObject(i);
                String station_name_buffer =  stationObject.getString(station_name);
                String station_number_buffer = stationObject.getString(station_number);
                stations_code.setStationName(station_name_buffer);
                stations_code.setStationCode(station_number_buffer);
                stations.add(stations_code);
                if (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name_buffer + ", " + "station_number:" + station_number_buffer);
                }
            }
            stationsByGroup.put(groupKeys.get(1),copyStationList(stations));

            selectArray = jsonObject.getJSONArray(series_3);
            // Initialize the mutable list
            if (stations != null)
            {
                stations.clear();
            }

            for (int i = 0; i < selectArray.length(); i ++)
            {
                StationInfo2 stations_code = new StationInfo2();
                JSONObject stationObject = selectArray.getJSONObject(i);
                String station_name_buffer =  stationObject.getString(station_name);
                String station_number_buffer = stationObject.getString(station_number);
                stations_code.setStationName(station_name_buffer);
                stations_code.setStationCode(station_number_buffer);
                stations.add(stations_code);
                if (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name_buffer + ", " + "station_number:" + station_number_buffer);
                }
            }
            stationsByGroup.put(groupKeys.get(2),copyStationList(stations));

            selectArray = jsonObject.getJSONArray(series_4);
            // Initialize the mutable list
            if (stations != null)
            {
                stations.clear();
            }

            for (int i = 0; i < selectArray.length(); i ++)
            {
                StationInfo2 stations_code = new StationInfo2();
                JSONObject stationObject = selectArray.getJSONObject(i);
                String station_name_buffer =  stationObject.getString(station_name);
                String station_number_buffer = stationObject.getString(station_number);
                stations_code.setStationName(station_name_buffer);
                stations_code.setStationCode(station_number_buffer);
                stations.add(stations_code);
                if (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name_buffer + ", " + "station_number:" + station_number_buffer);
                }
            }
            stationsByGroup.put(groupKeys.get(3),copyStationList(stations));

            selectArray = jsonObject.getJSONArray(series_5);
            // Initialize the mutable list
            if (stations != null)
            {
                stations.clear();
            }

            for (int i = 0; i < selectArray.length(); i ++)
            {
                StationInfo2 stations_code = new StationInfo2();
                JSONObject stationObject = selectArray.getJSONObject(i);
                String station_name_buffer =  stationObject.getString(station_name);
                String station_number_buffer = stationObject.getString(station_number);
                stations_code.setStationName(station_name_buffer);
                stations_code.setStationCode(station_number_buffer);
                stations.add(stations_code);
                if (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name_buffer + ", " + "station_number:" + station_number_buffer);
                }
            }
            stationsByGroup.put(groupKeys.get(4),copyStationList(stations));

            selectArray = jsonObject.getJSONArray(series_6);
            // Initialize the mutable list
            if (stations != null)
            {
                stations.clear();
            }

            for (int i = 0; i < selectArray.length(); i ++)
            {
                StationInfo2 stations_code = new StationInfo2();
                JSONObject stationObject = selectArray.getJSONObject(i);
                String station_name_buffer =  stationObject.getString(station_name);
                String station_number_buffer = stationObject.getString(station_number);
                stations_code.setStationName(station_name_buffer);
                stations_code.setStationCode(station_number_buffer);
                stations.add(stations_code);
                if (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name_buffer + ", " + "station_number:" + station_number_buffer);
                }
            }
            stationsByGroup.put(groupKeys.get(5),copyStationList(stations));

            selectArray = jsonObject.getJSONArray(series_7);
            // Initialize the mutable list
            if (stations != null)
            {
                stations.clear();
            }

            for (int i = 0; i < selectArray.length(); i ++)
            {
                StationInfo2 stations_code = new StationInfo2();
                JSONObject stationObject = selectArray.getJSONObject(i);
                String station_name_buffer =  stationObject.getString(station_name);
                String station_number_buffer = stationObject.getString(station_number);
                stations_code.setStationName(station_name_buffer);
                stations_code.setStationCode(station_number_buffer);
                stations.add(stations_code);
                if (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name_buffer + ", " + "station_number:" + station_number_buffer);
                }
            }
            stationsByGroup.put(groupKeys.get(6),copyStationList(stations));

            selectArray = jsonObject.getJSONArray(series_8);
            // Initialize the mutable list
            if (stations != null)
            {
                stations.clear();
            }

            for (int i = 0; i < selectArray.length(); i ++)
            {
                StationInfo2 stations_code = new StationInfo2();
                JSONObject stationObject = selectArray.getJSONObject(i);
                String station_name_buffer =  stationObject.getString(station_name);
                String station_number_buffer = stationObject.getString(station_number);
                stations_code.setStationName(station_name_buffer);
                stations_code.setStationCode(station_number_buffer);
                stations.add(stations_code);
                if (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name_buffer + ", " + "station_number:" + station_number_buffer);
                }
            }
            stationsByGroup.put(groupKeys.get(7),copyStationList(stations));

            selectArray = jsonObject.getJSONArray(series_9);
            // Initialize the mutable list
            if (stations != null)
            {
                stations.clear();
            }

            for (int i = 0; i < selectArray.length(); i ++)
            {
                StationInfo2 stations_code = new StationInfo2();
                JSONObject stationObject = selectArray.getJSONObject(i);
                String station_name_buffer =  stationObject.getString(station_name);
                String station_number_buffer = stationObject.getString(station_number);
                stations_code.setStationName(station_name_buffer);
                stations_code.setStationCode(station_number_buffer);
                stations.add(stations_code);
                if (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name_buffer + ", " + "station_number:" + station_number_buffer);
                }
            }
            stationsByGroup.put(groupKeys.get(8),copyStationList(stations));

            selectArray = jsonObject.getJSONArray(series_10);
            // Initialize the mutable list
            if (stations != null)
            {
                stations.clear();
            }

            for (int i = 0; i < selectArray.length(); i ++)
            {
                StationInfo2 stations_code = new StationInfo2();
                JSONObject stationObject = selectArray.getJSONObject(i);
                String station_name_buffer =  stationObject.getString(station_name);
                String station_number_buffer = stationObject.getString(station_number);
                stations_code.setStationName(station_name_buffer);
                stations_code.setStationCode(station_number_buffer);
                stations.add(stations_code);
                if (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name_buffer + ", " + "station_number:" + station_number_buffer);
                }
            }
            stationsByGroup.put(groupKeys.get(9),copyStationList(stations));

            selectArray = jsonObject.getJSONArray(series_11);
            // Initialize the mutable list
            if (stations != null)
            {
                stations.clear();
            }

            for (int i = 0; i < selectArray.length(); i ++)
            {
                StationInfo2 stations_code = new StationInfo2();
                JSONObject stationObject = selectArray.getJSONObject(i);
                String station_name_buffer =  stationObject.getString(station_name);
                String station_number_buffer = stationObject.getString(station_number);
                stations_code.setStationName(station_name_buffer);
                stations_code.setStationCode(station_number_buffer);
                stations.add(stations_code);
                if (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name_buffer + ", " + "station_number:" + station_number_buffer);
                }
            }
            stationsByGroup.put(groupKeys.get(10),copyStationList(stations));

            selectArray = jsonObject.getJSONArray(series_12);
            // Initialize the mutable list
            if (stations != null)
            {
                stations.clear();
            }

            for (int i = 0; i < selectArray.length(); i ++)
            {
                StationInfo2 stations_code = new StationInfo2();
                JSONObject stationObject = selectArray.getJSONObject(i);
                String station_name_buffer =  stationObject.getString(station_name);
                String station_number_buffer = stationObject.getString(station_number);
                stations_code.setStationName(station_name_buffer);
                stations_code.setStationCode(station_number_buffer);
                stations.add(stations_code);
                if (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name_buffer + ", " + "station_number:" + station_number_buffer);
                }
            }
            stationsByGroup.put(groupKeys.get(11),copyStationList(stations));

            selectArray = jsonObject.getJSONArray(series_13);
            // Initialize the mutable list
            if (stations != null)
            {
                stations.clear();
            }

            for (int i = 0; i < selectArray.length(); i ++)
            {
                StationInfo2 stations_code = new StationInfo2();
                JSONObject stationObject = selectArray.getJSONObject(i);
                String station_name_buffer =  stationObject.getString(station_name);
                String station_number_buffer = stationObject.getString(station_number);
                stations_code.setStationName(station_name_buffer);
                stations_code.setStationCode(station_number_buffer);
                stations.add(stations_code);
                if (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name_buffer + ", " + "station_number:" + station_number_buffer);
                }
            }
            stationsByGroup.put(groupKeys.get(12),copyStationList(stations));

            selectArray = jsonObject.getJSONArray(series_14);
            // Initialize the mutable list
            if (stations != null)
            {
                stations.clear();
            }

            for (int i = 0; i < selectArray.length(); i ++)
            {
                StationInfo2 stations_code = new StationInfo2();
                JSONObject stationObject = selectArray.getJSONObject(i);
                String station_name_buffer =  stationObject.getString(station_name);
                String station_number_buffer = stationObject.getString(station_number);
                stations_code.setStationName(station_name_buffer);
                stations_code.setStationCode(station_number_buffer);
                stations.add(stations_code);
                if (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name_buffer + ", " + "station_number:" + station_number_buffer);
                }
            }
            stationsByGroup.put(groupKeys.get(13),copyStationList(stations));

            selectArray = jsonObject.getJSONArray(series_15);
            // Initialize the mutable list
            if (stations != null)
            {
                stations.clear();
            }

            for (int i = 0; i < selectArray.length(); i ++)
            {
                StationInfo2 stations_code = new StationInfo2();
                JSONObject stationObject = selectArray.getJSONObject(i);
                String station_name_buffer =  stationObject.getString(station_name);
                String station_number_buffer = stationObject.getString(station_number);
                stations_code.setStationName(station_name_buffer);
                stations_code.setStationCode(station_number_buffer);
                stations.add(stations_code);
                if (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name_buffer + ", " + "station_number:" + station_number_buffer);
                }
            }
            stationsByGroup.put(groupKeys.get(14),copyStationList(stations));

            selectArray = jsonObject.getJSONArray(series_16);
            // Initialize the mutable list
            if (stations != null)
            {
                stations.clear();
            }

            for (int i = 0; i < selectArray.length(); i ++)
            {
                StationInfo2 stations_code = new StationInfo2();
                JSONObject stationObject = selectArray.getJSONObject(i);
                String station_name_buffer =  stationObject.getString(station_name);
                String station_number_buffer = stationObject.getString(station_number);
                stations_code.setStationName(station_name_buffer);
                stations_code.setStationCode(station_number_buffer);
                stations.add(stations_code);
                if (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name_buffer + ", " + "station_number:" + station_number_buffer);
                }
            }
            stationsByGroup.put(groupKeys.get(15),copyStationList(stations));

            selectArray = jsonObject.getJSONArray(series_17);
            // Initialize the mutable list
            if (stations != null)
            {
                stations.clear();
            }

            for (int i = 0; i < selectArray.length(); i ++)
            {
                StationInfo2 stations_code = new StationInfo2();
                JSONObject stationObject = selectArray.getJSONObject(i);
                String station_name_buffer =  stationObject.getString(station_name);
                String station_number_buffer = stationObject.getString(station_number);
                stations_code.setStationName(station_name_buffer);
                stations_code.setStationCode(station_number_buffer);
                stations.add(stations_code);
                if (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name_buffer + ", " + "station_number:" + station_number_buffer);
                }
            }
            stationsByGroup.put(groupKeys.get(16),copyStationList(stations));

            selectArray = jsonObject.getJSONArray(series_18);
            // Initialize the mutable list
            if (stations != null)
            {
                stations.clear();
            }

            for (int i = 0; i < selectArray.length(); i ++)
            {
                StationInfo2 stations_code = new StationInfo2();
                JSONObject stationObject = selectArray.getJSONObject(i);
                String station_name_buffer =  stationObject.getString(station_name);
                String station_number_buffer = stationObject.getString(station_number);
                stations_code.setStationName(station_name_buffer);
                stations_code.setStationCode(station_number_buffer);
                stations.add(stations_code);
                if (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name_buffer + ", " + "station_number:" + station_number_buffer);
                }
            }
            stationsByGroup.put(groupKeys.get(17),copyStationList(stations));

            selectArray = jsonObject.getJSONArray(series_19);
            // Initialize the mutable list
            if (stations != null)
            {
                stations.clear();
            }

            for (int i = 0; i < selectArray.length(); i ++)
            {
                StationInfo2 stations_code = new StationInfo2();
                JSONObject stationObject = selectArray.getJSONObject(i);
                String station_name_buffer =  stationObject.getString(station_name);
                String station_number_buffer = stationObject.getString(station_number);
                stations_code.setStationName(station_name_buffer);
                stations_code.setStationCode(station_number_buffer);
                stations.add(stations_code);
                if (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name_buffer + ", " + "station_number:" + station_number_buffer);
                }
            }
            // Last series, stored under index 18, which is why groupKeys needs at least 19
            // entries.
            stationsByGroup.put(groupKeys.get(18),copyStationList(stations));
            // Initialize the mutable list
            if (stations != null)
            {
                // Leaves the scratch list empty once every group holds its own copy.
                stations.clear();
            }
        }
        catch (JSONException e)
        {
            // Parsing stops at the first error but the method goes on, so restored names are still
            // matched and the dialogs are built from whatever groups were filled.
            e.printStackTrace();
            if (DebugConfig.enabled)
            {
                Log.d(logTag, "JSONException e " + e.getMessage());
            }
        }

        // Restores codes for names loaded from preferences. This runs only until a match has been
        // recorded; after that the saved flag makes later launches skip it.
        if (!hasSavedSelection)
        {
            // Walks groups by index up to stationsByGroup.size(). Because groups are inserted in
            // groupKeys order, after a partial parse the first size() keys are exactly the ones
            // present. For example, a failure in series 5 leaves 4 groups, under keys 0 to 3.
            for (int i = 0; i < stationsByGroup.size(); i ++ )
            {
                for (int j = 0 ; j < stationsByGroup.get(groupKeys.get(i)).size(); j ++ )
                {
                    StationInfo2 stations2 = stationsByGroup.get(groupKeys.get(i)).get(j);
                    if (stations2 != null)
                    {
                        // Case-insensitive match against the saved arrival name. On a match, the
                        // station's own spelling and its code replace the saved values.
                        if ((selectedValues[1] != null) && selectedValues[1].equalsIgnoreCase(stations2.getStationName()))
                        {
                            selectedValues[1] =  stations2.getStationName();
                            selectedValues[5] =  stations2.getStationCode();
                            hasSavedSelection = true;
                            // The break leaves only the current group's loop; the outer loop goes
                            // on with the next group.
                            break;
                        }
                    }
                }
            }

            // The start station is matched against the flat station_array list, not the grouped
            // map, because the start dialog lists stationArrays[0]. A match fills
            // selectedValues[0] and [4] from the same index.
            for (int i = 0 ; i < stationArrays[0].length; i ++)
            {
                if ((selectedValues[0] != null) && selectedValues[0].equalsIgnoreCase(stationArrays[0][i]))
                {
                    selectedValues[0] = stationArrays[0][i];
                    selectedValues[4] = stationArrays[1][i];
                    hasSavedSelection = true;
                    break;
                }
            }
        }

        // Dialogs must be created on the main thread, while this method runs on the handler
        // thread. The map and key list are passed along as they are.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
               // Builds the arrival dialog first and the start dialog second; neither is shown
               // here.
               showArriveStationDialog(groupKeys,stationsByGroup);
               showStartStationDialog();
            }
        });
    }

    /**
     * Must run after setContentView and after stationHandler exists, because it looks up views and
     * posts the load message; onCreate keeps that order.
     */
    private void initViews()
    {
        // Initialize default selections
        appContext = getApplication();
        // Replaces the selectedValues array with the one AdPreferences returns, so its size comes
        // from there; later code reads indices 0 to 5.
        selectedValues = AdPreferences.loadSelections(appContext);
        // Initialize preference manager
        preferencesManager = new SharePreferencesManager();
        // This key must match the one onDestroy saves under, or the flag would never be read back.
        hasSavedSelection = preferencesManager.getTransferFlag(appContext,"high_speed_train_to_flag");

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Choose the color you want as the background of the ActionBar
            // For example, using a color resource from your colors.xml
            actionBar.setBackgroundDrawable(AppCompatResources.getDrawable(this,R.color.colorPrimary));
            actionBar.setTitle(getString(R.string.station_title_high_speed_to_train));
        }

        // Looked up before applyWindowInsets and before ad setup so both find it; a layout without
        // it skips the margin and the banner.
        adContainer = findViewById(R.id.ad_container);
        applyWindowInsets();
        // 获取当前日期
        calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the + 1 when formatting below.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        startStationText = findViewById(R.id.start_station);
        arriveStationText = findViewById(R.id.arrive_station);

        startPickerButton = findViewById(R.id.start_picker);
        arrivePickerButton = findViewById(R.id.arrive_picker);

        // 设置点击监听器
        startPickerButton.setOnClickListener(this);
        arrivePickerButton.setOnClickListener(this);

        // Restored names are shown right away; their codes, if missing, are filled only when
        // parseStations finds a match.
        if (null != selectedValues[0])
        {
            startStationText.setText(selectedValues[0] );
        }

        if (null != selectedValues[1])
        {
            arriveStationText.setText(selectedValues[1] );
        }

        dateButton = findViewById(R.id.date_picker);
        timeButton = findViewById(R.id.time_picker);

        // Overwrites any restored date with today's. Values are zero-padded, so MONTH 0 and day 5
        // become 01 and 05, while a four-digit year is wider than %02d and is left whole.
        selectedValues[2] = String.format("%02d/%02d/%02d", year,month + 1, day);
        dateButton.setText(selectedValues[2]);

        // Overwrites any restored time with the current 24-hour time from HOUR_OF_DAY, so hour 9
        // and minute 7 give 09:07.
        selectedValues[3] = String.format("%02d:%02d", hour,minute);
        timeButton.setText(selectedValues[3]);

        // 获得站的名字数组资源
        stationArrays[0] = getResources().getStringArray(R.array.station_array);
        // Codes must line up index by index with the names in station_array, because the start
        // dialog and the start-station matching loop read both arrays with one index.
        stationArrays[1] = getResources().getStringArray(R.array.station_code_array);

        // One title per JSON series; buildGroupKeys copies them in order.
        groupTitles = getResources().getStringArray(R.array.series_name);
        // 构建列表数据结构
        buildGroupKeys();

        // removeMessages drops a load that is still queued, so at most one parse is pending. The
        // message carries the raw resource name that StationLoadHandler reads.
        if (null != stationHandler)
        {
            stationHandler.removeMessages(stationMessageWhat);
            Message msg = new Message();
            msg.what = stationMessageWhat;
            msg.obj = appContext.getResources().getString(R.string.high_speed_path);
            stationHandler.sendMessage(msg);
        }
    }

    /**
     * Opens a date dialog at the date captured in initViews. A picked date is stored zero-padded
     * with a one-based month in selectedValues[2] and shown on the date button; cancelling leaves
     * the stored value unchanged.
     */
    public void showDatePicker()
    {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // The listener's year parameter shadows the field, so a pick updates only selectedValues
        // and the button, not the year, month and day fields.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                // 处理日期选择
                selectedValues[2] = String.format("%02d/%02d/%02d", year,monthOfYear + 1, dayOfMonth);
                dateButton.setText(selectedValues[2]);
            }
        }, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Opens in 12-hour mode because of the false argument, but onTimeSet receives hourOfDay from 0
     * to 23, so the stored text stays 24-hour; 3 PM is saved as 15:00.
     */
    public void showTimePicker()
    {
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener()
        {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute)
            {
                selectedValues[3] = String.format("%02d:%02d", hourOfDay,minute);
                timeButton.setText(selectedValues[3]);
            }
        }, hour, minute, false);
        timePickerDialog.show();
    }

    /**
     * Same effect as calling showDatePicker; the View parameter is ignored.
     */
    public void on_lister_date(View v)
    {
       showDatePicker();
    }

    public void on_lister_time(View v)
    {
        showTimePicker();
    }

    /**
     * Shows the start dialog only after parseStations has built it; taps before then do nothing.
     */
    public void on_high_train_lister(View v)
    {
        if (null != startStationDialog)
        {
            startStationDialog.show();
        }
    }

    /**
     * Shows the arrival dialog only after parseStations has built it; taps before then do nothing.
     */
    public void on_train_lister(View v)
    {
        if (null != arriveStationDialog)
        {
            arriveStationDialog.show();
        }
    }

    /**
     * Checks network, then start code, then arrival code, stopping with a toast at the first
     * failure; a restored name without a matched code counts as missing. It then passes the six
     * values plus a request string resource to HighTrainToTrainResultActivity through
     * resultLauncher, so the return triggers showInterstitialAd.
     */
    public void on_search_lister(View v)
    {
        if (!isNetworkConnected(appContext))
        {
            Toast.makeText(appContext, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        // Verify that all fields are filled out
        if (selectedValues[4] == null)
        {
            // The toast joins a no-selection message, the field label and a literal suffix, naming
            // which station is missing.
            Toast.makeText(v.getContext(), getString(R.string.no_city_selected) + getString(R.string.start_station) + "站", Toast.LENGTH_SHORT).show();
            return;
        }

        if (selectedValues[5] == null)
        {
            Toast.makeText(v.getContext(), getString(R.string.no_city_selected) + getString(R.string.arrive_station) + "站", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Each value goes under its own key; the date and time are sent as the formatted strings,
        // not as calendar fields.
        bundle.putString("http_data", getString(R.string.high_speed_to_train_data));
        bundle.putString("start_station",selectedValues[0]);
        bundle.putString("arrive_station",selectedValues[1]);
        bundle.putString("date",selectedValues[2]);
        bundle.putString("time",selectedValues[3]);
        bundle.putString("from_station_code",selectedValues[4]);
        bundle.putString("to_station_code",selectedValues[5]);
        intent.putExtras(bundle);
        intent.setClass(HighTrainStationToTrainActivity.this, HighTrainToTrainResultActivity.class);
        resultLauncher.launch(intent);
    }

    /**
     * Starts the Mobile Ads SDK, sets a request configuration for later requests and, when the
     * layout has an ad container, adds a banner AdView and loads it. The completion callback is
     * empty, so the banner request is made without waiting for initialization to finish.
     */
    private void initializeAdMob() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // AdMob 初始化完成，SDK 已准备就绪
            }
        });

        // 设置测试设备（可选，用于调试）
        RequestConfiguration configuration = new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList("YOUR_TEST_DEVICE_ID")) // 替换为你的设备 ID
                .build();
        MobileAds.setRequestConfiguration(configuration);

        if (adContainer != null) {
            // Mobile Ads SDK
            adView = new AdView(this);
            // The ad unit id comes from a string resource and is set before loading, as an AdView
            // requires.
            adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
            adContainer.addView(adView);
            loadBannerAd();
        }
    }

    /**
     * Attached to each loaded interstitial by adLoadCallback. Clearing the field when the ad shows
     * makes showInterstitialAd skip until another ad is stored.
     */
    FullScreenContentCallback adShowCallback = new FullScreenContentCallback() {
        @Override
        public void onAdShowedFullScreenContent() {
            // Called when the ad is shown.
            interstitialAd = null;
            Log.d("TAG", "The ad was shown.");
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // Called when the ad failed to show.
            Log.d("TAG", "The ad failed to show.");
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // Called when ad is dismissed.
            Log.d("TAG", "The ad was dismissed.");
        }
    };

    /**
     * On success stores the ad and attaches adShowCallback; on failure logs the message and clears
     * the field so no earlier ad is shown.
     */
    InterstitialAdLoadCallback adLoadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            Log.i(logTag, loadAdError.getMessage());
            interstitialAd = null;
        }

        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            // The parameter shadows the field, hence the qualified this.
            HighTrainStationToTrainActivity.this.interstitialAd = interstitialAd;
            HighTrainStationToTrainActivity.this.interstitialAd.setFullScreenContentCallback(adShowCallback);
            Log.i(logTag, "onAdLoaded");
        }
    };

    /**
     * Shows only when a show is pending and an ad is loaded. If one is pending but no ad is ready
     * it logs and keeps the pending flag, so a later return from the result screen can still show
     * it.
     */
    private void showInterstitialAd()
    {
        if (showInterstitialPending) {
            if (interstitialAd != null) {
                interstitialAd.show(HighTrainStationToTrainActivity.this);
                showInterstitialPending = false;
                return;
            }
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }

    @Override
    public void onClick(View v)
    {
        // Any view id other than the two picker images is ignored.
        int viewId = v.getId();
        if (viewId == R.id.start_picker)
        {
            on_high_train_lister(v);
        }
        else if (viewId == R.id.arrive_picker)
        {
            on_train_lister(v);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Order matters: AdPreferences is initialized before initViews loads selections,
        // setContentView runs before views are looked up, and the handler thread is started and
        // its handler built before initViews posts the load message.
        super.onCreate(savedInstanceState);
        AdPreferences.initialize(this); // 在 Application 或启动 Activity 中调用
        setContentView(R.layout.station_select_activity);

        handlerThread = new HandlerThread(logTag);
        handlerThread.start();
        // HandlerThread.getLooper waits until the started thread has created its looper, so the
        // handler can be built right away.
        stationHandler = new StationLoadHandler(handlerThread.getLooper());
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /** Called before the activity is destroyed. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the selected values and the match flag so the next launch restores them.
        AdPreferences.saveSelections(selectedValues,appContext);
        if (null != preferencesManager)
        {
            preferencesManager.saveTransferFlag(appContext,"high_speed_train_to_flag",hasSavedSelection);
        }
        // quitSafely lets messages already due finish before the thread stops, while messages due
        // later are dropped.
        handlerThread.quitSafely();
        interstitialAd = null;
        adRequest = null;
    }

    /**
     * Adds no items; returning true still lets the options menu be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Ad setup waits for the first gain of window focus. adsInitialized is set whether or not
        // ads were removed, so later focus changes do nothing.
        super.onWindowFocusChanged(hasFocus);
        // 在这里确保在窗口获得焦点后执行
        if (hasFocus && !adsInitialized)
        {
            if (!AdPreferences.adsRemoved)
            {
                initializeAdMob();

            }
            else
            {
                Log.d(logTag, "It's buy the remove ad production");
            }

            adsInitialized = true; // 标记为已执行，避免重复调用
        }
    }

    /**
     * Inner, non-static handler bound to the handler thread's looper, so station parsing runs off
     * the main thread; it holds a reference to the activity.
     */
    class StationLoadHandler extends Handler
    {
        StationLoadHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case stationMessageWhat:
                {
                    // msg.obj is the raw resource name posted by initViews.
                    String resourceName  = (String)msg.obj;
                    // Reads the raw JSON text and parses it on this thread; the activity itself is
                    // the context for both calls.
                    String result = DebugConfig.readRawJson(HighTrainStationToTrainActivity.this, resourceName);
                    parseStations(HighTrainStationToTrainActivity.this,result);
                }
                break;
                default:
                    break;
            }
        }
    };
}
