/*
 * Exercises the transfer features under Robolectric against TestSupport's server. It covers the
 * launcher's settings entry, the three preferences of TransferSettingsActivity, the departures
 * from a picked nearby station, and both transfer searches with their route and leg lists. It also
 * runs DataLoader on its own. Station dialogs depend on station data that is parsed in the
 * background, so stationDialog keeps clicking until a dialog shows. The routes helper builds a
 * result screen from an intent, waits for either an adapter or the empty text, and then lays the
 * list out so its rows exist as children. Several tests end by destroying the activity and
 * checking that its background thread has stopped.
 */
package yz.traffic.com.traffictrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yz.traffic.com.traffictrain.TestSupport.text;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.remote.DataLoader;
import app.train.adapter.TrainListAdapter2;
import yz.traffic.com.traffictrain.activitys.HighTrainStationToTrainActivity;
import yz.traffic.com.traffictrain.activitys.HighTrainSubStationActivity;
import yz.traffic.com.traffictrain.activitys.HighTrainToTrainResultActivity;
import yz.traffic.com.traffictrain.activitys.NearByStationActivity;
import yz.traffic.com.traffictrain.activitys.TrainActivity;
import yz.traffic.com.traffictrain.activitys.TrainStationToHightTrainActivity;
import yz.traffic.com.traffictrain.activitys.TrainToHighTrainResultActivity;
import yz.traffic.com.traffictrain.activitys.TransferSettingsActivity;
import yz.traffic.com.traffictrain.storages.TransferTrainInfo;

