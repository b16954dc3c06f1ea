/*
 * Drives three screens through start-up and three focus changes, then counts the AdView children
 * in each screen's ad container. With ads on, exactly one banner must appear despite the second
 * gain of focus. With AdPreferences.adsRemoved set, none may appear. The flag is a static shared
 * by the whole JVM, so each test resets it afterwards.
 */
package yz.traffic.com.traffictrain;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.google.android.gms.ads.AdView;

import config.AdPreferences;
import yz.traffic.com.traffictrain.activitys.TrainNewResultActivity;
import yz.traffic.com.traffictrain.activitys.TrainNoActivity;
import yz.traffic.com.traffictrain.activitys.TransferSettingsActivity;

/** A banner joins the ad container on the first focus, and none once ads are removed. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Before
    public void setUp() {
        // The result screen loads its trains from the local RailwayServer, so the server must be
        // up before any screen starts.
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Without this reset the static flag would leave ads off for every later test in the same
        // JVM.
        AdPreferences.adsRemoved = false;
    }

    private static <T extends Activity> int bannersAfterTwoFocuses(ActivityController<T> controller, int containerId,
                                                                   boolean adsRemoved) {
        controller.create().start().resume();
        // The flag is set after resume and before the first focus, so what counts is its value
        // when focus arrives, not at create.
        AdPreferences.adsRemoved = adsRemoved;
        // Focus goes true, false, true; one banner after this sequence shows that the second gain
        // of focus adds nothing.
        controller.visible().windowFocusChanged(true).windowFocusChanged(false).windowFocusChanged(true);
        ViewGroup container = controller.get().findViewById(containerId);
        int banners = 0;
        // Only AdView children are counted, so other views the container holds do not change the
        // result.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof AdView) {
                banners++;
            }
        }
        return banners;
    }

    private static ActivityController<TrainNewResultActivity> results() {
        // Taipei to Kaohsiung from 06:00, the same search TrainSearchTest builds for its own
        // tests.
        return Robolectric.buildActivity(TrainNewResultActivity.class,
                TrainSearchTest.search("臺北", "1000", "高雄", "4400", "06:00"));
    }

    @Test
    public void aBannerIsAddedOnceOnTheFirstFocus() {
        assertEquals(1, bannersAfterTwoFocuses(results(), R.id.ad_container, false));
        assertEquals(1, bannersAfterTwoFocuses(Robolectric.buildActivity(TrainNoActivity.class, new Intent()
                .putExtra("date", TestSupport.date(0)).putExtra("train_no", "111")), R.id.container, false));
        // Each screen keeps its banner in a different container id, which the caller passes in.
        assertEquals(1, bannersAfterTwoFocuses(Robolectric.buildActivity(TransferSettingsActivity.class), R.id.adView, false));
    }

    @Test
    public void noBannerOnceAdsAreRemoved() {
        assertEquals(0, bannersAfterTwoFocuses(results(), R.id.ad_container, true));
        assertEquals(0, bannersAfterTwoFocuses(Robolectric.buildActivity(TransferSettingsActivity.class), R.id.adView, true));
    }
}
