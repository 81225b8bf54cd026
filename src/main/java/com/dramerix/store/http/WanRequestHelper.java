/*
 * Sends the app's init request. init reads the init_url string, runs a POST with 10-second connect
 * and read timeouts on the shared pool, and posts one callback to the main looper. The worker
 * fills body only on HTTP 200 and sets error on every path. The main-thread runnable therefore
 * picks success or error by whether body is non-null.
 */
package com.dramerix.store.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dramerix.store.R;
import com.dramerix.store.thread.ThreadPoolProxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class WanRequestHelper {
    private static final ThreadPoolProxy POOL =
            new ThreadPoolProxy(ThreadPoolProxy.defaultCoreSize, Integer.MAX_VALUE);

    /**
     * Asks the init server (string init_url) for the store on a worker thread and answers the
     * callback on the main thread: the body for HTTP 200, else the status or the error's message.
     */
    public static void init(Context context, final HttpCallback callback) {
        // Read on the calling thread, so the worker never touches the Context.
        final String initUrl = context.getString(R.string.init_url);
        // Bound to the main looper, so the callback runs on the main thread whichever thread
        // called init.
        final Handler main = new Handler(Looper.getMainLooper());
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String error;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(initUrl).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    int code = conn.getResponseCode();
                    // Set before the status check, so a non-200 answer such as 404 reaches
                    // onHttpError as "HTTP 404". When a 200 body is read, this value goes unused.
                    error = "HTTP " + code;
                    if (code == HttpURLConnection.HTTP_OK) {
                        body = read(conn.getInputStream());
                    }
                } catch (Exception e) {
                    // Catches connect, timeout and read failures. The message can be null, and
                    // then onHttpError receives null.
                    error = e.getMessage();
                } finally {
                    if (conn != null) {
                        // Releases the connection on success and on failure alike.
                        conn.disconnect();
                    }
                }
                // Copied into finals so the anonymous runnable can capture them.
                final String result = body;
                final String errMsg = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty 200 body still counts as success, because read returns "" and
                        // not null.
                        if (result != null) {
                            callback.onHttpSuccess(result);
                        } else {
                            callback.onHttpError(errMsg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Collects every chunk before decoding once as UTF-8, so a multi-byte character split across
     * two 4096-byte reads still decodes correctly.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
