/*
 * Lists the trains between two stations by downloading a results page and a prices page with
 * OkHttp and parsing both with TrainHtmlParser. fetchTrains runs first, and only its successful
 * response starts fetchPrices with the parsed train count. fetchPrices then merges price rows into
 * the shared static trains list by index before installing a TrainListAdapter. Tapping a row opens
 * TrainNoActivity or EachStationActivity, depending on the isUseApi boolean resource. The favorite
 * menu action stores the route and time in the train_store table through TrainDbHelper, unless
 * isTrainStored finds a row with the same station codes and time.
 */
package yz.traffic.com.traffictrain.activitys;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.parser.TrainHtmlParser;
import app.train.adapter.TrainListAdapter;
import app.train.adapter.TrainResultItem;

import config.DebugConfig;

import database.TrainDbHelper;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import yz.traffic.com.traffictrain.R;

@Deprecated
public class TrainResultActivity extends AppCompatActivity {
    /**
     * All four come from intent extras. httpData and priceHttpData are the two URLs fetched in
     * sequence, and the station names only form the title and the stored favorite title.
     */
    String httpData, priceHttpData, startStation, arriveStation;
    private static String logTag = "TrainResultActivity";
    private ListView listView = null;
    /**
     * Static and set to the application in onCreate. It is used for toasts, for resources and as
     * the component context of the TrainNoActivity intent.
     */
    private static Context appContext = null;
    private ActionBar actionBar;
    private TrainListAdapter adapter = null;
    private String date = "";
    private View loadingView;
    private TextView emptyText=null;

    private String trainType;
    private String time;
    private String fromStationCode;
    private String toStationCode;
    private Menu menu;
    private TrainDbHelper dbHelper;

    /**
     * Static and public, so it is shared by every instance. fetchTrains replaces it wholesale on
     * OkHttp's background thread, and fetchPrices mutates its items on the UI thread.
     */
    public static ArrayList<TrainResultItem> trains = new ArrayList<TrainResultItem> ();

