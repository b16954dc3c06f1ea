/*
 * Builds a settings screen whose station picker is filled from JSON read off the main thread.
 * Creating the preferences starts a HandlerThread and records today's date. It then loads the line
 * names from a string array and queues one load message. On the worker thread the handler reads
 * the JSON through DebugConfig.readRawJson and groups the stations under each line name. It then
 * posts creation of an expandable-list dialog back to the UI thread. Tapping the
 * nearby-information preference shows that dialog once it exists and a network is connected, and
 * picking a station opens another activity with the date and station.
 */
package app.train.settings;

import adapters.StationListAdapter2;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.DebugConfig;
import yz.traffic.com.traffictrain.R;
import yz.traffic.com.traffictrain.activitys.HighTrainStationToTrainActivity;
import yz.traffic.com.traffictrain.activitys.NearByStationActivity;
import yz.traffic.com.traffictrain.activitys.TrainStationToHightTrainActivity;
import yz.traffic.com.traffictrain.storages.StationInfo2;

public class TrainSettingsFragment extends PreferenceFragmentCompat {
    /**
     * Serves both as the log tag and as the name given to the worker HandlerThread.
     */
    private String     logTag = TrainSettingsFragment.class.getName();
    /**
     * Started in onCreatePreferences and quit in onDestroy; its looper is the one
     * StationLoadHandler processes messages on.
     */
    private HandlerThread workerThread;
    /**
     * Stays null until parsing finishes and showStationDialog runs on the UI thread, so a tap on
     * the nearby preference before that shows nothing.
     */
    private AlertDialog stationDialog;
    /**
     * Assigned in initData and read later by click handling, the network check and the dialog's
     * child-click listener.
     */
    private Context context;
    /**
     * A compile-time constant, which lets it serve as the case label in
     * StationLoadHandler.handleMessage; it is the only message code queued or handled.
     */
    private final int loadMessageId = 1001;
    /**
     * Scratch list reused by every line block in parseStationsJson: it is cleared before each
     * block and copied into stationsByLine after it, so entries from one line never leak into the
     * next.
     */
    private List stations = new ArrayList();
    /**
     * Read once in initData; the three fields below keep the year, the zero-based month and the
     * day of month from that moment, so the date is not refreshed while the fragment lives.
     */
    private Calendar calendar = null;
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    /**
     * Filled as a LinkedHashMap, so iteration follows insertion order, which is lineNameList index
     * 0 through 18.
     */
    private Map stationsByLine;
    /**
     * Loaded from R.array.station_line; parseStationsJson reads indices 0 to 18 of the list built
     * from it, so the array needs at least 19 entries in the same order as the JSON keys used
     * there.
     */
    private String[] lineNames;
    /**
     * Same names and order as lineNames; it is both the group list handed to the adapter and the
     * source of the map keys.
     */
    private List lineNameList;
    private StationLoadHandler workHandler;

