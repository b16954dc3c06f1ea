/*
 * Starts TrainActivity through the full activity lifecycle and collects the text of every visible
 * TextView in its window. It then checks the action bar title, the form labels, today's date, the
 * settings menu item and which start-up dialog appears. Dialog answers persist between start()
 * calls within one test, so each later start sees what the earlier ones chose. ShadowDialog.reset
 * runs between starts, so getLatestDialog reports only the newest start's dialog, or null when
 * none was shown.
 */
package yz.traffic.com.traffictrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.dialog.EvaluateDialog;
import app.dialog.UpgradeDialog;
import yz.traffic.com.traffictrain.activitys.TrainActivity;
import yz.traffic.com.traffictrain.storages.SharePreferencesManager;

/**
 * Starts the app as its launcher does, against the stand-in server, and prints what the main
 * screen shows: the README's start command runs this test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /**
     * Walks the view tree depth first, parent before children. A TextView is kept only if it is
     * itself VISIBLE, and the children of a hidden ViewGroup are still walked. Buttons count,
     * since they are TextViews.
     */
    static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static TrainActivity start() {
        // setup() runs create, start, postCreate, resume and visible in turn, so the screen and
        // its start-up dialog are fully shown when this returns.
        return Robolectric.buildActivity(TrainActivity.class).setup().get();
    }

    @Test
    public void launcherShowsTheSearchFormAndTheUpgradeNotice() {
        TrainActivity activity = start();
        List<String> shown = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), shown);
        System.out.println("TrainActivity \"" + activity.getSupportActionBar().getTitle() + "\" shows: " + shown);
        assertEquals("火車時刻", activity.getSupportActionBar().getTitle().toString());
        // TestSupport.date(0) is today's date written as the form writes it, so this line also
        // checks that the form starts on today.
        assertTrue(shown.containsAll(List.of("出發", "抵達", TestSupport.date(0), "查詢", "車次查詢")));
        RoboMenu menu = new RoboMenu(activity);
        // The menu is filled by hand into a RoboMenu; the settings entry is looked up by item id
        // 1.
        activity.onCreateOptionsMenu(menu);
        assertEquals("設定", menu.findItem(1).getTitle().toString());
        // a first start finds no stored version, so the upgrade notice comes first
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
    }

    @Test
    public void answeredPromptsAreNotShownAgain() {
        start();
        // A first start shows the upgrade notice, and answering it with later closes it.
        Dialog upgrade = ShadowDialog.getLatestDialog();
        upgrade.findViewById(R.id.upgrade_later_button).performClick();
        assertFalse(upgrade.isShowing());

        ShadowDialog.reset();
        start();
        // Once the upgrade notice has been answered, the next start shows the rating prompt in its
        // place.
        Dialog evaluate = ShadowDialog.getLatestDialog();
        assertTrue(evaluate instanceof EvaluateDialog);
        // later asks again on the next start; never does not
        evaluate.findViewById(R.id.later_button).performClick();
        ShadowDialog.reset();
        start();
        ShadowDialog.getLatestDialog().findViewById(R.id.never_button).performClick();
        ShadowDialog.reset();
        start();
        // After never on the rating prompt, a start shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void updateAndRateOpenTheStoreAndAreStored() {
        TrainActivity activity = start();
        ShadowDialog.getLatestDialog().findViewById(R.id.update_button).performClick();
        // The update button opens an https address and stores the upgrade info; the stored version
        // code of 1 is what keeps the notice from showing again.
        assertEquals("https", shadowOf(activity.getApplication()).getNextStartedActivity().getData().getScheme());
        assertEquals(1, new SharePreferencesManager().loadUpgradeInfo(activity).getCurrentVersionCode());

        ShadowDialog.reset();
        activity = start();
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_button).performClick();
        // The rate button opens a market: address, and after it the next start shows no dialog.
        assertEquals("market", shadowOf(activity.getApplication()).getNextStartedActivity().getData().getScheme());
        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
