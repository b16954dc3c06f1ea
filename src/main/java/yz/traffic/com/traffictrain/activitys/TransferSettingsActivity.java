package yz.traffic.com.traffictrain.activitys;

import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.graphics.b_2;
import androidx.core.view.U_2;
import androidx.core.view.w0_2;

import app.train.settings.TrainSettingsFragment;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.appbar.AppBarLayout;

import utils.AdPreferences;

import java.util.Arrays;
import java.util.List;

import x0.g_2;
import x0.h_2;
import x0.s_2;

import yz.traffic.com.traffictrain.R;

/**
 * Hosts the train settings fragment with a toolbar and a banner ad at the bottom.
 */
public class TransferSettingsActivity extends androidx.appcompat.app.c_2 {
    // Component declare
    private androidx.appcompat.app.a_2 actionBar;
    private AdView adView;
    private LinearLayout adContainer;
    private final String logTag = TransferSettingsActivity.class.getName();
    private AppBarLayout appBarLayout;
    private boolean adLoaded = false;

    private void initToolbar() {
        actionBar = g0();
        if (actionBar != null) {
            actionBar.q(f.a_2.b(this, R.color.colorPrimary));
            actionBar.u(getString(R.string.T_opts));
        }
        // Kept as a container; the AdView itself is created later in code and added into it.
        adContainer = findViewById(R.id.adView);
    }

    /**
     * Only on API 35 and above: the toolbar container is made visible and sized from the window
     * insets so content is not drawn under system bars.
     */
    private void setupInsets() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {

            appBarLayout = this.findViewById(R.id.toolbar_container);
            appBarLayout.setVisibility(View.VISIBLE);

            U_2.y0(appBarLayout, (v, windowInsets) -> {
                b_2 barsInsets = windowInsets.f(w0_2.m_2.g());
                b_2 topInsets = windowInsets.f(w0_2.m_2.f());
                b_2 bottomInsets = windowInsets.f(w0_2.m_2.e());

                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) appBarLayout.getLayoutParams();
                // The app bar height is set to the top inset alone, so it acts as a spacer under
                // the status area.
                mlp.height = topInsets.b;
                appBarLayout.setLayoutParams(mlp);

                if (adContainer != null) {
                    ViewGroup.MarginLayoutParams adMLP = (ViewGroup.MarginLayoutParams) adContainer.getLayoutParams();
                    // Lifts the ad container above the bottom inset so the banner is not covered
                    // by the navigation bar.
                    adMLP.bottomMargin = bottomInsets.d;
                    adContainer.setLayoutParams(adMLP);
                }

                // Bottom padding is left at zero because the bottom inset is already applied as
                // the ad container margin.
                v.setPadding(barsInsets.a, barsInsets.b, barsInsets.c, 0);
                // Returning the insets unchanged lets child views still receive them.
                return windowInsets;
            });
        }
    }

    /**
     * Works out the banner width in density independent pixels from the AdView width, falling back
     * to the full screen width.
     */
    private h_2 computeAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adView.getWidth();
        // Before layout the view width is still 0; for example a 1080 pixel wide screen at density
        // 2.75 gives an ad width of 392.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Truncated toward zero, so the requested width never exceeds the available space.
        int adWidth = (int) (adWidthPixels / density);

        return h_2.a(this, adWidth);
    }

    private void loadBanner() {
        h_2 adSize = computeAdSize();
        adView.setAdSize(adSize);
        g_2 adRequest = new g_2.a_2().k();
        adView.b(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdPreferences.initialize(this);
        setContentView(R.layout.transfer_settings_activity);
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores it, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            Z().o()
                    .n(R.id.transfer_settings_container, new TrainSettingsFragment())
                    .g();
        }

        // Must run before setupInsets, since the inset listener reads adContainer.
        initToolbar();
        setupInsets();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once per activity; adLoaded is set even when ads are removed so the preference is
        // not rechecked on every focus change.
        if (hasFocus && !adLoaded) {
            if (!AdPreferences.adsRemoved) {
                MobileAds.a(this, new D0.c_2() {
                    @Override
                    public void a(D0.b_2 initializationStatus) {
                    }
                });

                List<String> testDeviceIds = Arrays.asList("YOUR_TEST_DEVICE_ID");

                s_2 configuration =
                        new s_2.a_2()
                                .b(testDeviceIds)
                                .a();
                MobileAds.b(configuration);

                // The AdView is created only when the container exists, and loadBanner needs
                // adView set, so it stays inside this check.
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
