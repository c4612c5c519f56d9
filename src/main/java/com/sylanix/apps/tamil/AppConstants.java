/*
 * Holds five string key constants, each equal to its own name, and isOnline, which casts the
 * context's application to ReaderApplication and asks it whether the network is connected; any
 * context whose application is another class fails that cast.
 */
package com.sylanix.apps.tamil;

import android.content.Context;

public class AppConstants {
    public static final String RATEUS_APP_CURRENT_VERSION_NO = "RATEUS_APP_CURRENT_VERSION_NO";
    public static final String RATEUS_HAS_USER_RATED = "RATEUS_HAS_USER_RATED";
    public static final String RATEUS_HAS_USER_DENIED = "RATEUS_HAS_USER_DENIED";
    public static final String RATEUS_TOTAL_TIMES_OPENED = "RATEUS_TOTAL_TIMES_OPENED";
    public static final String EXIT_POPUP_SHOWN_INDEX = "EXIT_POPUP_SHOWN_INDEX";

    public static boolean isOnline(Context context) {
        return ((ReaderApplication) context.getApplicationContext()).hasConnectedToNetwork(context);
    }
}
