/*
 * Lists the saved train searches stored in the local train_store table and lets the user run one
 * again or delete it. onCreate reads every row through loadFavorites into the static favorites
 * list and binds it to the ListView with a TimetableListAdapter. A tap rebuilds two query strings
 * from the row's fields and today's date, then passes them to TrainResultActivity in a Bundle
 * along with the station names and codes. A long press asks for confirmation, deletes the row by
 * id, then reloads the list and binds a new adapter. Each database access creates a helper through
 * openDatabase and closes it with closeDatabase.
 */
package yz.traffic.com.traffictrain.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.train.adapter.TimetableItem;
import app.train.adapter.TimetableListAdapter;
import config.DebugConfig;
import database.TrainDbHelper;
import yz.traffic.com.traffictrain.R;

import java.util.ArrayList;
import java.util.Calendar;

@Deprecated
public class TrainFavoritesActivity extends AppCompatActivity {
    private String tag = "TrainFavoritesActivity";
    private Calendar calendar = null;
    private int year;
    private int month;
    private int day;
    private String logTag = "TrainFavoritesActivity";
    /**
     * Built once in onCreate, then used in both query strings and passed on as the "date" extra.
     */
    private String dateString;
    private ActionBar actionBar;
    /**
     * The click handlers index this list by the adapter position, so it must be the same list
     * object the current adapter shows; every reload replaces it.
     */
    public static ArrayList favorites = new ArrayList();
    private ListView favoritesList = null;
    private ProgressDialog progressDialog;
    private TimetableListAdapter favoritesAdapter = null;
    private TrainDbHelper dbHelper = null;
    private Context appContext = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById looks up favoritesList below.
        setContentView(R.layout.train_favorites_activity);
        // 设置 Actionbar
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(
                    new ColorDrawable(0xFF1E90FF));
        }

        // The application context is used for toasts and the connectivity check inside the
        // listeners.
        appContext = getApplicationContext();

        // 最愛讀取作業初始化
        progressDialog = new ProgressDialog(this);
        // The dialog must exist before loadFavorites runs, because loadFavorites calls show() and
        // dismiss() on it.
        progressDialog.setMessage(getString(R.string.loading_food_progress));

        // The date is read once per onCreate, so every later tap on this screen queries that same
        // day.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        // Calendar.MONTH counts from zero, hence month + 1 in the format; a month value of 2
        // becomes "03" and a day of 7 becomes "07".
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // 用以建立 http 請求
        dateString = String
                .format("%02d/%02d/%02d", year, month + 1, day)
                .replace(":","");

        favoritesList = findViewById(R.id.favoritesList);
        favoritesList.setTextFilterEnabled(true);

        favorites = loadFavorites();

        favoritesAdapter = new TimetableListAdapter(this, favorites);
        favoritesList.setAdapter(favoritesAdapter);
        favoritesAdapter.notifyDataSetChanged();

        favoritesList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView parent, View v,
                                            int position, long id) {
                        // An empty list has no row to read, so the tap is ignored.
                        if (favorites == null || favorites.size() == 0) {
                            return;
                        }

                        // 沒網路顯示訊息
                        if (!isNetworkConnected(appContext)) {
                            // Without a network the query would fail, so only a toast is shown and
                            // nothing is started.
                            Toast.makeText(
                                    appContext,
                                    getString(R.string.toastNotConnectedToInternet),
                                    Toast.LENGTH_SHORT).show();

                            return;
                        }
                        // Title is stored as "start -> arrive" or "start → arrive";
                        // splitting on either arrow and trimming gives the two station names.
                        String[] tempArray = ((TimetableItem) favorites.get(position))
                                .getTitle().split("->|\u2192");
                        // The title must contain one of the two arrows; otherwise split returns a
                        // single element and tempArray[1] throws ArrayIndexOutOfBoundsException.
                        String startStation = tempArray[0].trim();
                        String arriveStation = tempArray[1].trim();
                        // Stored times like "08:30" become "0830", the same four-digit form as the
                        // fixed totime value 2359.
                        String time = ((TimetableItem) favorites.get(position))
                                .getTime().replace(":", "");
                        String type = ((TimetableItem) favorites.get(position))
                                .getPlatform();
                        // Per the column mapping in loadFavorites, the date field holds the
                        // departure station code and the note field holds the arrival code.
                        String start_station_code = ((TimetableItem) favorites
                                .get(position)).getDate();
                        String arrive_station_code = ((TimetableItem) favorites
                                .get(position)).getNote();

                        // The timetable query uses the train_prefix1 resource, today's date, the
                        // train class, both station codes, and a window from the saved time to
                        // 2359; the empty-string pieces add nothing.
                        String http_data = getString(R.string.train_prefix1) + "" 
                                + dateString + "" 
                                + "&trainclass=" + type + "" 
                                + "&fromstation=" + start_station_code + "" 
                                + "&tostation=" + arrive_station_code + "" 
                                + "&fromtime=" + time + "" 
                                + "&totime=2359"; 
                        // The price query uses the same date, stations, class and time window,
                        // plus fixed fromcity, tocity and timetype values.
                        String http_data_price = getString(R.string.train_prefix6) 
                                + "&searchdate=" 
                                + dateString + "" 
                                + "&fromcity=0" 
                                + "&tocity=0" 
                                + "&fromstation=" + start_station_code + "" 
                                + "&tostation=" + arrive_station_code + "" 
                                + "&trainclass=" + type + "" 
                                + "&timetype=1" 
                                + "&fromtime=" + time + "" 
                                + "&totime=2359"; 

                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // Both the prepared query strings and their separate parts (names, codes,
                        // class, time) go into the Bundle for the result screen.
                        bundle.putString("http_data", http_data);
                        bundle.putString("date", dateString);
                        bundle.putString("http_data_price", http_data_price);
                        bundle.putString("start_station", startStation);
                        bundle.putString("arrive_station", arriveStation);
                        bundle.putString("type", type);
                        bundle.putString("time", time);
                        bundle.putString("from_station_code", start_station_code);
                        bundle.putString("to_station_code", arrive_station_code);
                        intent.putExtras(bundle);
                        intent.setClass(TrainFavoritesActivity.this,
                                TrainResultActivity.class);
                        startActivity(intent);
                    }
                });
        favoritesList
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {


                    @Override
                    public boolean onItemLongClick(AdapterView parent, View v,
                                                   int position, long id) {

                        // Remark holds the row's _id as text.
                        int delId = Integer.parseInt(((TimetableItem) favorites
                                .get(position)).getRemark());

                        // The row is deleted only when the dialog is confirmed.
                        showDeleteDialog(delId);

                        // Returning true consumes the long press, so the normal item click does
                        // not also fire and start a search.
                        return true;
                    }
                });

    }

    /**
     * Uses a new helper for a single delete; because delId is an int, the where clause can only
     * hold digits, and an id that no longer exists removes zero rows.
     */
    private void deleteFavorite(int delId) {
        openDatabase();

        if (dbHelper != null) {
            dbHelper.getWritableDatabase().delete("train_store",
                    "_id" + "=" + delId, null);
        }
        closeDatabase();
    }
    /**
     * The delete is carried out by the positive button's listener; the neutral button only closes
     * the dialog.
     */
    private void showDeleteDialog(final int delId) {

        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_menu_delete)
                .setTitle(R.string.dialogDeleteFavoriteFromListTitle)
                .setMessage(R.string.dialogDeleteFavoriteFromListMsg)
                .setPositiveButton(
                        R.string.titleToastDialogShowKlpr_2,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // The delete runs before the reload, so the reloaded list no
                                // longer contains the row.
                                deleteFavorite(delId);
                                // 載入最愛目錄資料庫
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Called from a dialog click, which is already on the UI
                                        // thread, so runOnUiThread runs this block at once.
                                        favorites = loadFavorites();

                                        // A new adapter is needed because favorites now points to
                                        // a new list, while the old adapter still holds the
                                        // previous one.
                                        favoritesAdapter = new TimetableListAdapter(
                                                TrainFavoritesActivity.this, favorites);
                                        favoritesList.setAdapter(favoritesAdapter);
                                        favoritesAdapter.notifyDataSetChanged();
                                    }
                                });
                            }

                        }).setNeutralButton(R.string.btnCancel,
                new DialogInterface.OnClickListener() {

                    // Left empty on purpose: the dialog closes itself and nothing is deleted.
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }

                }).create().show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key finishes the activity, and the event still goes on to the superclass
            // below.
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }


        return super.onKeyDown(keyCode, event);
    }


    /**
     * Checks for null so it can be called even if openDatabase was never called.
     */
    private void closeDatabase() {

        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns true as soon as any network reports CONNECTED, and false when the connectivity
     * service is missing or no network is connected.
     */
    private boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            // 取得所有網路資訊
            NetworkInfo[] info = cm.getAllNetworkInfo();

            if (info != null) { // 若有網路資訊
                for (int i = 0; i < info.length; i++) { // 走訪尋找是否有連接的狀態
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns a new list with one TimetableItem per row, or an empty list when the table has no
     * rows; the database is opened and closed within the call.
     */
    private ArrayList loadFavorites() {
        progressDialog.show();

        ArrayList temp = new ArrayList();
        openDatabase();

        if (dbHelper != null) {

      Cursor  c = dbHelper.getReadableDatabase().rawQuery(
                    "SELECT * FROM train_store", null);

      if (DebugConfig.enabled) 
        Log.d(logTag, "download data count " + c.getCount());
            // The count check matters because the do-while reads a row before moveToNext is
            // tested; on an empty cursor the first getString would fail.
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    TimetableItem item = new TimetableItem();

                    // SELECT * returns columns in table order, so these indexes depend on that
                    // order: departure code, id, class, time, title, arrival code.
                    item.setDate(c.getString(0));// 起站代碼
                    item.setRemark(c.getString(1));// id
                    item.setPlatform(c.getString(2));// 車種
                    item.setTime(c.getString(3));// 時間
                    item.setTitle(c.getString(4));// 起訖站名稱
                    item.setNote(c.getString(5));// 訖站代碼

                    temp.add(item);
                } while (c.moveToNext());
            }
            c.close();

        }

        closeDatabase();

        progressDialog.dismiss();
        return temp;
    }


    /**
     * Makes a new helper on every call; each caller pairs it with closeDatabase after its one
     * query or delete.
     */
    private void openDatabase() {
        dbHelper = new TrainDbHelper(
                TrainFavoritesActivity.this);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // focusGained becomes true at the first window focus and stays true after that.
        if (hasFocus && !focusGained) {
            focusGained = true;
        }
    }

    private boolean focusGained = false;

}
