/*
 * Debug output of the SDK, to the Android log.
 */
package com.elvano.yad.util;

import android.util.Log;

public class DebugUtils {
    private static final String TAG = "YAD";

    public static void println(String str) {
        Log.d(TAG, str);
    }
}
