/* Stand-in for the Google Mobile Ads SDK, which the registry does not serve: only the members the app calls; nothing is fetched or shown. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
