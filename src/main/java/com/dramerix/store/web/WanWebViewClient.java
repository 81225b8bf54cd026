package com.dramerix.store.web;

import android.webkit.WebViewClient;

/**
 * Keeps the store's links inside the WebView: with a WebViewClient set, navigation is not handed
 * to the browser.
 */
public class WanWebViewClient extends WebViewClient {
}
