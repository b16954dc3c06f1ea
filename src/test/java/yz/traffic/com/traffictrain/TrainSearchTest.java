/*
 * Drives the train search screens under Robolectric against the server that TestSupport starts
 * before each test. It covers a search started from the launcher, the result list with its empty
 * and offline states, and the periodic live-status refresh. It also calls the status requester on
 * its own, and saves, matches, reopens and deletes favourite routes. The static helpers build a
 * search intent, wait for the result adapter, and lay rows out so they exist as children. They
 * also build the options menu after loading and count train_store rows straight through
 * TrainDbHelper, so database checks bypass the screens.
 */
package yz.traffic.com.traffictrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yz.traffic.com.traffictrain.TestSupport.text;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.remote.ServiceRequester;
import app.train.adapter.NewTrainResultListAdapter;
import app.train.query.TrainQueryClient;
import database.TrainDbHelper;
import yz.traffic.com.traffictrain.activitys.TrainActivity;
import yz.traffic.com.traffictrain.activitys.TrainNewResultActivity;
import yz.traffic.com.traffictrain.storages.TrainInfo;

/** Trains between two stations, their live status, and the favourite routes. */
@RunWith(RobolectricTestRunner.class)
public class TrainSearchTest {
    /**
     * The application context serves system services, string resources and database helpers for
     * every test in the class.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every test talks to the server TestSupport starts, so it must run before any activity is
        // built or any request is issued.
        TestSupport.startServer();
    }

    /**
     * Builds the extras TrainNewResultActivity reads for a search: station names and codes,
     * today's date from TestSupport.date(0), type fixed to all, and a departure time such as
     * 06:00; it keeps no state, so it is static.
     */
    static Intent search(String from, String fromCode, String to, String toCode, String time) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainNewResultActivity.class);
        intent.putExtra("date", TestSupport.date(0));
        intent.putExtra("start_station", from);
        intent.putExtra("arrive_station", to);
        intent.putExtra("from_station_code", fromCode);
        intent.putExtra("to_station_code", toCode);
        intent.putExtra("type", "all");
        intent.putExtra("time", time);
        return intent;
    }

    /**
     * The adapter is attached only once rows arrive, so this waits for it; a search with no trains
     * never gets an adapter, as the empty-text test shows, so this helper suits only searches that
     * return trains.
     */
    static RecyclerView loadedList(TrainNewResultActivity activity) {
        RecyclerView list = activity.findViewById(R.id.train_result_list);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * A RecyclerView creates child views only during layout, so it is measured and laid out on a
     * 1080 by 6000 frame first; the position is a child index, which equals the adapter position
     * only while nothing is scrolled.
     */
    static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 6000);
        return list.getChildAt(position);
    }

    /** Builds the menu after the rows have loaded; the star must show then. */
    static MenuItem starAfterLoading(TrainNewResultActivity activity) {
        loadedList(activity);
        RoboMenu menu = new RoboMenu(activity);
        // RoboMenu lets the activity inflate its options menu without a toolbar, so the star item
        // can be found and clicked directly.
        activity.onCreateOptionsMenu(menu);
        MenuItem star = menu.findItem(R.id.favorite_train);
        assertTrue(star.isVisible());
        return star;
    }

    /**
     * Counts saved favourites by a raw query on train_store, independent of any screen, and closes
     * the cursor and helper so later reads open the database afresh.
     */
    static int storedFavorites() {
        TrainDbHelper helper = new TrainDbHelper(RuntimeEnvironment.getApplication());
        android.database.Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT * FROM train_store", null);
        int count = cursor.getCount();
        cursor.close();
        helper.close();
        return count;
    }

    /**
     * Writes a favourite row with the columns the app reads: a tab-separated title, type all, the
     * given time, and the codes 1000 and 4400 that the searches below also use, so those searches
     * find this row.
     */
    private void storeFavorite(String time) {
        TrainDbHelper helper = new TrainDbHelper(context);
        ContentValues values = new ContentValues();
        values.put("_title", "臺北\t→\t高雄");
        values.put("_type", "all");
        values.put("_time", time);
        values.put("_fromstationcode", "1000");
        values.put("_tostationcode", "4400");
        helper.getWritableDatabase().insert("train_store", null, values);
        helper.close();
    }

    @Test
    public void searchFromTheLauncherListsTheTrains() {
        TrainActivity launcher = AppStartTest.start();
        // Reset after the launcher starts, so getLatestDialog below sees only the station pickers
        // opened here.
        ShadowDialog.reset();
        // Searching before any station is picked must only toast and start no activity.
        launcher.findViewById(R.id.search_button).performClick();
        assertEquals("請選擇出發站與抵達站", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(launcher).getNextStartedActivity());

        launcher.findViewById(R.id.start_station_button).performClick();
        // Item 0 of the departure picker and item 7 of the arrival picker give the station name
        // and code asserted below.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        launcher.findViewById(R.id.arrive_station_button).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(7);
        launcher.findViewById(R.id.search_button).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals("高雄", intent.getStringExtra("arrive_station"));
        assertEquals("1000", intent.getStringExtra("from_station_code"));

        // The time is set to 06:00 so the expected four trains do not depend on what time the
        // launcher put in.
        intent.putExtra("time", "06:00");
        TrainNewResultActivity activity = Robolectric.buildActivity(TrainNewResultActivity.class, intent).setup().get();
        RecyclerView list = loadedList(activity);
        assertEquals(4, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("自強號", text(first, R.id.train_title));
        // The first row is train 111 leaving 07:00 and arriving 11:35; the subtitle keeps its
        // leading tab, so the exact string is compared.
        assertEquals("\t111", text(first, R.id.train_subtitle));
        assertEquals("07:00", text(first, R.id.date_view));
        assertEquals("11:35", text(first, R.id.time_view));
        assertEquals("788", text(first, R.id.plate_number_view));
        assertEquals("莒光號", text(row(list, 1), R.id.train_title));
    }

    @Test
    public void aSearchWithNoTrainsShowsTheEmptyText() {
        // Destination code 3430 gets no trains back, so the empty text must show and the adapter
        // must stay null.
        TrainNewResultActivity activity = Robolectric.buildActivity(TrainNewResultActivity.class,
                search("臺北", "1000", "集集", "3430", "06:00")).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.new_empty_text).getVisibility() == View.VISIBLE);
        assertNull(((RecyclerView) activity.findViewById(R.id.train_result_list)).getAdapter());
    }

    @Test
    public void withoutNetworkTheLoaderFails() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the load must fail: the empty text shows and the load_failure
        // string is toasted.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TrainNewResultActivity activity = Robolectric.buildActivity(TrainNewResultActivity.class,
                search("臺北", "1000", "高雄", "4400", "06:00")).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.new_empty_text).getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.load_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowsGetTheirLiveStatusAndRefreshWhenTheCountdownEnds() throws Exception {
        // The controller is kept so the activity can be paused, stopped and destroyed at the end.
        ActivityController<TrainNewResultActivity> controller = Robolectric.buildActivity(TrainNewResultActivity.class,
                search("臺北", "1000", "高雄", "4400", "06:00")).setup();
        TrainNewResultActivity activity = controller.get();
        RecyclerView list = loadedList(activity);
        // Status badges arrive after the rows, so this waits until the fourth row shows a
        // non-blank badge before checking them.
        TestSupport.waitFor(() -> text(row(list, 3), R.id.ontime_view).trim().length() > 0);
        // each train's own first and last stop in the stand-in's timetable
        Map<String, String> ends = Map.of("111", "臺北\t→\t高雄", "511", "基隆\t→\t屏東",
                "125", "臺北\t→\t高雄", "553", "臺北\t→\t高雄");
        for (int i = 0; i < 4; i++) {
            String badge = text(row(list, i), R.id.ontime_view).trim();
            // Each badge must be either the on-time text or the late form with a minute count, and
            // train_date_view must match that train's own end stations, so each status answer has
            // to land on the row it was asked for.
            assertTrue(badge, badge.equals("準點") || badge.matches("晚\\d+分"));
            assertEquals(ends.get(text(row(list, i), R.id.train_subtitle).trim()), text(row(list, i), R.id.train_date_view));
        }
        TextView countdown = activity.findViewById(R.id.countdown_label);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.new_loading_container).getVisibility());

        ShadowToast.reset();
        // The toast is reset first so the wait sees only the refresh toast; 61 seconds on the main
        // looper carries the countdown past one minute, so the refresh runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        TestSupport.waitFor(() -> "準點資訊已更新".equals(ShadowToast.getTextOfLatestToast()));
        // Two more seconds tick the restarted countdown, so the label must read a value in the
        // fifties, such as 58.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(countdown.getText().toString(), countdown.getText().toString().matches("5\\d 秒後更新準點資訊"));

        // Destroying the activity must also end its thread named handlerThread.
        controller.pause().stop().destroy();
        TestSupport.assertThreadEnded(activity, "handlerThread");
    }

    @Test
    public void aRowWithoutStatusYetShowsNoBadge() {
        // A late row is bound into a holder, then a row with no status is bound into the same
        // holder; the badge must come out empty rather than keep the first row's late text.
        TrainInfo late = new TrainInfo();
        late.setTrainNo("111");
        late.setTrainName("自強號");
        late.setOnTime("晚5分");
        TrainInfo waiting = new TrainInfo();
        waiting.setTrainNo("125");
        waiting.setTrainName("自強號");
        RecyclerView.Adapter adapter = new NewTrainResultListAdapter(context, List.of(late, waiting));
        // A single holder bound twice mimics recycling; the FrameLayout is only a parent for
        // inflation.
        RecyclerView.ViewHolder recycled = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(recycled, 0);
        adapter.onBindViewHolder(recycled, 1);
        assertEquals("", text(recycled.itemView, R.id.ontime_view));
    }

    @Test
    public void eachStatusRequestIsAnsweredForItsOwnDayAndStations() {
        // Answers are keyed by the request index echoed to the callback, so each request can be
        // checked whatever order the replies come in.
        Map<Integer, String[]> answers = new HashMap<>();
        ServiceRequester.ResultCallback callback = (okay, index, status, start, arrive) ->
                answers.put(index, new String[]{status, start, arrive});
        ServiceRequester requester = new ServiceRequester();
        requester.init(context, callback);
        // a day whose status differs from yesterday's, by the stand-in's delay rule
        TrainQueryClient client = new TrainQueryClient();
        // Yesterday's status is the reference; the loop then steps back one day at a time from two
        // days ago until a day's status differs, so the two requests below can be told apart.
        String yesterday = TestSupport.date(-1);
        String yesterdayStatus = client.queryDelayStatus(context, yesterday, "111", "板橋", "臺南");
        String otherDay = TestSupport.date(-2);
        for (int days = 3; client.queryDelayStatus(context, otherDay, "111", "板橋", "臺南").equals(yesterdayStatus); days++) {
            otherDay = TestSupport.date(-days);
        }
        // Both requests use the same train and stations on different days; if index 1 came back
        // with yesterday's status, the answers would be mixed up.
        requester.request(yesterday, "111", 0, "板橋", "臺南");
        requester.request(otherDay, "111", 1, "板橋", "臺南");
        TestSupport.waitFor(() -> answers.size() == 2);
        // The expected status is the client's answer up to the first slash, e.g. an answer of a/b
        // is expected as a.
        assertEquals(client.queryDelayStatus(context, otherDay, "111", "板橋", "臺南").split("/")[0], answers.get(1)[0]);

        // a released requester serves again once started anew
        requester.release();
        requester.init(context, callback);
        requester.request(yesterday, "111", 2, "板橋", "臺南");
        // Index 2 must be answered after release and a fresh init, bringing the total to three.
        TestSupport.waitFor(() -> answers.size() == 3);

        // without network, each failure names its own request's stations
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        requester.request(yesterday, "111", 3, "板橋", "臺南");
        requester.request(yesterday, "511", 4, "基隆", "屏東");
        // Failed requests still reach the callback, so the count reaches five; index 3 must return
        // its own stations, not those of index 4.
        TestSupport.waitFor(() -> answers.size() == 5);
        assertEquals("板橋", answers.get(3)[1]);
        assertEquals("臺南", answers.get(3)[2]);
        requester.release();
    }

    @Test
    public void theStarSavesTheRouteAndRemovesItAgain() {
        TrainNewResultActivity activity = Robolectric.buildActivity(TrainNewResultActivity.class,
                search("臺北", "1000", "高雄", "4400", "06:00")).setup().get();
        // The star toggles: the first click stores the route and toasts, and the second removes it
        // again.
        MenuItem star = starAfterLoading(activity);

        activity.onMenuItemClick(star);
        TestSupport.waitFor(() -> "已加入我的最愛".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, storedFavorites());
        // A newly started launcher reads the favourites table, so its list must show the one saved
        // route.
        TrainActivity launcher = AppStartTest.start();
        ListView favorites = launcher.findViewById(R.id.favorite_list);
        assertEquals(1, favorites.getAdapter().getCount());

        activity.onMenuItemClick(star);
        TestSupport.waitFor(() -> storedFavorites() == 0);
    }

    @Test
    public void aStoredTimeMatchesWithOrWithoutItsColon() {
        // The stored time has no colon while the search uses 06:00, and the two must be treated as
        // the same route.
        storeFavorite("0600");
        TrainNewResultActivity activity = Robolectric.buildActivity(TrainNewResultActivity.class,
                search("臺北", "1000", "高雄", "4400", "06:00")).setup().get();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // The star's icon is compared by constant state against ic_favorite_full, since drawable
        // instances differ while their constant state is shared.
        activity.onPrepareOptionsMenu(menu);
        MenuItem star = menu.findItem(R.id.favorite_train);
        // the stored route shows as saved, so the star removes it
        TestSupport.waitFor(() -> star.getIcon().getConstantState()
                .equals(context.getDrawable(R.drawable.ic_favorite_full).getConstantState()));
        activity.onMenuItemClick(star);
        TestSupport.waitFor(() -> storedFavorites() == 0);
    }

    @Test
    public void aFavouriteReopensItsRouteAndALongPressDeletesIt() {
        // This row is stored with the colon, the same form the reopened search must carry.
        storeFavorite("06:00");
        TrainActivity launcher = AppStartTest.start();
        ShadowDialog.reset();
        ListView favorites = launcher.findViewById(R.id.favorite_list);
        assertEquals(1, favorites.getAdapter().getCount());
        // Clicking the favourite must start a result search with the stored station, code and
        // time.
        favorites.performItemClick(null, 0, 0);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(TrainNewResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("臺北", intent.getStringExtra("start_station"));
        assertEquals("4400", intent.getStringExtra("to_station_code"));
        assertEquals("06:00", intent.getStringExtra("time"));

        // The long-press dialog is opened twice: cancel must keep the row, and delete must remove
        // it from both the list and train_store.
        favorites.getOnItemLongClickListener().onItemLongClick(favorites, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
        assertEquals(1, favorites.getAdapter().getCount());
        favorites.getOnItemLongClickListener().onItemLongClick(favorites, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteButton).performClick();
        assertEquals(0, favorites.getAdapter().getCount());
        assertEquals(0, storedFavorites());
    }
}
