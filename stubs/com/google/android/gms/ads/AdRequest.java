// Stand-in for the ad service's request: it is only built and handed to AdView.loadAd.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        /**
         * Here, build always returns a request with no data, unlike the library's builder, which
         * carries targeting options.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