/** The settings menu, a station's departures, both transfer searches and route legs. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    /**
     * The application context gives system services and string resources to the tests and to
     * DataLoader.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every screen here loads from the server TestSupport starts, so it must run before any
        // activity is built.
        TestSupport.startServer();
    }

    /** Shows the station dialog once the station data is parsed; clicks until it is built. */
    static ExpandableListView stationDialog(Runnable click, int listId) {
        // Reset so a dialog left over from an earlier step cannot satisfy the wait below.
        ShadowDialog.reset();
        // The wait condition does the click itself, so a click made before the station data is
        // ready is retried; listId differs by screen, e.g. expandableListView, expandableList or
        // list.
        TestSupport.waitFor(() -> {
            click.run();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        return ShadowDialog.getLatestDialog().findViewById(listId);
    }

    /** Clicks a station of a group in the expandable station list. */
    static void pickStation(ExpandableListView list, int group, int child) {
        // The group is expanded first because getFlatListPosition maps only the children of
        // expanded groups; group 1, child 0 then addresses the first station under the second
        // group.
        list.expandGroup(group);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    static PreferenceFragmentCompat settings(TransferSettingsActivity activity) {
        // The preferences live in the fragment inside transfer_settings_container, and the cast
        // expects a PreferenceFragmentCompat there.
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.transfer_settings_container);
    }

    static RecyclerView routes(Intent intent, Class<? extends android.app.Activity> screen) {
        android.app.Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.route_list);
        // Waits for either outcome so the helper also serves searches with no routes, where the
        // adapter stays null.
        TestSupport.waitFor(() -> list.getAdapter() != null || activity.findViewById(R.id.empty_text).getVisibility() == View.VISIBLE);
        // Layout on a 1080 by 6000 frame makes the rows exist as children, so getChildAt can read
        // them.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    @Test
    public void theSettingsMenuOpensItsThreeEntries() throws Exception {
        TrainActivity launcher = AppStartTest.start();
        // Selecting the menu item with id 1 must start TransferSettingsActivity.
        launcher.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals(TransferSettingsActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        ActivityController<TransferSettingsActivity> screen = Robolectric.buildActivity(TransferSettingsActivity.class).setup();
        PreferenceFragmentCompat fragment = settings(screen.get());
        // Each preference is clicked through onPreferenceTreeClick, and the activity it starts is
        // read from the fragment's host.
        fragment.onPreferenceTreeClick(fragment.findPreference("train_to_high_train"));
        assertEquals(TrainStationToHightTrainActivity.class.getName(),
                shadowOf(fragment.requireActivity()).getNextStartedActivity().getComponent().getClassName());
        fragment.onPreferenceTreeClick(fragment.findPreference("high_train_to_train"));
        assertEquals(HighTrainStationToTrainActivity.class.getName(),
                shadowOf(fragment.requireActivity()).getNextStartedActivity().getComponent().getClassName());
        // The nearby entry opens a station dialog instead of a screen, with 19 station groups.
        ExpandableListView stations = stationDialog(() -> fragment.onPreferenceTreeClick(
                fragment.findPreference("train_nearby_information")), R.id.expandableListView);
        assertEquals(19, stations.getExpandableListAdapter().getGroupCount());

        // Destroying the screen must also end the fragment's thread named workerThread.
        screen.pause().stop().destroy();
        TestSupport.assertThreadEnded(fragment, "workerThread");
    }

    @Test
    public void aNearbyStationShowsItsDeparturesWithTheirStatus() {
        PreferenceFragmentCompat fragment = settings(Robolectric.buildActivity(TransferSettingsActivity.class).setup().get());
        ExpandableListView stations = stationDialog(() -> fragment.onPreferenceTreeClick(
                fragment.findPreference("train_nearby_information")), R.id.expandableListView);
        assertEquals("臺北市", stations.getExpandableListAdapter().getGroup(1));
        pickStation(stations, 1, 0);
        Intent intent = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        // The picked station reaches the departure screen as code and name joined by a hyphen.
        assertEquals("1000-臺北", intent.getStringExtra("start_station"));

        NearByStationActivity activity = Robolectric.buildActivity(NearByStationActivity.class, intent).setup().get();
        ListView departures = activity.findViewById(R.id.departure_list);
        TestSupport.waitFor(() -> departures.getAdapter() != null);
        // Seven departures are expected, and each status must be the on-time text or the late form
        // with minutes.
        assertEquals(7, departures.getAdapter().getCount());
        View first = departures.getAdapter().getView(0, null, departures);
        assertEquals("自強號", text(first, R.id.train_name));
        assertEquals("07:00", text(first, R.id.start_time));
        assertTrue(text(first, R.id.train_status).trim().matches("準點|晚\\d+分"));
        // a recycled row shows a type of its own by its name, not the previous row's
        TransferTrainInfo otherType = new TransferTrainInfo();
        otherType.setTrainNo("觀光");
        // The first row is passed as convertView so it is recycled; only the train number is set,
        // and the name view must show it rather than the recycled row's train name.
        View recycled = new TrainListAdapter2(activity, new ArrayList<>(List.of(otherType))).getView(0, first, departures);
        assertEquals("觀光", text(recycled, R.id.train_name));
    }

    @Test
    public void withoutNetworkTheStationEntryOnlyHints() {
        PreferenceFragmentCompat fragment = settings(Robolectric.buildActivity(TransferSettingsActivity.class).setup().get());
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every known network is marked disconnected; the nearby entry must then toast and open no
        // dialog.
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        ShadowDialog.reset();
        fragment.onPreferenceTreeClick(fragment.findPreference("train_nearby_information"));
        assertEquals("請確認網路連線", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void conventionalToHighSpeedSearchesTheRoutesAndRemembersThePicks() throws Exception {
        ActivityController<TrainStationToHightTrainActivity> controller =
                Robolectric.buildActivity(TrainStationToHightTrainActivity.class).setup();
        TrainStationToHightTrainActivity activity = controller.get();
        View search = activity.findViewById(R.id.search_button);
        ExpandableListView stations = stationDialog(() -> activity.findViewById(R.id.select_raw_pen).performClick(),
                R.id.expandableList);
        assertEquals(19, stations.getExpandableListAdapter().getGroupCount());
        // Searching with no departure station picked must only toast and start nothing.
        search.performClick();
        assertEquals("請選擇出發站", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Group 3, child 1 gives departure code 1100, and item 6 of the other picker gives code
        // 4220.
        pickStation(stations, 3, 1);
        activity.findViewById(R.id.dDepart_type).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(6);
        assertEquals("中壢", text(activity.findViewById(android.R.id.content), R.id.select_raw_text));
        search.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("1100", intent.getStringExtra("from_station_code"));
        assertEquals("4220", intent.getStringExtra("to_station_code"));
        // This screen sends the time as four digits without a colon.
        assertTrue(intent.getStringExtra("time").matches("\\d{4}"));

        // the title bar is as tall as the title below the status bar, and the navigation bar
        // does not pad it
        View appBar = activity.findViewById(R.id.appbar);
        // With insets of 60 top and 40 bottom, the height must be title_layout_size plus 60, e.g.
        // 150 plus 60 gives 210, and the bottom padding stays 0.
        ViewCompat.dispatchApplyWindowInsets(appBar, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 60, 0, 40)).build());
        assertEquals(context.getResources().getDimensionPixelSize(R.dimen.title_layout_size) + 60,
                appBar.getLayoutParams().height);
        assertEquals(0, appBar.getPaddingBottom());

        // The time is set to 0700 so the seven routes do not depend on the clock.
        intent.putExtra("time", "0700");
        RecyclerView list = routes(intent, TrainToHighTrainResultActivity.class);
        assertEquals(7, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("自強號", text(first, R.id.txtTrainTypeText));
        assertEquals("111", text(first, R.id.txtTrainNumberText));
        // date_text joins a time and a station name with a newline.
        assertEquals("07:36\n中壢", text(first, R.id.date_text));
        first.performClick();
        // The row click starts the leg screen from the result activity, reached through the list's
        // context; that screen must list two legs.
        Intent legs = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
        assertEquals(2, routes(legs, HighTrainSubStationActivity.class).getAdapter().getItemCount());

        // After destruction handlerThread must have ended, and a new instance must show both
        // earlier picks again.
        controller.pause().stop().destroy();
        TestSupport.assertThreadEnded(activity, "handlerThread");
        TrainStationToHightTrainActivity again = Robolectric.buildActivity(TrainStationToHightTrainActivity.class).setup().get();
        assertEquals("中壢", text(again.findViewById(android.R.id.content), R.id.select_raw_text));
        assertEquals("臺南", text(again.findViewById(android.R.id.content), R.id.dDepart_type_text));
    }

    @Test
    public void highSpeedToConventionalSearchesTheRoutesAndShowsTheirLegs() throws Exception {
        ActivityController<HighTrainStationToTrainActivity> controller =
                Robolectric.buildActivity(HighTrainStationToTrainActivity.class).setup();
        HighTrainStationToTrainActivity activity = controller.get();
        View search = activity.findViewById(R.id.search_button);
        // Here the arrival is picked first from group 10, child 0; searching with only the arrival
        // set must still ask for the departure station.
        ExpandableListView stations = stationDialog(() -> activity.findViewById(R.id.arrive_picker).performClick(), R.id.list);
        pickStation(stations, 10, 0);
        search.performClick();
        assertEquals("請選擇出發站", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.start_picker).performClick();
        // Item 0 of the start picker gives departure code 1000.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        search.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("1000", intent.getStringExtra("from_station_code"));
        assertEquals("3470", intent.getStringExtra("to_station_code"));

        // This screen takes the time with a colon, set to 07:30 so the four routes stay fixed.
        intent.putExtra("time", "07:30");
        RecyclerView list = routes(intent, HighTrainToTrainResultActivity.class);
        assertEquals(4, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("高鐵", text(first, R.id.train_title));
        assertEquals("0803", text(first, R.id.train_subtitle));
        assertEquals("10:15\n斗六", text(first, R.id.time_view));
        first.performClick();
        Intent legs = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();

        // The second leg must be train 2151, with a time and station joined by a newline in
        // date_view.
        RecyclerView legList = routes(legs, HighTrainSubStationActivity.class);
        assertEquals(2, legList.getAdapter().getItemCount());
        assertEquals("區間車", text(legList.getChildAt(1), R.id.train_title));
        assertEquals("2151", text(legList.getChildAt(1), R.id.train_subtitle));
        assertEquals("09:20\n臺中", text(legList.getChildAt(1), R.id.date_view));

        controller.pause().stop().destroy();
        TestSupport.assertThreadEnded(activity, "handlerThread");
    }

    @Test
    public void aSecondTransferLoadReturnsOnlyItsOwnRoutes() {
        // One loader runs two identical loads, and each pass waits for its own callback before the
        // next starts; the second must report exactly 4 routes, not 8, so a load must not add to
        // the previous one's results.
        DataLoader loader = new DataLoader();
        List<Integer> counts = new ArrayList<>();
        DataLoader.LoadCallback count = (success, data) -> counts.add(data.size());
        for (int load = 1; load <= 2; load++) {
            loader.load(context, count, context.getString(R.string.high_speed_to_train_data), "1000", "3470",
                    TestSupport.date(0), "0", "07:30", "10");
            // The lambda below needs an effectively final copy of the loop counter.
            int loaded = load;
            TestSupport.waitFor(() -> counts.size() == loaded);
        }
        assertEquals(4, (int) counts.get(1));
    }

    @Test
    public void noRoutesShowTheEmptyText() {
        // The intent carries the extras the result screen reads, including http_data from a string
        // resource; destination 3430 has no routes, so the adapter must stay null.
        Intent intent = new Intent();
        intent.putExtra("http_data", context.getString(R.string.high_speed_to_train_data));
        intent.putExtra("from_station_code", "1000");
        intent.putExtra("to_station_code", "3430");
        intent.putExtra("date", TestSupport.date(0));
        intent.putExtra("time", "07:30");
        RecyclerView list = routes(intent, HighTrainToTrainResultActivity.class);
        assertNull(list.getAdapter());
    }
}
