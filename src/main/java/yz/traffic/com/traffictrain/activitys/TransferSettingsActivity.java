/*
 * Hosts the settings screen. onCreate loads AdPreferences, inflates the layout and adds a
 * TrainSettingsFragment only on a fresh start. It then sets up the action bar and, from API 35
 * (VANILLA_ICE_CREAM) on, handles system-bar insets. Ads wait for the first window focus: unless
 * AdPreferences.adsRemoved is set, the Mobile Ads SDK is initialized and an AdView is created,
 * added to adContainer, sized and loaded. adContainer is shared by the insets listener, which sets
 * its bottom margin, and the ad code, which fills it.
 */
package yz.traffic.com.traffictrain.activitys;

import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.train.settings.TrainSettingsFragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.appbar.AppBarLayout;

import config.AdPreferences;

import java.util.Arrays;
import java.util.List;

import yz.traffic.com.traffictrain.R;

public class TransferSettingsActivity extends AppCompatActivity {
    // Component declare
    private ActionBar actionBar;
    private AdView adView;
    private LinearLayout adContainer;
    private final String logTag = TransferSettingsActivity.class.getName();
    private AppBarLayout appBarLayout;
    /**
     * Set after the first focused pass whether or not ads were removed, so neither the SDK setup
     * nor the banner request repeats.
     */
    private boolean adLoaded = false;

    /**
     * Also looks up adContainer, so it must run before the insets listener and the first focus
     * change, which both read it. If the layout has no R.id.adView, the field stays null and both
     * skip their ad work.
     */
    private void initToolbar() {
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(AppCompatResources.getDrawable(this, R.color.colorPrimary));
            actionBar.setTitle(getString(R.string.T_opts));
        }
        adContainer = findViewById(R.id.adView);
    }

    /**
     * On older API levels nothing is registered, and the app bar container keeps whatever
     * visibility the layout gives it.
     */
    private void setupInsets() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {

            appBarLayout = this.findViewById(R.id.toolbar_container);
            appBarLayout.setVisibility(View.VISIBLE);

            ViewCompat.setOnApplyWindowInsetsListener(appBarLayout, (v, windowInsets) -> {
                Insets barsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets topInsets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
                Insets bottomInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());

                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) appBarLayout.getLayoutParams();
                // Height rather than padding is set, so the container is exactly as tall as the
                // status bar; for example, a 24dp bar at density 3 gives 72px.
                mlp.height = topInsets.top;
                appBarLayout.setLayoutParams(mlp);

                if (adContainer != null) {
                    ViewGroup.MarginLayoutParams adMLP = (ViewGroup.MarginLayoutParams) adContainer.getLayoutParams();
                    // Lifts the ad container above the navigation bar by that bar's bottom inset.
                    adMLP.bottomMargin = bottomInsets.bottom;
                    adContainer.setLayoutParams(adMLP);
                }

                // v is appBarLayout itself. It is padded by the side and top system-bar insets,
                // with the bottom left at 0.
                v.setPadding(barsInsets.left, barsInsets.top, barsInsets.right, 0);
                // Returned unconsumed, so child views and other listeners still receive the
                // insets.
                return windowInsets;
            });
        }
    }

    /**
     * The adaptive-size API expects a width in dp, so the pixel width is divided by density.
     * Before layout, getWidth() is 0 and the full screen width is used instead; for example,
     * 1080px at density 2.75 gives (int)392.7 = 392dp.
     */
    private AdSize computeAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adView.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        // The SDK picks the banner height for this width in the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Requires adView to be set, since computeAdSize reads its width. The size is set before
     * loadAd.
     */
    private void loadBanner() {
        AdSize adSize = computeAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdPreferences.initialize(this);
        setContentView(R.layout.transfer_settings_activity);
        // On recreation, such as after a rotation, the fragment manager restores the existing
        // fragment, so adding another here would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.transfer_settings_container, new TrainSettingsFragment())
                    .commit();
        }

        // initToolbar comes first so that adContainer is already found when the insets listener
        // first runs.
        initToolbar();
        setupInsets();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !adLoaded) {
            if (!AdPreferences.adsRemoved) {
                // Initialization is not awaited: the listener is empty, and the banner is
                // requested straight after.
                MobileAds.initialize(this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });

                List<String> testDeviceIds = Arrays.asList("YOUR_TEST_DEVICE_ID");

                RequestConfiguration configuration =
                        new RequestConfiguration.Builder()
                                .setTestDeviceIds(testDeviceIds)
                                .build();
                MobileAds.setRequestConfiguration(configuration);

                // The new AdView has just been added and not yet laid out, so its width is 0 and
                // computeAdSize falls back to the screen width.
                if (adContainer != null) {
                    adView = new AdView(this);
                    adView.setAdUnitId(getString(R.string.G_TwoADUnitKeyPic));
                    adContainer.addView(adView);
                    loadBanner();
                }

            } else {
                Log.d(logTag, "It's buy the remove ad production");
            }
            adLoaded = true;
        }
    }
}
