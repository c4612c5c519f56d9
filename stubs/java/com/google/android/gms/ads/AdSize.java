/*
 * Stand-in for Google Mobile Ads, which no registry here serves: only the members the app calls.
 * It never has an ad to give.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
