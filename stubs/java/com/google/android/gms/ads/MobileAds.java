/*
 * Stand-in for Google Mobile Ads, which no registry here serves: only the members the app calls.
 * It never has an ad to give.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
