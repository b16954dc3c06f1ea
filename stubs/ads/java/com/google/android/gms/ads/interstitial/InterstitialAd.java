/* Stand-in for the Google Mobile Ads SDK, which the registry does not serve: only the members the app calls; nothing is fetched or shown. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;

import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Lacks the SDK's static load method.
 */
public abstract class InterstitialAd {
    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
