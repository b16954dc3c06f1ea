package yz.traffic.com.traffictrain;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import yz.traffic.com.traffictrain.activitys.TrainActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherShowsItsTitle() {
        TrainActivity activity = Robolectric.buildActivity(TrainActivity.class).setup().get();
        assertEquals("火車時刻", activity.getSupportActionBar().getTitle().toString());
    }
}