    /**
     * Runs on the worker looper, so JSON reading and parsing stay off the main thread; only
     * loadMessageId is acted on and its obj is expected to be a String.
     */
    class StationLoadHandler extends Handler {
        StationLoadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case loadMessageId:
                    String rawData = (String) msg.obj;
                    // requireContext throws IllegalStateException if the fragment is no longer
                    // attached when the queued message is handled.
                    String jsonString = DebugConfig.readRawJson(requireContext(), rawData);
                    // Besides filling stationsByLine, this call posts dialog creation to the UI
                    // thread when it finishes.
                    parseStationsJson(requireContext(), jsonString);
                    break;
            }
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Inflates the preference hierarchy whose keys onPreferenceTreeClick compares against.
        setPreferencesFromResource(R.xml.train_settings, rootKey);
        workerThread = new HandlerThread(logTag);
        // The thread must be started before getLooper, which waits until the looper is prepared;
        // the handler is then bound to that looper.
        workerThread.start();
        workHandler = new StationLoadHandler(workerThread.getLooper());
        // Runs after workHandler is assigned, because initData only queues the load message when
        // workHandler is non-null.
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // quit discards messages still queued; a parse already in progress keeps running, and its
        // UI post checks isAdded before building the dialog.
        workerThread.quit();
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Three keys are handled; any other key, and the nearby key when a network is connected,
        // fall through to the default handling.
        String key_station = "train_nearby_information";
        if (key_station.equals(preference.getKey())) {
            // Without a connected network the method shows a toast and returns false without
            // showing the dialog.
            if (!isNetworkConnected(context)) {
                Toast.makeText(context, getString(R.string.str_no_network_hint), Toast.LENGTH_SHORT).show();
                return false;
            } else {
                // The dialog exists only after the background parse has finished; before that the
                // tap just falls through to super.
                if (null != stationDialog) {
                    stationDialog.show();
                }
            }
        } else if ("train_to_high_train".equals(preference.getKey())) {
            // The two activity keys start their screen and return true, marking the click as
            // handled without calling super.
            Intent intent = new Intent();
            intent.setClass(requireContext(), TrainStationToHightTrainActivity.class);
            startActivity(intent);
            return  true;
        } else if ("high_train_to_train".equals(preference.getKey())) {
            Intent intent = new Intent();
            intent.setClass(requireContext(), HighTrainStationToTrainActivity.class);
            startActivity(intent);
            return  true;
        }
        return super.onPreferenceTreeClick(preference);
    }

    /**
     * Builds the dialog but does not show it; it is stored in stationDialog and shown later from
     * onPreferenceTreeClick. Group rows come from lineNameList and child rows from the map entry
     * for each group.
     */
    private void showStationDialog(List lineNameList, Map stationsMap) {
        String key_station_name = "station_name";
        String key_station_number = "station_number";
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, since the view's only owner is the dialog set up through
        // builder.setView.
        View dialogView = inflater.inflate(R.layout.station_list2, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.Theme_AppCompat_Dialog_Alert);
        builder.setView(dialogView);
        ExpandableListView listView = dialogView
                .findViewById(R.id.expandableListView);
        StationListAdapter2 adapter = new StationListAdapter2(requireActivity(), lineNameList, stationsMap);
        listView.setAdapter(adapter);
        // Returning true from the listener tells the ExpandableListView that the child click was
        // consumed.
        listView.setOnChildClickListener((ExpandableListView parent, View v, int groupPosition,
                                          int childPosition, long id) -> {
            // The station name and code both come from the adapter at the same group and child
            // position, then are cast to String.
            String station_name = (String) adapter.getChild(groupPosition, childPosition);
            String station_number = (String) adapter.getStationCode(groupPosition, childPosition);
            if (DebugConfig.enabled) {
                Log.d(logTag, "jdoe " + key_station_name
                        + " = " + station_name + " "
                        + key_station_number
                        + " = " + station_number);
            }
            Intent intent = new Intent();
            intent.setClass(context, NearByStationActivity.class);
            // Calendar months are zero-based, so one is added: a stored month of 0 with day 5
            // gives a middle part of 1, as in "year/1/5".
            intent.putExtra("date", "" + selectedYear
                    + "/" + (selectedMonth + 1)
                    + "/" + selectedDay);
            // Joins the code and the name with a hyphen: code "12" and name "Central" become
            // "12-Central".
            intent.putExtra("start_station", station_number + "-" + station_name);
            // Request code 0; the dialog is dismissed right after the activity is started.
            startActivityForResult(intent, 0);
            if (null != stationDialog) {
                stationDialog.dismiss();
            }
            return true;
        });
        stationDialog = builder.create();
        // The layout is set on the created dialog's window before it is ever shown: full display
        // width and half its height, e.g. a 1920-pixel-high display gives a 960-pixel-high dialog.
        stationDialog.getWindow().setLayout(requireActivity().getWindowManager()
                .getDefaultDisplay().getWidth(), requireActivity()
                .getWindowManager().getDefaultDisplay().getHeight() / 2);
    }

    /**
     * Copies lineNames into a list element by element, keeping the array order that
     * parseStationsJson relies on for its index-based keys.
     */
    private void buildLineNameList() {
        lineNameList = new ArrayList();
        for (int i = 0; i < lineNames.length; i++) {
            lineNameList.add(lineNames[i]);
        }
    }

    // Each line's stations come from a JSON array keyed by that line's resource string;
    // the results are stored under the matching entry of lineNameList.
    private void parseStationsJson(Context context, String jsonString) {
        // With no context the method returns before the map is built and before any dialog
        // creation is posted.
        if (null == context) {
            return;
        }
        try {
            // A new map replaces any earlier one on each call, so stale lines from a previous load
            // are not kept.
            stationsByLine = new LinkedHashMap();
            // Each resource string here is used as a top-level key in the JSON object; nineteen
            // keys are read, one per line block below.
            String guilin_1_line = context.getResources().getString(R.string.guilin_1_line);
            String guilin_2_line = context.getResources().getString(R.string.guilin_2_line);
            String jinan_1_line = context.getResources().getString(R.string.jinan_1_line);
            String jinan_2_line = context.getResources().getString(R.string.jinan_2_line);
            String jinan_3_line = context.getResources().getString(R.string.jinan_3_line);
            String chengdu_1_line = context.getResources().getString(R.string.chengdu_1_line);
            String chengdu_3_line = context.getResources().getString(R.string.chengdu_3_line);
            String chengdu_5_line = context.getResources().getString(R.string.chengdu_5_line);
            String zhengzhou_1_line = context.getResources().getString(R.string.zhengzhou_1_line);
            String zhengzhou_2_line = context.getResources().getString(R.string.zhengzhou_2_line);
            String changsha_1_line = context.getResources().getString(R.string.changsha_1_line);
            String changsha_2_line = context.getResources().getString(R.string.changsha_2_line);
            String huhhot_1_line = context.getResources().getString(R.string.huhhot_1_line);
            String chengdu_2_line = context.getResources().getString(R.string.chengdu_2_line);
            String wuhan_1_line = context.getResources().getString(R.string.wuhan_1_line);
            String changsha_3_line = context.getResources().getString(R.string.changsha_3_line);
            String chengdu_4_line = context.getResources().getString(R.string.chengdu_4_line);
            String guilin_3_line = context.getResources().getString(R.string.guilin_3_line);
            String line_19 = context.getResources().getString(R.string.line_19);

            // Field names looked up inside each station object of every line's array.
            String key_station_name = context.getResources().getString(R.string.key_station_name);
            String key_station_number = context.getResources().getString
                    (R.string.key_station_number);
            // The constructor throws JSONException for malformed text; getJSONArray also throws
            // when a key is missing or not an array, and getString when a station field is
            // missing, and any such throw skips all later blocks.
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray data = jsonObject.getJSONArray(guilin_1_line);
            if (null != this.stations) {
                this.stations.clear();
            }
            for (int i = 0; i < data.length(); i++) {
                StationInfo2 station = new StationInfo2();
                JSONObject object = data.getJSONObject(i);
                String station_name = object.getString(key_station_name);
                String station_number = object.getString(key_station_number);
                station.setStationName(station_name);
                station.setStationCode(station_number);
                // Each iteration adds a new StationInfo2, so the copies stored in the map never
                // share an object with a later line.
                this.stations.add(station);
                if (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name + ", station_number:"
                            + station_number);
                }
            }
            // The list is copied before storing because the same scratch list is cleared for the
            // next line. Pairing is by position: the first JSON key goes with lineNameList index
            // 0.
            stationsByLine.put(lineNameList.get(0), copyStations(this.stations));

            // Every following block repeats the same steps, with the next JSON key and the next
            // lineNameList index.
            data = jsonObject.getJSONArray(guilin_2_line);
            if (null != this.stations) {
                this.stations.clear();
            }
            for (int i = 0; i < data.length(); i++) {
                StationInfo2 station = new StationInfo2();
                JSONObject object = data.getJSONObject(i);
                String station_name = object.getString(key_station_name);
                String station_number = object.getString(key_station_number);
                station.setStationName(station_name);
                station.setStationCode(station_number);
                this.stations.add(station);
                if  (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name + ", station_number:"
                            + station_number);
                }
            }
            stationsByLine.put(lineNameList.get(1), copyStations(this.stations));

            data = jsonObject.getJSONArray(jinan_1_line);
            if (null != this.stations) {
                this.stations.clear();
            }
            for (int i = 0; i < data.length(); i++) {
                StationInfo2 station = new StationInfo2();
                JSONObject object = data.getJSONObject(i);
                String station_name = object.getString(key_station_name);
                String station_number = object.getString(key_station_number);
                station.setStationName(station_name);
                station.setStationCode(station_number);
                this.stations.add(station);
                if (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name + ", station_number:"
                            + station_number);
                }
            }
            stationsByLine.put(lineNameList.get(2), copyStations(this.stations));

            data = jsonObject.getJSONArray(jinan_2_line);
            if (null != this.stations) {
                this.stations.clear();
            }
            for (int i = 0; i < data.length(); i++) {
                StationInfo2 station = new StationInfo2();
                JSONObject object = data.getJSONObject(i);
                String station_name = object.getString(key_station_name);
                String station_number = object.getString(key_station_number);
                station.setStationName(station_name);
                station.setStationCode(station_number);
                this.stations.add(station);
                if (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name + ", station_number:"
                            + station_number);
                }
            }
            stationsByLine.put(lineNameList.get(3), copyStations(this.stations));

            data = jsonObject.getJSONArray(jinan_3_line);
            if (null != this.stations) {
                this.stations.clear();
            }
            for (int i = 0; i < data.length(); i++) {
                StationInfo2 station = new StationInfo2();
                JSONObject object = data.getJSONObject(i);
                String station_name = object.getString(key_station_name);
                String station_number = object.getString(key_station_number);
                station.setStationName(station_name);
                station.setStationCode(station_number);
                this.stations.add(station);
                if (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name + ", station_number:"
                            + station_number);
                }
            }
            stationsByLine.put(lineNameList.get(4), copyStations(this.stations));

            data = jsonObject.getJSONArray(chengdu_1_line);
            if (null != this.stations) {
                this.stations.clear();
            }
            for (int i = 0; i < data.length(); i++) {
                StationInfo2 station = new StationInfo2();
                JSONObject object = data.getJSONObject(i);
                String station_name = object.getString(key_station_name);
                String station_number = object.getString(key_station_number);
                station.setStationName(station_name);
                station.setStationCode(station_number);
                this.stations.add(station);
                if (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name + ", station_number:"
                            + station_number);
                }
            }
            stationsByLine.put(lineNameList.get(5), copyStations(this.stations));

            data = jsonObject.getJSONArray(chengdu_3_line);
            if (null != this.stations) {
                this.stations.clear();
            }
            for (int i = 0; i < data.length(); i++) {
                StationInfo2 station = new StationInfo2();
                JSONObject object = data.getJSONObject(i);
                String station_name = object.getString(key_station_name);
                String station_number = object.getString(key_station_number);
                station.setStationName(station_name);
                station.setStationCode(station_number);
                this.stations.add(station);
                if (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name + ", station_number:"
                            + station_number);
                }
            }
            stationsByLine.put(lineNameList.get(6), copyStations(this.stations));

            data = jsonObject.getJSONArray(chengdu_5_line);
            if (null != this.stations) {
                this.stations.clear();
            }
            for (int i = 0; i < data.length(); i++) {
                StationInfo2 station = new StationInfo2();
                JSONObject object = data.getJSONObject(i);
                String station_name = object.getString(key_station_name);
                String station_number = object.getString(key_station_number);
                station.setStationName(station_name);
                station.setStationCode(station_number);
                this.stations.add(station);
                if (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name + ", station_number:"
                            + station_number);
                }
            }
            stationsByLine.put(lineNameList.get(7), copyStations(this.stations));

            data = jsonObject.getJSONArray(zhengzhou_1_line);
            if (null != this.stations) {
                this.stations.clear();
            }
            for (int i = 0; i < data.length(); i++) {
                StationInfo2 station = new StationInfo2();
                JSONObject object = data.getJSONObject(i);
                String station_name = object.getString(key_station_name);
                String station_number = object.getString(key_station_number);
                station.setStationName(station_name);
                station.setStationCode(station_number);
                this.stations.add(station);
                if (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name + ", station_number:"
                            + station_number);
                }
            }
            stationsByLine.put(lineNameList.get(8), copyStations(this.stations));

            data = jsonObject.getJSONArray(zhengzhou_2_line);
            if (null != this.stations) {
                this.stations.clear();
            }
            for (int i = 0; i < data.length(); i++) {
                StationInfo2 station = new StationInfo2();
                JSONObject object = data.getJSONObject(i);
                String station_name = object.getString(key_station_name);
                String station_number = object.getString(key_station_number);
                station.setStationName(station_name);
                station.setStationCode(station_number);
                this.stations.add(station);
                if (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name + ", station_number:"
                            + station_number);
                }
            }
            stationsByLine.put(lineNameList.get(9), copyStations(this.stations));

            data = jsonObject.getJSONArray(changsha_1_line);
            if (null != this.stations) {
                this.stations.clear();
            }
            for (int i = 0; i < data.length(); i++) {
                StationInfo2 station = new StationInfo2();
                JSONObject object = data.getJSONObject(i);
                String station_name = object.getString(key_station_name);
                String station_number = object.getString(key_station_number);
                station.setStationName(station_name);
                station.setStationCode(station_number);
                this.stations.add(station);
                if (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name + ", station_number:"
                            + station_number);
                }
            }
            stationsByLine.put(lineNameList.get(10), copyStations(this.stations));

            data = jsonObject.getJSONArray(changsha_2_line);
            if (null != this.stations) {
                this.stations.clear();
            }
            for (int i = 0; i < data.length(); i++) {
                StationInfo2 station = new StationInfo2();
                JSONObject object = data.getJSONObject(i);
                String station_name = object.getString(key_station_name);
                String station_number = object.getString(key_station_number);
                station.setStationName(station_name);
                station.setStationCode(station_number);
                this.stations.add(station);
                if (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name + ", station_number:"
                            + station_number);
                }
            }
            stationsByLine.put(lineNameList.get(11), copyStations(this.stations));

            data = jsonObject.getJSONArray(huhhot_1_line);
            if (null != this.stations) {
                this.stations.clear();
            }
            for (int i = 0; i < data.length(); i++) {
                StationInfo2 station = new StationInfo2();
                JSONObject object = data.getJSONObject(i);
                String station_name = object.getString(key_station_name);
                String station_number = object.getString(key_station_number);
                station.setStationName(station_name);
                station.setStationCode(station_number);
                this.stations.add(station);
                if (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name + ", station_number:"
                            + station_number);
                }
            }
            stationsByLine.put(lineNameList.get(12), copyStations(this.stations));

            // The chengdu_2_line key is read thirteenth, so index 13 of the name array must hold
            // that line's name, not the entry after chengdu_1_line.
            data = jsonObject.getJSONArray(chengdu_2_line);
            if (null != this.stations) {
                this.stations.clear();
            }
            for (int i = 0; i < data.length(); i++) {
                StationInfo2 station = new StationInfo2();
                JSONObject object = data.getJSONObject(i);
                String station_name = object.getString(key_station_name);
                String station_number = object.getString(key_station_number);
                station.setStationName(station_name);
                station.setStationCode(station_number);
                this.stations.add(station);
                if (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name + ", station_number:"
                            + station_number);
                }
            }
            stationsByLine.put(lineNameList.get(13), copyStations(this.stations));

            data = jsonObject.getJSONArray(wuhan_1_line);
            if (null != this.stations) {
                this.stations.clear();
            }
            for (int i = 0; i < data.length(); i++) {
                StationInfo2 station = new StationInfo2();
                JSONObject object = data.getJSONObject(i);
                String station_name = object.getString(key_station_name);
                String station_number = object.getString(key_station_number);
                station.setStationName(station_name);
                station.setStationCode(station_number);
                this.stations.add(station);
                if (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name + ", station_number:"
                            + station_number);
                }
            }
            stationsByLine.put(lineNameList.get(14), copyStations(this.stations));

            data = jsonObject.getJSONArray(changsha_3_line);
            if (null != this.stations) {
                this.stations.clear();
            }
            for (int i = 0; i < data.length(); i++) {
                StationInfo2 station = new StationInfo2();
                JSONObject object = data.getJSONObject(i);
                String station_name = object.getString(key_station_name);
                String station_number = object.getString(key_station_number);
                station.setStationName(station_name);
                station.setStationCode(station_number);
                this.stations.add(station);
                if (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name + ", station_number:"
                            + station_number);
                }
            }
            stationsByLine.put(lineNameList.get(15), copyStations(this.stations));

            data = jsonObject.getJSONArray(chengdu_4_line);
            if (null != this.stations) {
                this.stations.clear();
            }
            for (int i = 0; i < data.length(); i++) {
                StationInfo2 station = new StationInfo2();
                JSONObject object = data.getJSONObject(i);
                String station_name = object.getString(key_station_name);
                String station_number = object.getString(key_station_number);
                station.setStationName(station_name);
                station.setStationCode(station_number);
                this.stations.add(station);
                if (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name + ", station_number:"
                            + station_number);
                }
            }
            stationsByLine.put(lineNameList.get(16), copyStations(this.stations));

            data = jsonObject.getJSONArray(guilin_3_line);
            if (null != this.stations) {
                this.stations.clear();
            }
            for (int i = 0; i < data.length(); i++) {
                StationInfo2 station = new StationInfo2();
                JSONObject object = data.getJSONObject(i);
                String station_name = object.getString(key_station_name);
                String station_number = object.getString(key_station_number);
                station.setStationName(station_name);
                station.setStationCode(station_number);
                this.stations.add(station);
                if (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name + ", station_number:"
                            + station_number);
                }
            }
            stationsByLine.put(lineNameList.get(17), copyStations(this.stations));

            // The last key read is stored at index 18; a name array with only 18 entries would
            // throw IndexOutOfBoundsException here, which the catch below does not handle.
            data = jsonObject.getJSONArray(line_19);
            if (null != this.stations) {
                this.stations.clear();
            }
            for (int i = 0; i < data.length(); i++) {
                StationInfo2 station = new StationInfo2();
                JSONObject object = data.getJSONObject(i);
                String station_name = object.getString(key_station_name);
                String station_number = object.getString(key_station_number);
                station.setStationName(station_name);
                station.setStationCode(station_number);
                this.stations.add(station);
                if (DebugConfig.enabled) {
                    Log.d(logTag, "station_name:" + station_name + ", station_number:"
                            + station_number);
                }
            }
            stationsByLine.put(lineNameList.get(18), copyStations(this.stations));

            // Leaves the scratch list empty after the final copy, so it holds no stations between
            // loads.
            if (null != this.stations) {
                this.stations.clear();
            }
        } catch (JSONException e) {
            // Only JSONException is caught; the stack trace is printed every time, while the
            // message is logged only with debug output enabled.
            e.printStackTrace();

            if  (DebugConfig.enabled) {
                Log.d(logTag, "JSONException e " + e.getMessage());
            }
        }

        // Dialog creation touches views, so it is posted to the UI thread instead of running on
        // the worker thread that called this method. It still runs after a JSONException, so the
        // dialog can open with only the lines parsed before the failure. Every name in
        // lineNameList is still passed, including names that have no entry in stationsByLine. A
        // fragment that has left its activity meanwhile shows no dialog.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (isAdded()) {
                    // Runs on the UI thread and reassigns stationDialog there, which is also the
                    // thread where onPreferenceTreeClick reads it.
                    showStationDialog(lineNameList, stationsByLine);
                }
            });
        }
    }

    /**
     * Called once from onCreatePreferences after the worker handler exists; the fields set here
     * are read later by the worker thread and the dialog.
     */
    private void initData() {
        context = requireContext();
        calendar = Calendar.getInstance();
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

        // The name list must be built here before the load message is sent, since the worker
        // thread indexes lineNameList while parsing.
        lineNames = getResources().getStringArray(R.array.station_line);
        buildLineNameList();

        if (null != workHandler) {
            // Drops any load message still queued so that at most one load is pending.
            workHandler.removeMessages(loadMessageId);
            Message msg = new Message();
            msg.what = loadMessageId;
            // The message carries a resource string, not the station data itself. The handler
            // passes it through DebugConfig.readRawJson before parsing it as JSON.
            msg.obj = context.getResources().getString(R.string.key_station);
            workHandler.sendMessage(msg);
        }
    }

    /**
     * Returns true as soon as any reported network is in the CONNECTED state; a missing
     * ConnectivityManager, a null array or no connected entry gives false.
     */
    private boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager == null) return false;
        NetworkInfo[] mNetworkInfo = mConnectivityManager.getAllNetworkInfo();
        if (mNetworkInfo != null) {
            for (int i = 0; i < mNetworkInfo.length; i++) {
                if (mNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns a new ArrayList holding the same StationInfo2 references in the same order, so
     * clearing the source list afterwards leaves the copy intact while the station objects
     * themselves are shared.
     */
    private List copyStations(List stations) {
        List stationsCopy = new ArrayList();
        StationInfo2 station;
        Iterator iter = stations.iterator();
        while(iter.hasNext()) {
            station = (StationInfo2) iter.next();
            stationsCopy.add(station);
        }
        return stationsCopy;
    }
}
