package com.dramerix.store;

import android.app.Application;

import com.dramerix.store.utils.SpUtil;
import com.dramerix.store.utils.ToastUtil;

/**
 * Hands the application context to the static helpers that need it.
 */
public class StoreApp extends Application {
    @Override
    public void onCreate() {
        // Application.onCreate runs before any activity starts, so both helpers are ready before a
        // screen uses them.
        super.onCreate();
        ToastUtil.init(this);
        SpUtil.init(this);
    }
}
