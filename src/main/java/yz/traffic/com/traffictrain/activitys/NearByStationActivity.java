/*
 * Lists the departures of one station on the date taken from the intent extras. The
 * "start_station" extra is split into a code and a name. The name titles the action bar, and the
 * code goes with the date to an ApiDataLoader. The loader's callback fills the list or shows the
 * empty text, then hides the progress view.
 */
package yz.traffic.com.traffictrain.activitys;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.remote.ApiDataLoader;
import app.train.adapter.TrainListAdapter2;
import yz.traffic.com.traffictrain.R;
import yz.traffic.com.traffictrain.storages.TransferTrainInfo;

/**
 * Departures of one station on a date; the "start_station" extra is "code-name".
 */
public class NearByStationActivity extends AppCompatActivity {
    private ArrayList<TransferTrainInfo> departures = new ArrayList<>();
    private ApiDataLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_station);
        String date = getIntent().getExtras().getString("date");
        // The limit of 2 splits only at the first hyphen, so "12-A-B" gives code "12" and name
        // "A-B". The extra must contain a hyphen, since the title reads station[1].
        String[] station = getIntent().getExtras().getString("start_station").split("-", 2);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xFF1E90FF));
            getSupportActionBar().setTitle(station[1]);
        }
        ListView listView = findViewById(R.id.departure_list);
        View emptyText = findViewById(R.id.empty_text);
        View progress = findViewById(R.id.progress);

        loader = new ApiDataLoader();
        loader.load(this, (success, data) -> {
            // A failure, a null result and an empty result all show the empty text.
            if (success && data != null && data.size() > 0) {
                departures.addAll(data);
                listView.setAdapter(new TrainListAdapter2(this, departures));
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }
            progress.setVisibility(View.GONE);
        }, date, station[0]);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loader.stopThreads();
    }
}
