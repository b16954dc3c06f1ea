/*
 * Shows the timetable for one train on one date, both read from the launching intent's "date" and
 * "train_no" extras. onCreate binds the views, shows the loading view and starts a FileDataLoader.
 * The loader's callback either fills the RecyclerView through TrainTimeAdapter or reveals the
 * empty text. The loader's threads are stopped on back press and in onDestroy. A banner ad is
 * attached to the bottom container the first time the window gains focus, unless AdPreferences
 * reports ads removed. On API level 35 and above, a window-insets listener sizes the top bar and
 * the container.
 */
package yz.traffic.com.traffictrain.activitys;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.remote.FileDataLoader;
import app.train.adapter.TrainTimeAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.appbar.AppBarLayout;

import config.AdPreferences;
import config.DebugConfig;

import java.util.Arrays;
import java.util.List;

import yz.traffic.com.traffictrain.R;

public class TrainNoActivity extends AppCompatActivity {
    private String logTag = TrainNoActivity.class.getName();
    private TextView trainNoText = null;
    private TextView dateText = null;
    private ConstraintLayout contentLayout = null;
    private ActionBar actionBar=null;
    private RecyclerView recyclerView;
    private TrainTimeAdapter adapter;
    private LinearLayout contentLayoutContainer=null;
    private String date = "";
    private AppBarLayout appBarLayout=null;
    private String trainNo="";
    private TextView emptyText=null;
    private View loadingView;
    private FileDataLoader queryLoader;
    private AdView adView;
    /**
     * Set after the first focus gain, whether or not an ad was created, so the ad setup in
     * onWindowFocusChanged runs at most once per activity instance.
     */
    private boolean adRequested = false;
    /**
     * Converts the banner width from pixels to density-independent units, which the adaptive
     * banner API takes. For example, a 1080-pixel width at density 2.75 gives (int) 392.7 = 392
     * dp. The SDK then picks the height for the current orientation.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidth = adView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidth == 0) {
            adWidth = outMetrics.widthPixels;
        }
        int adWidthInt = (int) (adWidth/density) ;
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidthInt);
    }
    /**
     * Requires adView to be created already; the size must be set before loadAd, and it is fixed
     * at that point.
     */
    private void loadAd() {
        AdSize adSize = getAdSize();

        // Set the ad size before requesting the ad.
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
    /**
     * GONE rather than INVISIBLE, so the hidden view also gives up its layout space.
     */
    private void setLoadingVisible(boolean visible) {
        if (loadingView != null) {
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
    /**
     * Called with true only when the loader reports failure or an empty result, and with false
     * when entries arrive.
     */
    private void setEmptyVisible(boolean visible) {
        if (loadingView != null) {
            emptyText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
    private void setContentVisible(boolean visible) {
        contentLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Below API level 35 nothing here runs, and the app bar keeps whatever visibility the layout
     * gives it.
     */
    private void setupEdgeToEdge() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            appBarLayout=findViewById(R.id.app_bar_layout);
            appBarLayout.setVisibility(View.VISIBLE);
            // 根据窗口边衬区调整标题栏和广告容器
            ViewCompat.setOnApplyWindowInsetsListener(appBarLayout, (v, insets) -> {
                Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                Insets navigationBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) appBarLayout.getLayoutParams();
                // 标题栏高度取顶部边衬区
                params.height = statusBarInsets.top;
                appBarLayout.setLayoutParams(params);
                // 广告容器底部留出边衬区空间
                if(contentLayoutContainer!=null)
                {
                    ViewGroup.MarginLayoutParams  param   =  (ViewGroup.MarginLayoutParams)  contentLayoutContainer.getLayoutParams();
                    param.bottomMargin=navigationBarInsets.bottom;

                    contentLayoutContainer.setLayoutParams(param);
                }

                // Bottom padding is zero because the bottom inset is applied as the container's
                // margin instead.
                v.setPadding(systemBarsInsets.left, systemBarsInsets.top, systemBarsInsets.right, 0);

                // The insets are returned unconsumed, so other views in the hierarchy can still
                // receive them.
                return insets;
            });

        }
    }

    @Override
    public void onBackPressed() {
        // Stopping the loader first keeps its callback from touching views of an activity that is
        // going away.
        if(queryLoader!=null) {
            queryLoader.stopThreads();
            queryLoader=null;
        }
        Intent intent = new Intent();
        this.setResult(RESULT_OK, intent);
        super.onBackPressed();
        this.finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdPreferences.initialize(this);

        setContentView(R.layout.activity_trainno);
        contentLayoutContainer = findViewById(R.id.container);
        // getExtras() must be non-null, so this activity has to be started with extras; missing
        // keys fall back to an empty string.
        date = getIntent().getExtras().getString("date", "");
        trainNo = getIntent().getExtras().getString("train_no", "");
        contentLayout = findViewById(R.id.activity_train_no);
        emptyText = findViewById(R.id.id_train_query_empty);
        dateText = findViewById(R.id.id_train_query_date);
        trainNoText = findViewById(R.id.id_train_query_train_no);
        dateText.setText(getString(R.string.string_base_date) + "\t" + date);
        trainNoText.setText(getString(R.string.string_base_train_no) + "\t" + trainNo);
        loadingView = findViewById(R.id.id_train_query_loading);
        recyclerView = findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (DebugConfig.enabled) {
            Log.d(logTag, "jdoe mDate  " + date + " mTrainNo " + trainNo);
        }
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(AppCompatResources.getDrawable(this, R.color.primary_dark));
        }
        setupEdgeToEdge();
        // Loading is shown and content hidden until the loader callback decides which of content
        // or empty text to reveal.
        setLoadingVisible(true);
        setContentVisible(false);
       queryLoader= new FileDataLoader();
       queryLoader.load(this, new FileDataLoader.FileLoadCallback() {
           @Override
           public void onResult(boolean success, List entries) {
               // A successful but empty or null result is treated the same as a failure. The
               // loading view is hidden in both branches.
               if (success&&entries!=null&&entries.size()>0) {
                   // The raw List from the loader is handed straight to the adapter, which is
                   // rebuilt on each callback.
                   adapter = new TrainTimeAdapter(TrainNoActivity.this, entries);
                   recyclerView.setAdapter(adapter);
                   adapter.notifyDataSetChanged();
                   setEmptyVisible(false);
                   setContentVisible(true);
               }else {
                   setEmptyVisible(true);
               }
               setLoadingVisible(false);
           }
       },date,trainNo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also covers exits that do not pass through onBackPressed, such as finish() from
        // elsewhere or a configuration change.
        if(queryLoader!=null) {
            queryLoader.stopThreads();
            queryLoader=null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Ad setup waits for the first focus gain rather than running in onCreate; later focus
        // changes skip it through adRequested.
        if (hasFocus&&!adRequested) {
            boolean adRemoved = AdPreferences.adsRemoved;
            if (adRemoved) {
                Log.d(logTag , "It's buy the remove ad production" );
            } else {
                // The completion listener is empty, and the ad request below is issued without
                // waiting for initialization to finish.
                MobileAds.initialize(this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });
                // Registers one device ID as a test device, so requests from that device receive
                // test ads.
                RequestConfiguration configuration =
                        new RequestConfiguration.Builder()
                                .setTestDeviceIds(Arrays.asList("B3EEABB8EE11C2BE770B684D95219ECB"))
                                .build();
                MobileAds.setRequestConfiguration(configuration);

                // The AdView is added and loaded in the same step, before any layout pass. Its
                // width is therefore 0, and getAdSize falls back to the full screen width.
                if(contentLayoutContainer!=null) {
                    adView = new AdView(this);
                    adView.setAdUnitId(getString(R.string.ad_unit_id_02));
                    contentLayoutContainer.addView(adView);
                    loadAd();
                }

            }
            adRequested = true;
        }
    }

}
