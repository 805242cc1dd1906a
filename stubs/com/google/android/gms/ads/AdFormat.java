// Stand-in for the Google Mobile Ads ad format: only the formats this app asks signals for.
package com.google.android.gms.ads;

public enum AdFormat {
    INTERSTITIAL,
    REWARDED
}
