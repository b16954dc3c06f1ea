package yz.traffic.com.traffictrain.activitys;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.train.adapter.HighTrainSubListAdapter;
import app.train.adapter.TrainInfo;
import yz.traffic.com.traffictrain.R;
import yz.traffic.com.traffictrain.storages.TrainRoute;
import yz.traffic.com.traffictrain.storages.TrainStop;

/**
 * The legs of one route: the stops of a TrainRoute, or the legs of a transfer result from
 * TrainToTrainResultActivity.
 */
public class HighTrainSubStationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_result);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xFF1E90FF));
        }
        Bundle extras = getIntent().getExtras();
        List stops;
        // Only this exact value selects the transfer path. Any other or absent Transfer_type
        // expects a TrainRoute under "train_route".
        if ("TrainToTrainResultActivity".equals(extras.getString("Transfer_type"))) {
            stops = legsOf((TrainInfo) extras.getSerializable("TrainToTrainInfomation"));
        } else {
            stops = ((TrainRoute) extras.getSerializable("train_route")).getStops();
        }
        RecyclerView list = findViewById(R.id.route_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new HighTrainSubListAdapter(this, stops));
        findViewById(R.id.progress).setVisibility(View.GONE);
    }

    /**
     * One stop per leg: the leg's train type, "board-station depart-time", "alight-station
     * arrive-time" and its price, from the leg's "board alight" stop names and "depart arrive"
     * stop times.
     */
    private List legsOf(TrainInfo info) {
        List legs = new ArrayList();
        // The stop time, seat type and price arrays must have at least as many entries as the stop
        // names array.
        for (int i = 0; i < info.getStopNames().length; i++) {
            // Each entry must split into two parts on a space. A station name containing a space
            // would shift the fields. For example, "A B" with "08:00 09:30" gives "A 08:00" and "B
            // 09:30".
            String[] names = info.getStopNames()[i].split(" ");
            String[] times = info.getStopTimes()[i].split(" ");
            TrainStop leg = new TrainStop();
            // TrainStop's setters serve as display slots here. station holds the seat type, arrive
            // time the boarding part, start time the alighting part, and on time the price.
            leg.setStation(info.getSeatTypes()[i]);
            leg.setArriveTime(names[0] + " " + times[0]);
            leg.setStartTime(names[1] + " " + times[1]);
            leg.setOnTime(info.getPrices()[i]);
            legs.add(leg);
        }
        return legs;
    }
}
