/*
 * Opens TrainNoActivity with a date and train number and checks its stop list. Stops up to the
 * train's first reported status are grey; an unknown train shows the empty text instead. It also
 * checks the train-number dialog on the launcher, and where a result row leads: the train's web
 * page by default, or the stop times on a large screen.
 */
package yz.traffic.com.traffictrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.dialog.TrainQueryDialog;
import app.train.adapter.TrainTimeAdapter;
import yz.traffic.com.traffictrain.activitys.EachStationActivity;
import yz.traffic.com.traffictrain.activitys.TrainActivity;
import yz.traffic.com.traffictrain.activitys.TrainNewResultActivity;
import yz.traffic.com.traffictrain.activitys.TrainNoActivity;
import yz.traffic.com.traffictrain.storages.StationInfo;

/** The stop times of one train, the train-number dialog and a train's web page. */
@RunWith(RobolectricTestRunner.class)
public class TrainNoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /**
     * Builds the screen from the same two extras that the number dialog sends, date and train_no.
     */
    static TrainNoActivity stopTimes(String date, String train) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainNoActivity.class);
        intent.putExtra("date", date);
        intent.putExtra("train_no", train);
        return Robolectric.buildActivity(TrainNoActivity.class, intent).setup().get();
    }

    @Test
    public void stopsBeforeTheTrainsPositionAreGrey() {
        // Yesterday's run of train 111 has reported statuses, so its earlier stops can be shown as
        // passed.
        TrainNoActivity activity = stopTimes(TestSupport.date(-1), "111");
        RecyclerView list = activity.findViewById(R.id.list_view);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(10, list.getAdapter().getItemCount());
        // Rows exist only after measure and layout; a height of 6000 is enough for all ten stops.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 6000);
        int grey = context.getColor(R.color.text_gray_150);
        TextView firstNote = list.getChildAt(0).findViewById(R.id.train_time_note);
        assertEquals("臺北", ((TextView) list.getChildAt(0).findViewById(R.id.station_title)).getText().toString());
        // A passed stop is grey and its note reads as passed, while the last stop keeps the normal
        // colour.
        assertEquals(grey, firstNote.getCurrentTextColor());
        assertEquals("\t\t已過站", firstNote.getText().toString());
        TextView lastNote = list.getChildAt(9).findViewById(R.id.train_time_note);
        assertTrue(lastNote.getCurrentTextColor() != grey);
        // With stops loaded, the content view stays visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_train_no).getVisibility());
    }

    @Test
    public void onlyStopsBeforeTheFirstStatusAreGrey() {
        List<StationInfo> stops = new ArrayList<>();
        // An empty status comes before the first real one, so only the first row is grey. The
        // second row shows its own status text.
        for (String status : new String[]{"", "晚5分", "準點"}) {
            StationInfo stop = new StationInfo();
            stop.setStation("臺北");
            stop.setStatus(status);
            stops.add(stop);
        }
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new TrainTimeAdapter(context, stops));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        int grey = context.getColor(R.color.text_gray_150);
        assertEquals(grey, ((TextView) list.getChildAt(0).findViewById(R.id.train_time_note)).getCurrentTextColor());
        assertEquals("晚5分", ((TextView) list.getChildAt(1).findViewById(R.id.train_time_note)).getText().toString());
    }

    @Test
    public void anUnknownTrainShowsTheEmptyText() {
        // For an unknown train the empty text appears and the content view is set to GONE.
        TrainNoActivity activity = stopTimes(TestSupport.date(0), "9999");
        TestSupport.waitFor(() -> activity.findViewById(R.id.id_train_query_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.activity_train_no).getVisibility());
    }

    @Test
    public void theNumberDialogNeedsANumberAndOpensTheStopTimes() {
        TrainActivity launcher = AppStartTest.start();
        // The start-up upgrade dialog is cleared, so the latest dialog is the one the button
        // opens.
        ShadowDialog.reset();
        launcher.findViewById(R.id.train_no_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TrainQueryDialog);
        // With no number entered the search shows a toast and the dialog stays open, and no screen
        // is started.
        dialog.findViewById(R.id.searchButton).performClick();
        assertEquals("請輸入車次", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(launcher).getNextStartedActivity());

        ((EditText) dialog.findViewById(R.id.trainNoInput)).setText("111");
        dialog.findViewById(R.id.searchButton).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(TrainNoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("111", intent.getStringExtra("train_no"));
        // The dialog sends today's date along with the number it was given.
        assertEquals(TestSupport.date(0), intent.getStringExtra("date"));
    }

    @Test
    public void onASmallScreenAResultRowOpensTheTrainsWebPage() {
        TrainNewResultActivity results = Robolectric.buildActivity(TrainNewResultActivity.class,
                TrainSearchTest.search("臺北", "1000", "高雄", "4400", "06:00")).setup().get();
        // loadedList waits for the rows. On the default screen size, a click on row 0 opens a page
        // address built from train_url, today's date and traincode=111.
        RecyclerView list = TrainSearchTest.loadedList(results);
        TrainSearchTest.row(list, 0).performClick();
        Intent intent = shadowOf(results).getNextStartedActivity();
        String url = context.getString(R.string.train_url) + TestSupport.date(0) + "&traincode=111";
        assertEquals(url, intent.getStringExtra("web_http"));

        EachStationActivity page = Robolectric.buildActivity(EachStationActivity.class, intent).setup().get();
        // EachStationActivity loads exactly the address passed in its web_http extra.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "large")
    public void onALargeScreenAResultRowOpensTheStopTimes() {
        TrainNewResultActivity results = Robolectric.buildActivity(TrainNewResultActivity.class,
                TrainSearchTest.search("臺北", "1000", "高雄", "4400", "06:00")).setup().get();
        RecyclerView list = TrainSearchTest.loadedList(results);
        TrainSearchTest.row(list, 1).performClick();
        Intent intent = shadowOf(results).getNextStartedActivity();
        assertEquals(TrainNoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("511", intent.getStringExtra("train_no"));
    }
}
