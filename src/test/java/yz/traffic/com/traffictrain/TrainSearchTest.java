package yz.traffic.com.traffictrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import yz.traffic.com.traffictrain.activitys.TrainNewResultActivity;

@RunWith(RobolectricTestRunner.class)
public class TrainSearchTest {
    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    static Intent search(String from, String fromCode, String to, String toCode, String time) {
        Intent intent = new Intent();
        intent.putExtra("date", TestSupport.date(0));
        intent.putExtra("start_station", from);
        intent.putExtra("arrive_station", to);
        intent.putExtra("from_station_code", fromCode);
        intent.putExtra("to_station_code", toCode);
        intent.putExtra("type", "all");
        intent.putExtra("time", time);
        return intent;
    }

    @Test
    public void listsTheTrainsBetweenTwoStations() {
        TrainNewResultActivity activity = Robolectric.buildActivity(TrainNewResultActivity.class,
                search("臺北", "1000", "高雄", "4400", "06:00")).setup().get();
        RecyclerView list = activity.findViewById(R.id.train_result_list);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        assertEquals(4, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("\t111", ((TextView) row.findViewById(R.id.train_subtitle)).getText().toString());
        assertEquals("自強號", ((TextView) row.findViewById(R.id.train_title)).getText().toString());
        assertEquals("07:00", ((TextView) row.findViewById(R.id.date_view)).getText().toString());
        assertEquals("788", ((TextView) row.findViewById(R.id.plate_number_view)).getText().toString());
    }
}
