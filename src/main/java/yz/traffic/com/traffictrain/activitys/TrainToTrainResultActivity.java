/*
 * Shows the results of a rail-to-rail transfer query. onCreate reads a download URL and a string
 * array from the launching Intent's extras, titles the action bar from elements 2, 5 and 8 of that
 * array, wires up the list, then calls loadTrainResults. That method fetches the URL with OkHttp,
 * passes the HTML body to TrainHtmlParser.parseTransferResults, and stores the parsed list in the
 * static trainResults field, which both the adapter and the item-click handler read. Tapping a row
 * sends that element to HighTrainSubStationActivity. A banner ad is requested once, on the first
 * window focus.
 */
package yz.traffic.com.traffictrain.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.train.adapter.HighSpeedTrainListAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import app.parser.TrainHtmlParser;

import config.DebugConfig;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import yz.traffic.com.traffictrain.R;

@Deprecated
public class TrainToTrainResultActivity extends AppCompatActivity
{
    private Context appContext;
    private HighSpeedTrainListAdapter adapter;
    private ActionBar actionBar;
    private String logTag = "TrainToTrainResultActivity";
    private View progressView;
    private String downloadUrl;
    private TextView emptyView;
    private ListView resultList;
    private AdView adView;
    /**
     * Static, so the list is shared by every instance and outlives this one. Each successful parse
     * replaces it entirely, and the click handler indexes it by list position, so it must hold the
     * same list the current adapter was built from.
     */
    public static ArrayList trainResults = new ArrayList();
    private OkHttpClient httpClient = new OkHttpClient();
    private String fallbackTag = logTag;
    //2->startStation,5->transferStation,8->destination
    private String[] transferQuery;
    /**
     * Guards onWindowFocusChanged so the ad is looked up and requested only on the first gain of
     * focus, not on each return to this window.
     */
    private boolean adLoaded = false;

    /**
     * transferStation and destination go straight to the parser. Outcomes: a 200 with at least one
     * parsed row fills the list; a 200 with no rows shows emptyView; a failed call or any other
     * status shows a network-failure toast. The progress view is hidden in each case.
     */
    private void loadTrainResults(String downloadUrlParam, final String transferStation, String destination)
    {
        // When called from onCreate this runs inline, because runOnUiThread executes at once if
        // already on the main thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                showProgress(true);
            }
        });
        Request request = new Request.Builder().url(downloadUrlParam).build();
        // enqueue returns immediately and the callback runs on an OkHttp worker thread, which is
        // why each view update below is wrapped in runOnUiThread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showProgress(false);
                        Toast.makeText(appContext, getString(R.string.G_networkFailed), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // Only a 200 counts as success; any other code, for example 404 or 500, takes the
                // toast branch below.
                if(response.code() == 200){
                    //get result from html tag
                    trainResults = TrainHtmlParser.parseTransferResults(response.body().string(), transferStation, destination);
                    if(trainResults.size() != 0){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run(){
                                // A new adapter is created on each successful load, since adapter
                                // stays null until the first one.
                                adapter = new HighSpeedTrainListAdapter(TrainToTrainResultActivity.this, trainResults);
                                resultList.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                showProgress(false);
                            }
                        });


                    }else{
                        // 無網路 or 查不到該班車次
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showProgress(false);
                                // emptyView becomes visible only after a 200 whose parse produced
                                // no rows; a failed request shows a toast instead.
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }else{
                    // 無網路 or 查不到該班車次
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showProgress(false);
                            Toast.makeText(appContext, getString(R.string.G_networkFailed), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

        });

    }

    //進度條呈現
    private void showProgress(final boolean show)
    {
        // GONE rather than INVISIBLE, so the hidden bar releases its layout space. This touches a
        // view, so it must run on the main thread, as every call in this class does.
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.highspeedrail_result);
        appContext = this.getApplication();
        progressView = findViewById(R.id.progress);

        // Both extras are required. getExtras() returns null when the Intent carries none, and the
        // array needs at least nine elements because indexes 2, 5 and 8 are read below.
        downloadUrl = this.getIntent().getExtras().getString("http_data");
        transferQuery = this.getIntent().getExtras().getStringArray("tra_to_tra_data");
        if(DebugConfig.enabled){
            Log.d(logTag, "download  " + downloadUrl);
        }
        actionBar = this.getSupportActionBar();
        if(actionBar != null){
            actionBar.setBackgroundDrawable(new ColorDrawable(0xFF1E90FF));
            actionBar.setTitle("臺鐵【" +transferQuery[2] +"】" + " 轉 " +"臺鐵【" +transferQuery[5] +"】");
            actionBar.setSubtitle("目的地:" + transferQuery[8]);
        }

        resultList = findViewById(R.id.resultList);
        resultList.setTextFilterEnabled(true);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Ignores taps while the static list is null or empty. Otherwise position indexes
                // trainResults, the same list handed to the adapter.
                if(trainResults != null && trainResults.size() != 0){
                    Intent intent = new Intent();
                    Bundle itemClick = new Bundle();
                    itemClick.putString("Transfer_type", "TrainToTrainResultActivity");
                    // The element must implement Serializable, or this cast throws
                    // ClassCastException.
                    itemClick.putSerializable("TrainToTrainInfomation", (Serializable) trainResults.get(position));
                    intent.putExtras(itemClick);
                    intent.setClass(TrainToTrainResultActivity.this, HighTrainSubStationActivity.class);
                    startActivity(intent);
                }


            }
        });
        emptyView = findViewById(R.id.empty);

        // Called last, after progressView, resultList and emptyView are all found, because the
        // load and its callbacks touch all three.
        loadTrainResults(downloadUrl,transferQuery[5],transferQuery[8] );

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // 處理按下回上一頁事件
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Ends this activity on the back key. The event is still passed to super.onKeyDown,
            // and its result is returned.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    //處理Menu事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The ad view is looked up and loaded lazily on first focus. After that, adLoaded makes
        // later focus changes, such as returning from the detail screen, do nothing.
        if(hasFocus && !adLoaded){
            adView = findViewById(R.id.adView);

            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);
            adLoaded = true;
        }
    }

}
