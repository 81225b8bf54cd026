/*
 * Saves the init token in the private preferences file wan_store. init must run first, or sp is
 * still null.
 */
package com.dramerix.store.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {
    public static final String SP_NAME = "wan_store";
    public static final String KEY_INIT_TOKEN = "init_token";
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void setInitToken(String token) {
        // apply writes to disk asynchronously.
        sp.edit().putString(KEY_INIT_TOKEN, token).apply();
    }
}
