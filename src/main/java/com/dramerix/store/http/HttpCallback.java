package com.dramerix.store.http;

/**
 * Answer of an HTTP request, called on the main thread.
 */
public interface HttpCallback {
    void onHttpSuccess(String result);

    /**
     * errMsg can be null when the failing exception carried no message.
     */
    void onHttpError(String errMsg);
}
