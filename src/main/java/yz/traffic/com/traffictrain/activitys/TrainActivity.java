/*
 * Main search screen of the app. The user picks start and arrive stations from two parallel
 * resource arrays, then a date and a time, and a search opens TrainNewResultActivity through
 * resultLauncher. Saved routes are read from train_store into a list: a tap repeats that search,
 * and a long tap offers to delete the route by its row id. The favourites reload on each return
 * through the launcher and after each deletion. On creation the screen may also show an upgrade
 * notice or a rating prompt.
 */
package yz.traffic.com.traffictrain.activitys;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.dialog.EvaluateDialog;
import app.dialog.TrainDeleteDialog;
import app.dialog.TrainQueryDialog;
import app.dialog.UpgradeDialog;
import app.train.adapter.TimetableItem;
import app.train.adapter.TimetableListAdapter;
import config.DebugConfig;
import database.TrainDbHelper;
import yz.traffic.com.traffictrain.R;
import yz.traffic.com.traffictrain.storages.EvaluateInfo;
import yz.traffic.com.traffictrain.storages.SharePreferencesManager;
import yz.traffic.com.traffictrain.storages.UpgradeDataInfo;

/**
 * The app's start: a search between two stations, the train-number query, the saved favourite
 * routes and the settings menu.
 */
public class TrainActivity extends AppCompatActivity {
    /**
     * Item id that onOptionsItemSelected matches to open the transfer settings.
     */
    private static final int SETTINGS_ITEM = 1;
    /**
     * Train type sent by a manual search; favourites send their stored type instead.
     */
    private static final String ALL_TRAIN_TYPES = "all";

    /**
     * TrainQueryDialog opens its screens through this launcher; the favourites reload on return.
     */
    public ActivityResultLauncher<Intent> resultLauncher;

    /**
     * Parallel arrays: stationCodes[i] is the code of stationNames[i]. pickStation stores such an
     * index, and a search reads both arrays with it.
     */
    private String[] stationNames;
    private String[] stationCodes;
    /**
     * Stays -1 until a station is picked, and on_search_lister refuses to search while either
     * index is negative.
     */
    private int startIndex = -1;
    private int arriveIndex = -1;
    /**
     * Year/month/day with a 1-based month and two-digit padding; set to today in onCreate and
     * replaced by the date picker.
     */
    private String date;
    /**
     * Hours and minutes in 24-hour form, such as "09:05".
     */
    private String time;

    private Button startButton;
    private Button arriveButton;
    private Button dateButton;
    private Button timeButton;
    private ListView favoriteList;
    /**
     * Rows behind favoriteList. The click listeners index into this list, so loadFavorites
     * replaces it together with the adapter.
     */
    private List favorites = new ArrayList();

    public TrainActivity() {
        // Registered in the constructor because registerForActivityResult must be called before
        // the activity is started. Any result, including a cancel, reloads the favourites.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> loadFavorites());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(AppCompatResources.getDrawable(this, R.color.colorPrimary));
            getSupportActionBar().setTitle(R.string.app_name);
        }

        stationNames = getResources().getStringArray(R.array.station_array);
        stationCodes = getResources().getStringArray(R.array.station_code_array);