    /**
     * Rows from parseTrainPrices. Only columns 0, 1 and 2 are read: column 2 is matched against
     * the item's departure time, and columns 0 and 1 are copied in as train number and note.
     */
    public static  String [][] prices;
    private boolean focusHandled = false;
    /**
     * One client per activity instance. Each fetch enqueues an asynchronous call whose callbacks
     * run off the UI thread, hence the runOnUiThread wrappers.
     */
    OkHttpClient httpClient = new OkHttpClient();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_result);
        appContext =  getApplication();
        loadingView = findViewById(R.id.id_train_query_loading);

        /**
         * 获取主界面传过来的页面http地址
         */
        httpData = getIntent().getExtras().getString("http_data");
        date = getIntent().getExtras().getString("date");
        priceHttpData = getIntent().getExtras().getString("http_data_price");
        startStation = getIntent().getExtras().getString("start_station");
        arriveStation = getIntent().getExtras().getString("arrive_station");

        // None of these four extras take part in the query. They are only what saveToFavorites
        // stores and what isTrainStored matches against.
        trainType=getIntent().getExtras().getString("type");
        time=getIntent().getExtras().getString("time");
        fromStationCode=getIntent().getExtras().getString("from_station_code");
        toStationCode=getIntent().getExtras().getString("to_station_code");

        if (DebugConfig.enabled) Log.d(logTag, "download  " + httpData);
        if (DebugConfig.enabled) Log.d(logTag, "download price  " + priceHttpData);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(0xff1e90ff));
            actionBar.setTitle("【" + startStation + "】->" + "【" + arriveStation + "】");
        }

        listView = findViewById(R.id.train_result_list_view);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position,
                                    long id) {

                // Guards against clicks on rows shown before a successful fetch has filled the
                // list.
                if (trains!=null&&trains.size()!=0) {

                    // The getDepartureTime value is what goes forward as the train number. It is
                    // the same field fetchPrices compares with prices[i][2].
                    String trainNo = trains.get(position).getDepartureTime();
                    if (DebugConfig.enabled)
                        Log.d(logTag, "download date  " + date);
                    if (DebugConfig.enabled)
                        Log.d(logTag, "download id  " + trainNo);
                    // When isUseApi is true, TrainNoActivity is opened with date and train number.
                    // The return keeps the web-page path below from also running.
                    if(appContext.getResources().getBoolean(R.bool.isUseApi)) {
                        Intent intent = new Intent();
                        intent.setClass(appContext,
                                TrainNoActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("date", date);
                        intent.putExtra("train_no", trainNo);
                        startActivity(intent);
                        return;
                    }
                    // The date is appended directly to the resource string, so the resource must
                    // end where the date value belongs. A date D and train T yield
                    // "<resource>D&traincode=T".
                    String url = getString(R.string.string_url_each_stata);
                    url = url + date + "&traincode=" + trainNo;
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("web_http", url);
                    intent.putExtras(bundle);
                    intent.setClass(TrainResultActivity.this,
                            EachStationActivity.class);


                    startActivity(intent);


                }
            }
        });
        emptyText = findViewById(R.id.empty_query_page);

        fetchTrains(httpData);


    }

    private void fetchTrains(String url) {
        // The initial call comes from onCreate on the UI thread, so this runs immediately there
        // and shows the loading view before the request is queued.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLoading(true);
            }
        });
        Request request = new Request.Builder()
                .url(url)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(false);
                        Toast.makeText(appContext,getString(R.string.toast_no_data), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Only status 200 counts as success; any other code is handled like a network
                // failure with the no-data toast.
                if (response.code() == 200) {
                    final String html = response.body().string();
                    // Parsing happens on OkHttp's background thread. The list is then read on the
                    // UI thread through the posted runnable.
                    trains= TrainHtmlParser.parseSearchResults(html);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The parsed train count is forwarded so fetchPrices can size its
                            // parse and detect an empty result. A count of 0 still triggers the
                            // price request.
                            fetchPrices(trains.size(),priceHttpData);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setLoading(false);
                            Toast.makeText(appContext,getString(R.string.toast_no_data), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs only after fetchTrains has succeeded, and count is that fetch's train count. With count
     * 0 the price body is not read and only the empty text is shown.
     */
    private void fetchPrices(int count, String url) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(false);
                        Toast.makeText(appContext,getString(R.string.toast_no_data), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if ( response.code() == 200) {
                    if (count != 0) {
                        String html = response.body().string();
                        prices= TrainHtmlParser.parseTrainPrices(count,html);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Merges by position only: row i updates train i when its column 2
                                // equals that train's departure time. For example, 3 trains and 2
                                // price rows leave the third train untouched, and a mismatched
                                // time leaves that train unchanged.
                                for (int i = 0; i < trains.size(); i++) {
                                    if (i < prices.length) {
                                        if (trains.get(i).getDepartureTime().equals(prices[i][2])) {
                                            trains.get(i).setTrainNo((prices[i][0]));
                                            trains.get(i).setNote((prices[i][1]));
                                        }
                                    }
                                }
                                // The favorite action appears only here, after both requests have
                                // succeeded with a non-empty list.
                                updateFavoriteMenu(true);
                                adapter = new TrainListAdapter(TrainResultActivity. this, trains);
                                listView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                setLoading(false);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setLoading(false);
                                emptyText.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setLoading(false);
                            Toast.makeText(appContext, getString(R.string.toast_no_data), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    private void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept so updateFavoriteMenu can toggle the favorite item later. It is null
        // until the framework calls this.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_train_result, menu);
        updateFavoriteMenu(false);
        return true;
    }

    /**
     * The favorite item is visible only when the shared list is non-empty and query_completed is
     * true. This call with false hides it even if a previous query left data in the static list.
     */
    private void updateFavoriteMenu(boolean query_completed){
        if (menu != null) {
            MenuItem item = menu.findItem(R.id.action_favorite);
            if (trains == null || trains.size() == 0) {
                item.setVisible(false);
            } else if (query_completed) {
                item.setVisible(true);
            } else {
                item.setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_favorite) {
            // Duplicate favorites are prevented by checking the table first; an existing match
            // only shows a toast.
            if (!isTrainStored()) {
                saveToFavorites();
            } else {
                Toast.makeText(appContext, getString(R.string.toast_star_exists), Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Selects favorites with the same station codes, then compares column index 3 with time. Both
     * are normalised to HH:mm: a value without a colon gets one after its first two characters, so
     * "0930" becomes "09:30". It returns true on the first match, after closing the cursor and the
     * helper. time must be non-null, and without a colon it needs at least two characters.
     */
    private boolean isTrainStored() {
        openDb();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (dbHelper != null) {

            db = dbHelper.getReadableDatabase();

            String QI_SQL = "SELECT * FROM train_store " +
                    "WHERE _fromstationcode = ?" +
                    " AND _tostationcode = ?";
            Cursor cur = db.rawQuery(QI_SQL, new String[]{String.valueOf(fromStationCode), String.valueOf(toStationCode)});
            if (DebugConfig.enabled)Log.d(logTag, "load data count " + cur.getCount());

            if (cur.getCount() > 0) {
                cur.moveToFirst();
                do {
                    if (DebugConfig.enabled)Log.d(logTag, "load data time " + cur.getString(3));
                    if (DebugConfig.enabled)Log.d(logTag, "load data time 1 " + time);

                    // 两边的时间都统一成 HH:mm 再比较
                    String timeHHmm;
                    if(time.contains(":")) {
                        timeHHmm=time;
                    }
                    else{
                        timeHHmm=time.substring(0, 2) +
                                ":" +
                                time.substring(2, time.length());
                    }

                    String storedTimeHHmm;
                    if(!cur.getString(3).contains(":")) {
                        storedTimeHHmm = cur.getString(3).substring(0, 2) +
                                ":" +
                                cur.getString(3).substring(2, cur.getString(3).length());
                    }
                    else {
                        storedTimeHHmm = cur.getString(3);
                    }

                    if (storedTimeHHmm.equals(timeHHmm)) {
                        cur.close();
                        closeDb();
                        return true;
                    }
                } while (cur.moveToNext());
            }
            cur.close();
        }
        closeDb();
        return false;
    }

    /**
     * Inserts one row built from the launching extras. The success toast follows the insert
     * without checking the returned row id.
     */
    private void saveToFavorites() {
        openDb();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues value = new ContentValues();
        value.put("_title", startStation + "\t" + "->" + "\t" + arriveStation);
        value.put("_type", trainType);
        value.put("_time", time);
        value.put("_fromstationcode", fromStationCode);
        value.put("_tostationcode", toStationCode);
        db.insert("train_store", null, value);

        closeDb();
        Toast.makeText(appContext, getString(R.string.toast_star_succeed), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus&&!focusHandled) {
            focusHandled = true;
        }
    }


    /**
     * A fresh helper is created on every call. Each openDb is paired with closeDb within the same
     * method.
     */
    private void openDb() {
        dbHelper = new TrainDbHelper(this);
    }

    private void closeDb() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The activity finishes, then the default handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK){
           finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
