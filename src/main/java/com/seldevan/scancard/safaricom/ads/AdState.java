package com.seldevan.scancard.safaricom.ads;

/**
 * Process-wide flags. Every ad class reads adsRemoved before showing anything.
 */
public class AdState {

    public static int adCount = 0;
    public static boolean adFlag = false;

    // When set, ads are not shown
    public static boolean adsRemoved = false;

}