        Calendar calendar = Calendar.getInstance();
        // The year is four digits and passes %02d unchanged. Calendar months start at 0, hence the
        // +1.
        date = String.format("%02d/%02d/%02d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        time = String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

        startButton = findViewById(R.id.start_station_button);
        arriveButton = findViewById(R.id.arrive_station_button);
        dateButton = findViewById(R.id.date_button);
        timeButton = findViewById(R.id.time_button);
        dateButton.setText(date);
        timeButton.setText(time);
        startButton.setOnClickListener(v -> pickStation(true));
        arriveButton.setOnClickListener(v -> pickStation(false));
        // The dialog gets the date field as it stands at the moment of the tap.
        findViewById(R.id.train_no_button).setOnClickListener(
                v -> new TrainQueryDialog(this, this, date).show());

        favoriteList = findViewById(R.id.favorite_list);
        favoriteList.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) ->
                openFavorite((TimetableItem) favorites.get(position)));
        favoriteList.setOnItemLongClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            // The remark holds the row's _id as text (see loadFavorites), so parseInt gives the id
            // to delete.
            TrainDeleteDialog dialog = new TrainDeleteDialog(this,
                    Integer.parseInt(((TimetableItem) favorites.get(position)).getRemark()));
            dialog.setListener(this::loadFavorites);
            dialog.show();
            return true;
        });
        loadFavorites();

        showStartDialog();
    }

    /**
     * The upgrade notice while the stored version is older than this build, else the rating prompt
     * until the user has rated or said never.
     */
    private void showStartDialog() {
        SharePreferencesManager preferences = new SharePreferencesManager();
        UpgradeDataInfo upgradeInfo = preferences.loadUpgradeInfo(this);
        // With a stored code of 3 and a build of 4, the upgrade notice shows and the rating prompt
        // is skipped on this start.
        if (upgradeInfo.getCurrentVersionCode() < DebugConfig.getVersionCode(this)) {
            new UpgradeDialog(this, upgradeInfo).show();
            return;
        }
        EvaluateInfo evaluateInfo = preferences.loadEvaluateInfo(this);
        if (!evaluateInfo.isAlreadyEvaltate() && !evaluateInfo.isNeverEvaltate()) {
            new EvaluateDialog(this, evaluateInfo).show();
        }
    }

    private void pickStation(boolean start) {
        // The which value is an index into stationNames, and so into stationCodes as well.
        new AlertDialog.Builder(this, R.style.AlertDialog)
                .setItems(stationNames, (dialog, which) -> {
                    if (start) {
                        startIndex = which;
                        startButton.setText(stationNames[which]);
                    } else {
                        arriveIndex = which;
                        arriveButton.setText(stationNames[which]);
                    }
                })
                .show();
    }

    public void on_lister_date(View view) {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on today, not on the last date picked.
        new DatePickerDialog(this, (picker, year, month, day) -> {
            // The picker's month is 0-based, so +1 as in onCreate.
            date = String.format("%02d/%02d/%02d", year, month + 1, day);
            dateButton.setText(date);
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    public void on_lister_time(View view) {
        Calendar calendar = Calendar.getInstance();
        // The last argument puts the picker in 24-hour mode, which matches the format below.
        new TimePickerDialog(this, (picker, hour, minute) -> {
            time = String.format("%02d:%02d", hour, minute);
            timeButton.setText(time);
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    public void on_search_lister(View view) {
        // Both stations must be picked; the toast joins two string resources.
        if (startIndex < 0 || arriveIndex < 0) {
            Toast.makeText(this, getString(R.string.null_text) + getString(R.string.select_station),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        openResult(stationNames[startIndex], stationNames[arriveIndex], stationCodes[startIndex],
                stationCodes[arriveIndex], ALL_TRAIN_TYPES, time);
    }

    private void openFavorite(TimetableItem item) {
        List codes = Arrays.asList(stationCodes);
        // getDate holds the start code and getNote the arrive code (see loadFavorites). A code
        // missing from the resource array is shown as the code itself, not as a name.
        int from = codes.indexOf(item.getDate());
        int to = codes.indexOf(item.getNote());
        openResult(from < 0 ? item.getDate() : stationNames[from], to < 0 ? item.getNote() : stationNames[to],
                item.getDate(), item.getNote(), item.getPlatform(), item.getTime());
    }

    private void openResult(String startStation, String arriveStation, String fromCode, String toCode,
                            String type, String departTime) {
        Intent intent = new Intent(this, TrainNewResultActivity.class);
        // Always the date on screen, favourites included; only type and time come from the stored
        // row.
        intent.putExtra("date", date);
        intent.putExtra("start_station", startStation);
        intent.putExtra("arrive_station", arriveStation);
        intent.putExtra("from_station_code", fromCode);
        intent.putExtra("to_station_code", toCode);
        intent.putExtra("type", type);
        intent.putExtra("time", departTime);
        // Sent through the launcher so that returning from the result reloads the favourites.
        resultLauncher.launch(intent);
    }

    /**
     * Reads train_store in its column order: start code, id, type, time, title, arrive code. The
     * route title is shown, and the id is kept as the remark for deleting.
     */
    private void loadFavorites() {
        favorites = new ArrayList();
        TrainDbHelper dbHelper = new TrainDbHelper(this);
        // SELECT * relies on the column order set in TrainDbHelper.onCreate, since the reads below
        // go by index.
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT * FROM train_store", null);
        while (cursor.moveToNext()) {
            TimetableItem item = new TimetableItem();
            item.setDate(cursor.getString(0));
            item.setRemark(cursor.getString(1));
            item.setPlatform(cursor.getString(2));
            item.setTime(cursor.getString(3));
            item.setTitle(cursor.getString(4));
            item.setNote(cursor.getString(5));
            favorites.add(item);
        }
        // Both cursor and helper are closed once every row has been copied.
        cursor.close();
        dbHelper.close();
        // A new adapter over the new list keeps the shown rows and the rows the listeners index in
        // step.
        favoriteList.setAdapter(new TimetableListAdapter(this, favorites));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is built in code, and its only item carries SETTINGS_ITEM as its id.
        menu.add(Menu.NONE, SETTINGS_ITEM, Menu.NONE, R.string.T_opts);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == SETTINGS_ITEM) {
            startActivity(new Intent(this, TransferSettingsActivity.class));
            return true;
        }
        // Items other than settings go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
