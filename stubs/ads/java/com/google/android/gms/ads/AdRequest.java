/* Stand-in for the Google Mobile Ads SDK, which the registry does not serve: only the members the app calls; nothing is fetched or shown. */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
