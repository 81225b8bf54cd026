/*
 * Runs the whole launch and only prints results, with no assertions, so it passes whatever the
 * outcome.
 */
package com.dramerix.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, not a test: Robolectric launches the manifest's launcher activity as Android
 * would, lets the init request finish and prints what the screen holds. Run with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Taken from the manifest's launcher entry. It is null when there is none, and the next
        // line then fails.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        WebView webView = activity.findViewById(R.id.wan_webview);
        // At most 200 rounds of 50 ms, about 10 seconds. The loop stops early once a URL is loaded
        // or a toast appears.
        for (int i = 0; i < 200 && shadowOf(webView).getLastLoadedUrl() == null
                && ShadowToast.getTextOfLatestToast() == null; i++) {
            // The sleep gives the worker thread time for the HTTP request. idle then runs the
            // tasks it posted to the main looper, such as the init callback.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Null when no dialog was ever shown, which the shown/not shown check below allows for.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("activity:       " + launcher.getName());
        System.out.println("webview url:    " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("toast:          " + ShadowToast.getTextOfLatestToast());
        System.out.println("loading dialog: " + (dialog != null && dialog.isShowing() ? "shown" : "not shown"));
        System.out.println("loading image:  "
                + (activity.findViewById(R.id.wan_img_web_loading).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
    }
}
