/*
 * Shows the conventional to high-speed rail routes found for the stations, date and time in the
 * intent extras. It follows the same flow as HighTrainToTrainResultActivity, but uses a ListLoader
 * and a TrainNumberAdapter. The loader callback fills the RecyclerView or shows the empty text,
 * then hides the progress view. A tap sends the chosen route as "train_route" to
 * HighTrainSubStationActivity, and onDestroy releases the loader.
 */
package yz.traffic.com.traffictrain.activitys;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.remote.ListLoader;
import app.train.adapter.TrainNumberAdapter;
import yz.traffic.com.traffictrain.R;

/**
 * Conventional to high-speed rail routes between the stations TrainStationToHightTrainActivity
 * passes; a tap shows the legs of one route.
 */
public class TrainToHighTrainResultActivity extends AppCompatActivity {
    /**
     * Handed to the adapter itself, so the click listener finds a row's route by the same
     * position.
     */
    private List routes = new ArrayList();
    private ListLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_result);
        Bundle extras = getIntent().getExtras();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xFF1E90FF));
            getSupportActionBar().setTitle("【" + extras.getString("start_station") + "】→【"
                    + extras.getString("arrive_station") + "】");
        }
        RecyclerView list = findViewById(R.id.route_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        View emptyText = findViewById(R.id.empty_text);
        View progress = findViewById(R.id.progress);

        loader = new ListLoader();
        loader.load(this, (success, data) -> {
            // A failure, a null result and an empty result all show the empty text.
            if (success && data != null && data.size() > 0) {
                routes.addAll(data);
                TrainNumberAdapter adapter = new TrainNumberAdapter(this, routes);
                adapter.setOnItemClickListener((view, position) -> {
                    Intent intent = new Intent(this, HighTrainSubStationActivity.class);
                    // Each element must be Serializable for this cast, as the route travels inside
                    // the intent.
                    intent.putExtra("train_route", (Serializable) routes.get(position));
                    startActivity(intent);
                });
                list.setAdapter(adapter);
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }
            progress.setVisibility(View.GONE);
        }, extras.getString("http_data"), extras.getString("from_station_code"), extras.getString("to_station_code"),
                extras.getString("date"), HighTrainToTrainResultActivity.SEARCH_BY_DEPARTURE, extras.getString("time"),
                HighTrainToTrainResultActivity.TRANSFER_MINUTES);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loader was created in onCreate, so it is always set here.
        loader.release();
    }
}
