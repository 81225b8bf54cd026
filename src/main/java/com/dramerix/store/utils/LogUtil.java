/*
 * Writes error and info messages to the Android log under the tag WanStore.
 */
package com.dramerix.store.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "WanStore";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
