// Stand-in for the Google Mobile Ads request: carries no targeting here, only built and passed on.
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
