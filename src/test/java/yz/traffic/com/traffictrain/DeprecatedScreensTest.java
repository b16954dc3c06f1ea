/*
 * Runs the older result, favorites and transfer screens with the intent extras their onCreate
 * reads, against the local RailwayServer. Favorites are first saved through the star on
 * TrainNewResultActivity. The favorites list then opens TrainResultActivity with a rebuilt query
 * address and deletes a route only when the deletion is confirmed. The transfer screen lists
 * journeys and opens a journey's legs in HighTrainSubStationActivity. Loaders answer from their
 * own threads, so every check of loaded data waits through TestSupport.waitFor.
 */
package yz.traffic.com.traffictrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yz.traffic.com.traffictrain.TestSupport.text;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.train.adapter.TrainListAdapter;
import app.train.adapter.TrainResultItem;
import yz.traffic.com.traffictrain.activitys.HighTrainSubStationActivity;
import yz.traffic.com.traffictrain.activitys.TrainFavoritesActivity;
import yz.traffic.com.traffictrain.activitys.TrainNewResultActivity;
import yz.traffic.com.traffictrain.activitys.TrainResultActivity;
import yz.traffic.com.traffictrain.activitys.TrainToTrainResultActivity;

/** The deprecated screens, started with the extras their onCreate reads. */
@RunWith(RobolectricTestRunner.class)
public class DeprecatedScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /** Saves 臺北 → 高雄 from 06:00 through the star of the search result screen. */
    private void saveThroughTheStar() {
        // Uses the search result screen to save the route, so the favorite is stored exactly as
        // the app stores it.
        TrainNewResultActivity search = Robolectric.buildActivity(TrainNewResultActivity.class,
                TrainSearchTest.search("臺北", "1000", "高雄", "4400", "06:00")).setup().get();
        search.onMenuItemClick(TrainSearchTest.starAfterLoading(search));
        // The toast appears only once the save has finished, so waiting for it ensures the
        // favorite exists before the favorites screen reads it.
        TestSupport.waitFor(() -> "已加入我的最愛".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSavedRouteOpensItsResultsAndALongPressDeletesOnlyWhenConfirmed() {
        saveThroughTheStar();
        TrainFavoritesActivity activity = Robolectric.buildActivity(TrainFavoritesActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.favoritesList);
        // Robolectric gives each test fresh app data, so the one row is the route saved just
        // above.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("臺北\t→\t高雄", text(list.getAdapter().getView(0, null, list), R.id.favorite_title));

        // Clicking a row rebuilds the query address. For example, 06:00 becomes fromtime=0600,
        // while totime is always 2359, the end of the day.
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrainResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("臺北", intent.getStringExtra("start_station"));
        assertEquals("高雄", intent.getStringExtra("arrive_station"));
        assertEquals(context.getString(R.string.train_prefix1) + TestSupport.date(0)
                + "&trainclass=all&fromstation=1000&tostation=4400&fromtime=0600&totime=2359", intent.getStringExtra("http_data"));

        // The neutral button leaves the favorite in storage, and the count read directly from
        // storage stays at 1.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(1, TrainSearchTest.storedFavorites());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button deletes it; the list is reloaded afterwards, so the test waits for
        // the empty adapter.
        TestSupport.waitFor(() -> ((ListView) activity.findViewById(R.id.favoritesList)).getAdapter().getCount() == 0);
    }

    @Test
    public void pricedSearchMergesThePricesAndStoresTheRouteOnce() {
        saveThroughTheStar();
        TrainFavoritesActivity favorites = Robolectric.buildActivity(TrainFavoritesActivity.class).setup().get();
        ((ListView) favorites.findViewById(R.id.favoritesList)).performItemClick(null, 0, 0);
        Intent intent = shadowOf(favorites).getNextStartedActivity();
        intent.putExtra("time", "0700"); // another time than the stored one, so the route is not stored yet

        // The favorite check compares against the stored 06:00, so with 0700 the first star press
        // adds the route.
        TrainResultActivity activity = Robolectric.buildActivity(TrainResultActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.train_result_list_view);
        // The adapter is set only when the loader returns, and waiting for it comes before any row
        // is read.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // The view ids do not match their contents here: the train number sits in train_time_view,
        // the times in train_platform_view, the price in train_note_view and the route in
        // train_date_view.
        assertEquals("自強號", text(first, R.id.train_name_view));
        assertEquals("111", text(first, R.id.train_time_view));
        assertEquals("07:00->11:35", text(first, R.id.train_platform_view));
        assertEquals("788", text(first, R.id.train_note_view));
        assertEquals("臺北->高雄", text(first, R.id.train_date_view));
        // a train without delay data counts as punctual
        TrainResultItem unknownDelay = new TrainResultItem();
        ArrayList<TrainResultItem> rows = new ArrayList<>(List.of(unknownDelay));
        assertEquals("準點", text(new TrainListAdapter(context, rows).getView(0, null, list), R.id.train_delay_view));

        // A first press stores the route; a second press finds it and only reports that it is
        // already saved.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_favorite));
        assertEquals("已加入我的最愛", ShadowToast.getTextOfLatestToast());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_favorite));
        assertEquals("已在我的最愛", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The destination code decides whether the server returns journeys: 3470 returns some and 3430
     * returns none. Of the nine station entries, only indices 2, 5 and 8 are filled.
     */
    private static Intent transfers(String to) {
        Intent intent = new Intent();
        intent.putExtra("http_data", "http://localhost:18080/transfer?searchdate=" + TestSupport.date(0)
                + "&fromstation=1000&transtation=3300&tostation=" + to + "&fromtime=0600");
        intent.putExtra("tra_to_tra_data", new String[]{"", "", "臺北", "", "", "臺中", "", "", "斗六"});
        return intent;
    }

    @Test
    public void transferResultsListTheJourneysAndOpenTheirLegs() {
        TrainToTrainResultActivity activity = Robolectric.buildActivity(TrainToTrainResultActivity.class,
                transfers("3470")).setup().get();
        // The title is built from entries 2 and 5, the start and the transfer station.
        assertEquals("臺鐵【臺北】 轉 臺鐵【臺中】", activity.getSupportActionBar().getTitle().toString());
        ListView list = activity.findViewById(R.id.resultList);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("自強號", text(first, R.id.train_name));
        assertEquals("07:00", text(first, R.id.start_time));
        assertEquals("10:15~3:15", text(first, R.id.time_text));

        list.performItemClick(null, 0, 0);
        Intent legs = shadowOf(activity).getNextStartedActivity();
        // The intent from the journey click is passed on unchanged, so the legs screen reads
        // exactly what the transfer screen sent.
        HighTrainSubStationActivity legScreen = Robolectric.buildActivity(HighTrainSubStationActivity.class, legs).setup().get();
        RecyclerView legList = legScreen.findViewById(R.id.route_list);
        // Under Robolectric a RecyclerView creates no rows until it is measured and laid out; a
        // height of 4000 leaves room for both legs.
        legList.measure(0, 0);
        legList.layout(0, 0, 1080, 4000);
        assertEquals(2, legList.getAdapter().getItemCount());
        // The first leg shows its departure time with Taipei, and the last shows its arrival time
        // with the final station, entry 8.
        assertEquals("07:00\n臺北", text(legList.getChildAt(0), R.id.date_view));
        assertEquals("10:15\n斗六", text(legList.getChildAt(1), R.id.time_view));
    }

    @Test
    public void noTransferResultsShowTheEmptyView() {
        TrainToTrainResultActivity activity = Robolectric.buildActivity(TrainToTrainResultActivity.class,
                transfers("3430")).setup().get();
        // With no journeys the empty view becomes visible and no adapter is ever set on the list.
        TestSupport.waitFor(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertTrue(((ListView) activity.findViewById(R.id.resultList)).getAdapter() == null);
    }
}
