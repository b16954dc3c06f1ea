/*
 * A search screen where the user picks a starting station, an arrival entry, a date and a time,
 * then opens TrainToHighTrainResultActivity with those values as extras. onCreate starts a
 * HandlerThread and sends it one message. Its handler reads a raw JSON file on that thread, groups
 * the stations under the titles from station_alpha_array, matches saved names to codes, and posts
 * back to the UI thread to build the two picker dialogs. Every pick is written into the shared
 * selections array, which is loaded from preferences and saved again in onDestroy together with
 * the stationsLoaded flag. Banner ads are set up on the first window focus unless they were
 * removed, and returning from the result screen checks whether an interstitial is waiting to be
 * shown.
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
import android.view.Window;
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yz.traffic.com.traffictrain.R;
import yz.traffic.com.traffictrain.storages.SharePreferencesManager;
import yz.traffic.com.traffictrain.storages.StationInfo2;

/**
 * The activity is its own OnClickListener, so the two image views set up in initState share one
 * onClick dispatcher.
 */
public class TrainStationToHightTrainActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Holds the application context assigned in initState. It is used for resources, system
     * services, toasts and preferences, so it stays null until initState runs.
     */
    public Context context          = null;
    private String logTag              = "TrainStationToHightTrainActivity";
    /**
     * Snapshot taken once in initState. The date and time pickers read their starting values from
     * it, not from the user's last pick.
     */
    private Calendar calendar          = null;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    /**
     * The background thread and its handler are created in onCreate, and the thread is stopped in
     * onDestroy. All station parsing runs on this thread.
     */
    private HandlerThread handlerThread   = null;
    private StationLoadHandler stationHandler  = null;
    /**
     * The what value that StationLoadHandler routes to a station load. initState removes any
     * waiting message with this code before sending a new one.
     */
    private final int messageCode = 0x000003e9;
    private String selections[] = new String[7]; //startStation，arriStaion,date,time,startCode,endCode
    /**
     * Filled in initState from two string arrays whose rows run in parallel. Index i of the name
     * row pairs with index i of the code row, and both the arrival dialog and the saved-name
     * matching rely on that.
     */
    private String selectionOptions[][] = new String[2][] ;//0:type，1:code
    private TextView startStationView;
    private TextView arriveStationView;
    private Button startDepartButton;
    private Button timeButton;
    private ImageView selectRawPen,dDepart_type;
    /**
     * Persisted between runs under train_to_high_speed_flag. Once any saved name has been matched
     * to a code, later parses skip the matching step.
     */
    private boolean stationsLoaded;
    /**
     * parseStationsJson reads groupNames at indexes 0 to 18, so station_alpha_array needs at least
     * 19 entries.
     */
    private String[] groupTitles;
    private List groupNames;
    /**
     * Both dialogs are rebuilt on the UI thread after each parse. They stay null until the first
     * parse has finished.
     */
    private AlertDialog trainTypeDialog        = null;
    private AlertDialog stationDialog          = null;
    private AppBarLayout appBar;
    private ActionBar actionBar;
    /**
     * mAdView is created only in onWindowFocusChanged, so loadBannerAd and buildBannerAdSize
     * depend on running after that point.
     */
    private AdView mAdView;
    private LinearLayout adContainerView;
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;
    private final String TAG = "TAG";
    /**
     * Set on the first focus gain whether or not ads are shown, so ad setup runs once per activity
     * instance.
     */
    private boolean adsInitialized = false;
    private SharePreferencesManager prefsManager = null;
    /**
     * Scratch list reused for each city while parsing. Each city's result is copied out before the
     * list is cleared.
     */
    private List stationList = new ArrayList();
    /**
     * Maps a group title to a list of StationInfo2. It is rebuilt as a LinkedHashMap on each
     * parse, so iteration follows insertion order, which is also the order of groupNames.
     */
    private Map stationsByGroup;

    /**
     * The result launcher is registered here because registration has to happen before the
     * activity reaches STARTED. The launcher field has no initializer, so this assignment is kept.
     * When TrainToHighTrainResultActivity returns, with any result, the interstitial check runs.
     */
    public TrainStationToHightTrainActivity(){
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                showInterstitialIfReady();
            }
        });
    }

    /**解析站点信息*/
    private void parseStationsJson(final  Context cont,String jsonBody) {

       // Runs on the HandlerThread. Without a context no resources can be read, so nothing is
       // parsed and no dialog is built.
       if (cont == null) return;

        // 每当有站点信息需要更新，我们只需要在这里增加一个JSONArray解析即可
        JSONArray jsonArray   = null;
        String  jsonName      = null;
        String station_name   = null;
        String station_number = null;
        int length        = 0;

        // A fresh map replaces the groups from any earlier parse. It is assigned before the try,
        // so the matching loop below always has a map, even when parsing fails at the first city.
        this.stationsByGroup = new LinkedHashMap();
        // These resource strings are the JSON keys of the nineteen city arrays. They are read in a
        // fixed order that matches groupNames indexes 0 to 18.
        jsonName =  cont.getResources().getString(R.string.beijing);
        String json_shanghai = cont.getResources().getString(R.string.shanghai);
        String json_guangzhou = cont.getResources().getString(R.string.guangzhou);
        String json_chengdu = cont.getResources().getString(R.string.chengdu);
        String json_tianjin = cont.getResources().getString(R.string.tianjin);
        String json_dalian = cont.getResources().getString(R.string.dalian);
        String json_jinan = cont.getResources().getString(R.string.jinan);
        String json_changchun = cont.getResources().getString(R.string.changchun);
        String json_harbin = cont.getResources().getString(R.string.harbin);
        String json_shijiazhuang = cont.getResources().getString(R.string.shijiazhuang);
        String json_huhehaote = cont.getResources().getString(R.string.huhehaote);
        String json_shenyang = cont.getResources().getString(R.string.shenyang);
        String json_wuhan = cont.getResources().getString(R.string.wuhan);
        String json_zhengzhou = cont.getResources().getString(R.string.zhengzhou);
        String json_xian = cont.getResources().getString(R.string.xian);
        String json_nanjing = cont.getResources().getString(R.string.nanjing);
        String json_hefei = cont.getResources().getString(R.string.hefei);
        String json_hangzhou = cont.getResources().getString(R.string.hangzhou);
        String json_nanchang = cont.getResources().getString(R.string.nanchang);

        // Field names inside each station object. An object missing either field makes getString
        // throw, and parsing stops at that point.
        String station_key = cont.getResources().getString(R.string.key_station_name);
        String station_value = cont.getResources().getString(R.string.key_station_number);

        try {
            // A JSONException, such as a missing city key, jumps to the catch. Cities after the
            // failing one are then absent from the map, while the ones already stored stay.
            JSONObject jsonObject  = new JSONObject(jsonBody);

            // beijing ----------------------------------------
            jsonArray  = jsonObject.getJSONArray(jsonName);
            length    = jsonArray.length();
            if(null != stationList)
                stationList.clear();

            for(int i = 0; i < length; i++){
                StationInfo2 station_info = new StationInfo2();
                JSONObject obj = jsonArray.getJSONObject(i);
                station_name   = obj.getString(station_key);
                station_number = obj.getString(station_value);
                station_info.setStationName(station_name);
                station_info.setStationCode(station_number);

                stationList.add(station_info);
                if (DebugConfig.enabled)
                    Log.d(logTag, "station_name:" +station_name +", station_number:" + station_number );
            }

            // A copy is stored because stationList is cleared for the next city. Storing
            // stationList itself would leave every group pointing at one list that ends up empty.
            stationsByGroup.put((String)groupNames.get(0), copyStationList(stationList));

            // shanghai ----------------------------------------
            jsonArray  = jsonObject.getJSONArray(json_shanghai);
            length    = jsonArray.length();
            if(null != stationList)
                stationList.clear();

            for(int i = 0; i < length; i++){
                StationInfo2 station_info = new StationInfo2();
                JSONObject obj = jsonArray.getJSONObject(i);
                station_name   = obj.getString(station_key);
                station_number = obj.getString(station_value);
                station_info.setStationName(station_name);
                station_info.setStationCode(station_number);

                stationList.add(station_info);
                if (DebugConfig.enabled)
                    Log.d(logTag, "station_name:" +station_name +", station_number:" + station_number );
            }

            // The group index has to follow the key order. Reordering the city keys means changing
            // these indexes as well.
            stationsByGroup.put((String)groupNames.get(1), copyStationList(stationList));

            // guangzhou ----------------------------------------
            jsonArray  = jsonObject.getJSONArray(json_guangzhou);
            length    = jsonArray.length();
            if(null != stationList)
                stationList.clear();

            for(int i = 0; i < length; i++){
                StationInfo2 station_info = new StationInfo2();
                JSONObject obj = jsonArray.getJSONObject(i);
                station_name   = obj.getString(station_key);
                station_number = obj.getString(station_value);
                station_info.setStationName(station_name);
                station_info.setStationCode(station_number);

                stationList.add(station_info);
                if (DebugConfig.enabled)
                    Log.d(logTag, "station_name:" +station_name +", station_number:" + station_number );
            }

            stationsByGroup.put((String)groupNames.get(2), copyStationList(stationList));


            // chengdu ----------------------------------------
            jsonArray  = jsonObject.getJSONArray(json_chengdu);
            length    = jsonArray.length();
            if(null != stationList)
                stationList.clear();


            for(int i = 0; i < length; i++){
                StationInfo2 station_info = new StationInfo2();
                JSONObject obj = jsonArray.getJSONObject(i);
                station_name   = obj.getString(station_key);
                station_number = obj.getString(station_value);
                station_info.setStationName(station_name);
                station_info.setStationCode(station_number);

                stationList.add(station_info);
                if (DebugConfig.enabled)
                    Log.d(logTag, "station_name:" +station_name +", station_number:" + station_number );
            }

            stationsByGroup.put((String)groupNames.get(3), copyStationList(stationList));

            // tianjin ----------------------------------------
            jsonArray  = jsonObject.getJSONArray(json_tianjin);
            length    = jsonArray.length();
            if(null != stationList)
                stationList.clear();

            for(int i = 0; i < length; i++){
                StationInfo2 station_info = new StationInfo2();
                JSONObject obj = jsonArray.getJSONObject(i);
                station_name   = obj.getString(station_key);
                station_number = obj.getString(station_value);
                station_info.setStationName(station_name);
                station_info.setStationCode(station_number);

                stationList.add(station_info);
                if (DebugConfig.enabled)
                    Log.d(logTag, "station_name:" +station_name +", station_number:" + station_number );
            }

            stationsByGroup.put((String)groupNames.get(4), copyStationList(stationList));


            // dalian ----------------------------------------
            jsonArray  = jsonObject.getJSONArray(json_dalian);
            length    = jsonArray.length();
            if(null != stationList)
                stationList.clear();


            for(int i = 0; i < length; i++){
                StationInfo2 station_info = new StationInfo2();
                JSONObject obj = jsonArray.getJSONObject(i);
                station_name   = obj.getString(station_key);
                station_number = obj.getString(station_value);
                station_info.setStationName(station_name);
                station_info.setStationCode(station_number);

                stationList.add(station_info);
                if (DebugConfig.enabled)
                    Log.d(logTag, "station_name:" +station_name +", station_number:" + station_number );
            }

            stationsByGroup.put((String)groupNames.get(5), copyStationList(stationList));

            // jinan ----------------------------------------
            jsonArray  = jsonObject.getJSONArray(json_jinan);
            length    = jsonArray.length();
            if(null != stationList)
                stationList.clear();

            for(int i = 0; i < length; i++){
                StationInfo2 station_info = new StationInfo2();
                JSONObject obj = jsonArray.getJSONObject(i);
                station_name   = obj.getString(station_key);
                station_number = obj.getString(station_value);
                station_info.setStationName(station_name);
                station_info.setStationCode(station_number);

                stationList.add(station_info);
                if (DebugConfig.enabled)
                    Log.d(logTag, "station_name:" +station_name +", station_number:" + station_number );
            }

            stationsByGroup.put((String)groupNames.get(6), copyStationList(stationList));

            // changchun ----------------------------------------
            jsonArray  = jsonObject.getJSONArray(json_changchun);
            length    = jsonArray.length();
            if(null != stationList)
                stationList.clear();


            for(int i = 0; i < length; i++){
                StationInfo2 station_info = new StationInfo2();
                JSONObject obj = jsonArray.getJSONObject(i);
                station_name   = obj.getString(station_key);
                station_number = obj.getString(station_value);
                station_info.setStationName(station_name);
                station_info.setStationCode(station_number);

                stationList.add(station_info);
                if (DebugConfig.enabled)
                    Log.d(logTag, "station_name:" +station_name +", station_number:" + station_number );
            }

            stationsByGroup.put((String)groupNames.get(7), copyStationList(stationList));


            // harbin ----------------------------------------
            jsonArray  = jsonObject.getJSONArray(json_harbin);
            length    = jsonArray.length();
            if(null != stationList)
                stationList.clear();


            for(int i = 0; i < length; i++){
                StationInfo2 station_info = new StationInfo2();
                JSONObject obj = jsonArray.getJSONObject(i);
                station_name   = obj.getString(station_key);
                station_number = obj.getString(station_value);
                station_info.setStationName(station_name);
                station_info.setStationCode(station_number);

                stationList.add(station_info);
                if (DebugConfig.enabled)
                    Log.d(logTag, "station_name:" +station_name +", station_number:" + station_number );
            }

            stationsByGroup.put((String)groupNames.get(8), copyStationList(stationList));


            // shijiazhuang ----------------------------------------
            jsonArray  = jsonObject.getJSONArray(json_shijiazhuang);
            length    = jsonArray.length();
            if(null != stationList)
                stationList.clear();


            for(int i = 0; i < length; i++){
                StationInfo2 station_info = new StationInfo2();
                JSONObject obj = jsonArray.getJSONObject(i);
                station_name   = obj.getString(station_key);
                station_number = obj.getString(station_value);
                station_info.setStationName(station_name);
                station_info.setStationCode(station_number);

                stationList.add(station_info);
                if (DebugConfig.enabled)
                    Log.d(logTag, "station_name:" +station_name +", station_number:" + station_number );
            }

            stationsByGroup.put((String)groupNames.get(9), copyStationList(stationList));


            // huhehaote ----------------------------------------
            jsonArray  = jsonObject.getJSONArray(json_huhehaote);
            length    = jsonArray.length();
            if(null != stationList)
                stationList.clear();


            for(int i = 0; i < length; i++){
                StationInfo2 station_info = new StationInfo2();
                JSONObject obj = jsonArray.getJSONObject(i);
                station_name   = obj.getString(station_key);
                station_number = obj.getString(station_value);
                station_info.setStationName(station_name);
                station_info.setStationCode(station_number);

                stationList.add(station_info);
                if (DebugConfig.enabled)
                    Log.d(logTag, "station_name:" +station_name +", station_number:" + station_number );
            }

            stationsByGroup.put((String)groupNames.get(10), copyStationList(stationList));

            // shenyang ----------------------------------------
            jsonArray  = jsonObject.getJSONArray(json_shenyang);
            length    = jsonArray.length();
            if(null != stationList)
                stationList.clear();


            for(int i = 0; i < length; i++){
                StationInfo2 station_info = new StationInfo2();
                JSONObject obj = jsonArray.getJSONObject(i);
                station_name   = obj.getString(station_key);
                station_number = obj.getString(station_value);
                station_info.setStationName(station_name);
                station_info.setStationCode(station_number);

                stationList.add(station_info);
                if (DebugConfig.enabled)
                    Log.d(logTag, "station_name:" +station_name +", station_number:" + station_number );
            }

            stationsByGroup.put((String)groupNames.get(11), copyStationList(stationList));


            // wuhan ----------------------------------------
            jsonArray  = jsonObject.getJSONArray(json_wuhan);
            length    = jsonArray.length();
            if(null != stationList)
                stationList.clear();


            for(int i = 0; i < length; i++){
                StationInfo2 station_info = new StationInfo2();
                JSONObject obj = jsonArray.getJSONObject(i);
                station_name   = obj.getString(station_key);
                station_number = obj.getString(station_value);
                station_info.setStationName(station_name);
                station_info.setStationCode(station_number);

                stationList.add(station_info);
                if (DebugConfig.enabled)
                    Log.d(logTag, "station_name:" +station_name +", station_number:" + station_number );
            }

            stationsByGroup.put((String)groupNames.get(12), copyStationList(stationList));

            // zhengzhou ----------------------------------------
            jsonArray  = jsonObject.getJSONArray(json_zhengzhou);
            length    = jsonArray.length();
            if(null != stationList)
                stationList.clear();

            for(int i = 0; i < length; i++){
                StationInfo2 station_info = new StationInfo2();
                JSONObject obj = jsonArray.getJSONObject(i);
                station_name   = obj.getString(station_key);
                station_number = obj.getString(station_value);
                station_info.setStationName(station_name);
                station_info.setStationCode(station_number);

                stationList.add(station_info);
                if (DebugConfig.enabled)
                    Log.d(logTag, "station_name:" +station_name +", station_number:" + station_number );
            }

            stationsByGroup.put((String)groupNames.get(13), copyStationList(stationList));


            // xian ----------------------------------------
            jsonArray  = jsonObject.getJSONArray(json_xian);
            length    = jsonArray.length();
            if(null != stationList)
                stationList.clear();


            for(int i = 0; i < length; i++){
                StationInfo2 station_info = new StationInfo2();
                JSONObject obj = jsonArray.getJSONObject(i);
                station_name   = obj.getString(station_key);
                station_number = obj.getString(station_value);
                station_info.setStationName(station_name);
                station_info.setStationCode(station_number);

                stationList.add(station_info);
                if (DebugConfig.enabled)
                    Log.d(logTag, "station_name:" +station_name +", station_number:" + station_number );
            }

            stationsByGroup.put((String)groupNames.get(14), copyStationList(stationList));


            // nanjing ----------------------------------------
            jsonArray  = jsonObject.getJSONArray(json_nanjing);
            length    = jsonArray.length();
            if(null != stationList)
                stationList.clear();


            for(int i = 0; i < length; i++){
                StationInfo2 station_info = new StationInfo2();
                JSONObject obj = jsonArray.getJSONObject(i);
                station_name   = obj.getString(station_key);
                station_number = obj.getString(station_value);
                station_info.setStationName(station_name);
                station_info.setStationCode(station_number);

                stationList.add(station_info);
                if (DebugConfig.enabled)
                    Log.d(logTag, "station_name:" +station_name +", station_number:" + station_number );
            }

            stationsByGroup.put((String)groupNames.get(15), copyStationList(stationList));


            // hefei ----------------------------------------
            jsonArray  = jsonObject.getJSONArray(json_hefei);
            length    = jsonArray.length();
            if(null != stationList)
                stationList.clear();


            for(int i = 0; i < length; i++){
                StationInfo2 station_info = new StationInfo2();
                JSONObject obj = jsonArray.getJSONObject(i);
                station_name   = obj.getString(station_key);
                station_number = obj.getString(station_value);
                station_info.setStationName(station_name);
                station_info.setStationCode(station_number);

                stationList.add(station_info);
                if (DebugConfig.enabled)
                    Log.d(logTag, "station_name:" +station_name +", station_number:" + station_number );
            }

            stationsByGroup.put((String)groupNames.get(16), copyStationList(stationList));

            // hangzhou ----------------------------------------
            jsonArray  = jsonObject.getJSONArray(json_hangzhou);
            length    = jsonArray.length();
            if(null != stationList)
                stationList.clear();


            for(int i = 0; i < length; i++){
                StationInfo2 station_info = new StationInfo2();
                JSONObject obj = jsonArray.getJSONObject(i);
                station_name   = obj.getString(station_key);
                station_number = obj.getString(station_value);
                station_info.setStationName(station_name);
                station_info.setStationCode(station_number);

                stationList.add(station_info);
                if (DebugConfig.enabled)
                    Log.d(logTag, "station_name:" +station_name +", station_number:" + station_number );
            }

            stationsByGroup.put((String)groupNames.get(17), copyStationList(stationList));


            // nanchang ----------------------------------------
            jsonArray  = jsonObject.getJSONArray(json_nanchang);
            length    = jsonArray.length();
            if(null != stationList)
                stationList.clear();


            for(int i = 0; i < length; i++){
                StationInfo2 station_info = new StationInfo2();
                JSONObject obj = jsonArray.getJSONObject(i);
                station_name   = obj.getString(station_key);
                station_number = obj.getString(station_value);
                station_info.setStationName(station_name);
                station_info.setStationCode(station_number);

                stationList.add(station_info);
                if (DebugConfig.enabled)
                    Log.d(logTag, "station_name:" +station_name +", station_number:" + station_number );
            }

            stationsByGroup.put((String)groupNames.get(18), copyStationList(stationList));

            // The final clear empties only the scratch list. The map holds copies, so the stored
            // groups are not affected.
            if(null != stationList)
                stationList.clear();

        } catch (JSONException e) {
            // The error is only logged. The dialogs are still built below from whatever cities
            // were parsed.
            e.printStackTrace();
            if (DebugConfig.enabled) {
                Log.d(logTag, "JSONException e " + e.getMessage());
            }
        }

        // Fills in codes for names restored from preferences. This runs only until some saved
        // choice has been matched once, because stationsLoaded persists across runs.
        if (!stationsLoaded) {
            // Loops by index over groupNames. The map was filled in that same order, so for any i
            // below the map's size, groupNames.get(i) names a key that is in the map, even after a
            // partial parse.
            for (int i = 0; i < stationsByGroup.size(); i++) {
                for (int j = 0; j < ((List) stationsByGroup.get(groupNames.get(i))).size(); j++) {
                    StationInfo2 info = (StationInfo2) ((List) stationsByGroup.get(groupNames.get(i)))
                            .get(j);
                    if (info != null) {
                        // The name match ignores case and then adopts the stored spelling. The
                        // break leaves only the inner loop, so the search carries on through later
                        // groups, and an equal name in a later group would overwrite the code.
                        if ((selections[0] != null)
                                && (selections[0].equalsIgnoreCase(info.getStationName()))) {
                            selections[0] = info.getStationName();
                            selections[4] = info.getStationCode();
                            stationsLoaded = true;
                            break;
                        }
                    }
                }
            }

            // The same matching for the arrival entry, against the parallel name and code rows of
            // selectionOptions. A match fills the code at index 5.
            for (int i = 0; i < selectionOptions[0].length; i++) {
                if (selections[1] != null && selections[1].equalsIgnoreCase(selectionOptions[0][i])) {
                    selections[1] = selectionOptions[0][i];
                    selections[5] = selectionOptions[1][i];
                    stationsLoaded = true;
                    break;
                }
            }
        }

        // Dialogs and adapters have to be created on the UI thread, so the finished map is posted
        // there. Until this runs, both dialog fields are null and the tap handlers do nothing.
        runOnUiThread(new Runnable() {
            public void run() {

                showStationPicker(groupNames, stationsByGroup);
                showGroupPicker();
            }
        });
    }

    /**
     * 设置全屏适配（状态栏和底部导航栏）
     */
    private void applyWindowInsets() {
        // Below this API level the method returns before looking up the app bar, so no inset
        // listener is set and the layout is left as it is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return;
        }
        appBar = findViewById(R.id.appbar);
        ViewCompat.setOnApplyWindowInsetsListener(appBar, (v, insets) -> {
            //默认title布局大小
            int defaultHeight = getResources().getDimensionPixelSize(R.dimen.title_layout_size);

            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // The background is painted with the activity colour, so the area behind the status
            // bar matches the app bar.
            v.setBackgroundColor(getColor(R.color.activity_background));
            // The app bar's layout params must be MarginLayoutParams, or this cast throws.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) appBar.getLayoutParams();
            // Example: title size 56 px with a 24 px status bar gives 80 px, so the title keeps
            // its full height below the status bar.
            params.height = defaultHeight + systemBars.top;
            appBar.setLayoutParams(params);

            // The ad container is lifted by the bottom inset so the banner sits above the
            // navigation bar; for example, a 48 px navigation bar gives a 48 px bottom margin.
            // initState looks up adContainerView before it calls applyWindowInsets.
            if (adContainerView != null) {
                ViewGroup.MarginLayoutParams bottomAdParams
                        = (ViewGroup.MarginLayoutParams) adContainerView.getLayoutParams();
                bottomAdParams.bottomMargin = systemBars.bottom;
                adContainerView.setLayoutParams(bottomAdParams);
            }
            // Padding by the status bar and the sides keeps app bar content out from under them
            // and cutouts; the navigation bar is at the bottom of the screen, not of the app bar.
            // Returning insets unconsumed lets child views see them too.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, 0);
            return insets;
        });
    }

    //添加站点选择
    private void buildGroupList() {
        // Rebuilds groupNames from groupTitles in the same order. parseStationsJson needs this
        // list before the load message is handled, and initState guarantees that by calling this
        // method before it sends the message.
        groupNames = new ArrayList();
        for (int i = 0; i < groupTitles.length; i++) {
            groupNames.add(groupTitles[i]);
        }
    }

    /**
     * AdPreferences is initialized before initState reads saved selections from it. The
     * HandlerThread is started before initState because initState posts the load message to that
     * thread's handler.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AdPreferences.initialize(this);

        setContentView(R.layout.activity_hight_train_state_search);

        //在后台线程中解析站点文件
        this.handlerThread = new HandlerThread(logTag);
        this.handlerThread.start();
        // The handler is bound to the background thread's looper, so handleMessage and the parse
        // it starts run off the UI thread.
        this.stationHandler  = new StationLoadHandler(handlerThread.getLooper());

        initState();
    }

    /**
     * Handles load requests on the background looper. msg.obj carries the raw resource name,
     * DebugConfig.readRawJson turns it into JSON text, and parseStationsJson consumes that text.
     * Other what values are ignored. As an inner class it reaches the activity's fields directly.
     */
    class StationLoadHandler extends Handler {
        StationLoadHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String jsonBody = null;

            switch (msg.what) {
                case messageCode:
                    String key = (String)msg.obj;
                    // The file is read on this background thread, so reading it does not block the
                    // UI.
                    jsonBody = DebugConfig.readRawJson(TrainStationToHightTrainActivity.this, key);
                    parseStationsJson(TrainStationToHightTrainActivity.this, jsonBody);
                    break;
            }
        }
    }


     /**
      * Restores saved selections, sets up the bar, the views and the defaults, then queues the
      * station load. buildGroupList and selectionOptions must be ready before the message is sent,
      * because the background parse may start at once.
      */
     private void initState() {
        // selections is replaced by the saved array, so its length comes from AdPreferences. The
        // null checks below allow for entries that were never saved.
        selections = AdPreferences.loadSelections(getApplication());
        context = getApplication();

        prefsManager = new SharePreferencesManager();
        stationsLoaded = prefsManager.getTransferFlag(context, "train_to_high_speed_flag");

        //使用ActionBar
        actionBar =getSupportActionBar();
        if(actionBar!=null){
            actionBar.setBackgroundDrawable(AppCompatResources.getDrawable(this, R.color.activity_background));
            actionBar.setTitle(getString(R.string.hight_train));
        }

        adContainerView = findViewById(R.id.adContainerView);

        //appbar全屏适配
        applyWindowInsets();

        // Date and time default to now. These values overwrite any saved ones at indexes 2 and 3.
        calendar = Calendar.getInstance();
        this.year  = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
        this.day   = calendar.get(Calendar.DAY_OF_MONTH);

        this.hour   = calendar.get(Calendar.HOUR_OF_DAY);
        this.minute = calendar.get(Calendar.MINUTE);

        groupTitles = getResources().getStringArray(R.array.station_alpha_array);

        startStationView = findViewById(R.id.select_raw_text);
        arriveStationView = findViewById(R.id.dDepart_type_text);

        selectRawPen = findViewById(R.id.select_raw_pen);
        selectRawPen.setOnClickListener(this);
        dDepart_type = findViewById(R.id.dDepart_type);
        dDepart_type.setOnClickListener(this);

        if(selections[0] != null){
            startStationView.setText(selections[0]);
        }
        if(selections[1] != null){
            arriveStationView.setText(selections[1]);
        }

        startDepartButton  = findViewById(R.id.dDepart_button);
        timeButton  = findViewById(R.id.train_time_button);

        // Calendar.MONTH counts from 0, hence month+1. %02d pads to two digits, so month 0 and day
        // 7 print as 01 and 07.
        selections[2] = String.format("%02d/%02d/%02d", year, month+1, day);
        startDepartButton.setText(selections[2]);
        // Example: hour 9 and minute 5 give 09:05. The search later strips the colon to give 0905.
        selections[3] = String.format("%02d:%02d", hour, minute);
        timeButton.setText(selections[3]);

        selectionOptions[0] = getResources().getStringArray(R.array.depart_type_array);
        selectionOptions[1] = getResources().getStringArray(R.array.depart_type_array_code);

        buildGroupList();

        // Removing first means a load request still waiting in the queue is replaced, rather than
        // leading to two parses.
        if (stationHandler != null) {
            this.stationHandler.removeMessages(messageCode);
            Message msg = new Message();
            msg.what = messageCode;
            // obj carries the raw resource name; the handler reads the file from it.
            msg.obj  =  context.getResources().getString(R.string.hight_station_json);
            this.stationHandler.sendMessage(msg);
        }
    }


    /**
     * Builds the arrival dialog from selectionOptions[0]. A tap writes the name and the code from
     * the same index, and an AlertDialog item list closes itself after the tap. The window is
     * sized to the full display width and half the display height before it is shown.
     */
    private void showGroupPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
        builder.setItems(this.selectionOptions[0], new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which)
            {
                selections[5] = selectionOptions[1][which];
                selections[1] = selectionOptions[0][which];
                arriveStationView.setText(selections[1]);
            }
        });
        trainTypeDialog = builder.create();

        Window dialogWindow = trainTypeDialog.getWindow();
        dialogWindow.setLayout(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight() / 2);
    }

    /**
     * Builds the grouped station dialog over the parsed map. It is called again on each parse, so
     * the adapter always reflects the latest map.
     */
    private void showStationPicker(List groupList, Map stationMap)
    {

        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.view_touchable_listview, null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
        builder.setView(popupView);

        final ExpandableListView listView = popupView.findViewById(R.id.expandableList);
        final StationListAdapter2 adapter = new StationListAdapter2(this, groupList, stationMap);
        listView.setAdapter(adapter);

        // A child tap copies the station's name and code into indexes 0 and 4 and closes the
        // dialog. stationDialog is assigned just below, before any tap can happen. Returning true
        // marks the click as handled.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
             public boolean onChildClick(ExpandableListView parent, View childView, int groupPosition, int childPosition, long id){
                 String child_name = (String)adapter.getChild(groupPosition, childPosition);
                 String child_code = (String)adapter.getStationCode(groupPosition, childPosition);

                selections[0] = child_name;
                selections[4] = child_code;

                startStationView.setText(selections[0]);
                stationDialog.dismiss();

                return true;
             }
        });
        stationDialog = builder.create();

        Window dialogWindow = stationDialog.getWindow();
        dialogWindow.setLayout(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight() / 2);
    }


    /**
     * The starting date comes from the calendar snapshot, so the picker opens on the day taken in
     * initState, not on the last chosen date. The listener receives a zero-based month and adds
     * one, as initState does.
     */
    public void showDatePicker() {
        //提前先计算好了， 直接获取就行
        this.year  = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
        this.day   = calendar.get(Calendar.DAY_OF_MONTH);

        new DatePickerDialog(
            this,
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                selections[2] = String.format("%02d/%02d/%02d", year, month + 1, day);
                startDepartButton.setText(selections[2]);
            }
          }, year, month, day ).show();
    }

    /**
     * false asks for 12-hour display, but the listener still receives hours 0 to 23. The stored
     * time therefore stays in 24-hour form; for example, 2:30 PM is saved as 14:30.
     */
    public void showTimePicker() {
        //提前先计算好了， 直接获取就行
        this.hour   = calendar.get(Calendar.HOUR_OF_DAY);
        this.minute = calendar.get(Calendar.MINUTE);

        new TimePickerDialog(
                this,
                new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker timePicker, int hour,  int minute) {
                        selections[3] = String.format("%02d:%02d", hour, minute);
                        timeButton.setText(selections[3]);
                    }
                }, hour, minute,  false).show();
    }

    /**
     * Shows the station dialog only once a parse has built it; before that a tap does nothing.
     */
    public void on_train_lister(View view){
        if(stationDialog !=null ){
              stationDialog.show();
         }
    }

    /**
     * Shows the arrival dialog only after the first parse has created it.
     */
    public void on_high_train_lister(View view){
        if(trainTypeDialog !=null ){
            trainTypeDialog.show();
        }
    }

    public void on_lister_date(View view){
        showDatePicker();
    }

    public void on_lister_time(View view){
        showTimePicker();
    }


    private ActivityResultLauncher<Intent> activityResultLauncher;
    /**
     * Checks for a network first, then that both codes are present. A failed check shows a toast
     * and returns. Names, date and time are sent along with the codes. Launching through
     * activityResultLauncher makes the return trip run the interstitial check registered in the
     * constructor.
     */
    public void on_search_lister(View view){

        if (!isNetworkAvailable(context)) {
            Toast.makeText(context, getString(R.string.network_tip), Toast.LENGTH_SHORT).show();
            return;
        }

        if(selections[4] ==null){
            // The message joins the empty-value prefix, the field label and the station suffix 站.
            String msg = getString(R.string.null_text)+ getString(R.string.select_raw_text)+"站";
            Toast.makeText(view.getContext(), msg, Toast.LENGTH_SHORT).show();
            return;
        }
        if(selections[5] ==null){
            String msg = getString(R.string.null_text)+ getString(R.string.dDepart_type_text)+"站";
            Toast.makeText(view.getContext(), msg, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent();
        Bundle extras = new Bundle();

        // selections[3] is always set in initState, so it is not null here.
        String time = selections[3].replace(":", "");

        extras.putString("http_data", getString(R.string.http_stations));

        extras.putString("start_station",selections[0]);
        extras.putString("arrive_station",selections[1]);
        extras.putString("date",selections[2]);
        extras.putString("time",time);
        extras.putString("from_station_code",selections[4]);
        extras.putString("to_station_code",selections[5]);

        intent.putExtras(extras);
        intent.setClass(this,TrainToHighTrainResultActivity.class);
        activityResultLauncher.launch(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Must run after mAdView exists. The ad size is set before loadAd because an AdView needs a
     * size before it can load.
     */
    private void loadBannerAd() {
        AdSize adSize = buildBannerAdSize();
        mAdView.setAdSize(adSize);
        AdRequest adRequest =
                new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Converts the view width from pixels to dp for the adaptive banner size. Example: 1080 px at
     * density 3.0 gives 360 dp.
     */
    private AdSize buildBannerAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        //以宽度为参考来设置广告条大小
        float adViewWidthPixels = mAdView.getWidth();

        //如果找不到广告容器的宽，设置广告条宽为屏幕宽
        if (adViewWidthPixels == 0) {
            // A width of 0 means the newly added AdView has not been laid out yet, which is why
            // the screen width is used instead.
            adViewWidthPixels = outMetrics.widthPixels;
        }

        //由宽度和密度计算广告的具体宽度
        int adWidth = (int) (adViewWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Ad setup waits for the first focus gain and runs once, because adsInitialized is set in both
     * branches. When ads were removed, nothing is created or loaded.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !adsInitialized) {
            if (!AdPreferences.adsRemoved) {
                MobileAds.initialize(this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {

                    }
                });

                // The configuration is set globally on MobileAds, so it applies to requests made
                // after this call, including the banner loaded just below.
                RequestConfiguration configuration =
                        new RequestConfiguration.Builder()
                                .setTestDeviceIds(Arrays.asList("YOUR_TEST_DEVICE_ID"))
                                .build();
                MobileAds.setRequestConfiguration(configuration);

                // The banner is created only when the layout has a container for it. The same
                // container gets its bottom margin in applyWindowInsets.
                if (adContainerView != null){
                    mAdView = new AdView(this);
                    mAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));
                    adContainerView.addView(mAdView);
                    loadBannerAd();
                }
            } else {
                Log.d(logTag, "It's buy the remove ad production");
            }
            adsInitialized = true;
        }
    }

    /**
     * Gate for showInterstitialIfReady: a loaded ad is shown only while this flag is true, and
     * showing the ad clears it.
     */
    private boolean showInterstitialPending = false;

    /**
     * When an ad loads, it is kept, given the show callback, and shown at once if a show is
     * pending. A failed load clears the field, so the null check in showInterstitialIfReady stays
     * accurate.
     */
    InterstitialAdLoadCallback interstitialLoadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd ad) {
            interstitialAd = ad;
            interstitialAd.setFullScreenContentCallback(interstitialShowCallback);
            Log.i(logTag, "onAdLoaded");

            showInterstitialIfReady();
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            Log.i(logTag, loadAdError.getMessage());
            interstitialAd = null;
        }
    };

    /**
     * Clearing interstitialAd once the ad has been shown keeps it from being shown again.
     * Dismissal and show failure only log.
     */
    FullScreenContentCallback interstitialShowCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            Log.d(TAG, "The ad was dismissed.");
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            Log.d(TAG, "The ad failed to show.");
        }
        @Override
        public void onAdShowedFullScreenContent() {
            interstitialAd = null;
            Log.d(TAG, "The ad was shown.");
        }
    };

    /**
     * Called from onAdLoaded and on return from the result screen, so whichever happens last shows
     * the ad. Without a loaded ad it only logs and leaves the pending flag as it is.
     */
    private void showInterstitialIfReady() {
        if (showInterstitialPending) {
            if (interstitialAd != null) {
                interstitialAd.show(this);
                showInterstitialPending = false;
            } else {
                Log.d(TAG, "The interstitial ad wasn't ready yet.");
            }
        }
     }

    /**
     * Returns true when any network reports CONNECTED. A missing ConnectivityManager, a null list
     * or an empty list gives false.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm  = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Saves selections and the matched flag so the next run can restore them, then stops the
     * background thread. quitSafely lets messages already due finish before the looper stops.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        //save preference
        AdPreferences.saveSelections(selections, context);
        if(prefsManager != null)
            prefsManager.saveTransferFlag(context, "train_to_high_speed_flag", stationsLoaded);
        handlerThread.quitSafely();

        interstitialAd = null;
        adRequest = null;
    }

    /**
     * Shallow copy: a new list holding the same StationInfo2 objects, so clearing the source
     * leaves the copy intact. An empty source gives an empty list.
     */
    private List copyStationList(List src_list){
         List ret_list = new ArrayList();
         Iterator iter = src_list.iterator();
         while(iter.hasNext()){
             StationInfo2 info = (StationInfo2)iter.next();
             ret_list.add(info);
         }
         return ret_list;
    }

    /**
     * Returning true without inflating anything means this class adds no menu items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    /**
     * Routes the two image views set up in initState to their dialog handlers; any other id is
     * ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dDepart_type: {
               on_high_train_lister(view);
               break;
            }
            case R.id.select_raw_pen:{
                on_train_lister(view);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    protected void onPause() {
            super.onPause();


    }

    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

}
