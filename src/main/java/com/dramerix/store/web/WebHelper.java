package com.dramerix.store.web;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebHelper {
    /**
     * Turns on what the store page and the AndroidBox bridge need: JavaScript and DOM storage.
     */
    public static void init(Activity activity, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Pages that use localStorage or sessionStorage need this.
        settings.setDomStorageEnabled(true);
    }
}
