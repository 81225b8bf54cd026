package com.dramerix.store.utils;

import android.content.Context;

/**
 * Stand-in for the phone maker's identifier service (OAID), an ad identifier that no registry
 * serves. It answers once with an empty OAID, as a device without that service does.
 */
public class MdidHelper {
    public interface OnGetOaidListener {
        void onResult(String oaid);
    }

    public static void getOaid(Context context, OnGetOaidListener listener) {
        // Answers before getOaid returns, so the listener runs synchronously on the caller's
        // thread.
        listener.onResult("");
    }
}
