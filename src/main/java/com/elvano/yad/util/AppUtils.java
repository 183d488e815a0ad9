/*
 * Holds the application context for the helpers that have none of their own.
 */
package com.elvano.yad.util;

import android.content.Context;

public class AppUtils {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
