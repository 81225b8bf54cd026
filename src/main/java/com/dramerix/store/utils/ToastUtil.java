/*
 * Shows long toasts through the application context saved by init, which must run before showLong.
 */
package com.dramerix.store.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void showLong(String msg) {
        Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show();
    }
}
