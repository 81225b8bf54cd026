/*
 * Robolectric tests of WebActivity on its own, with no init server started. They cover the views
 * and WebView setup at launch, permission requests, and the loading dialog and progress bar. They
 * also cover the JavaScript alert, the file chooser, the AndroidBox bridge, callJsMethod's
 * escaping, double-back exit and LoadingDialog.
 */
package com.dramerix.store.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dramerix.store.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * setup drives the activity through create, start and resume.
     */
    private static WebActivity launch() {
        return Robolectric.buildActivity(WebActivity.class).setup().get();
    }

    private static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.wan_webview));
    }

    @Test
    public void launchShowsViewsAndSetsUpWebView() {
        WebActivity activity = launch();
        WebView webView = activity.findViewById(R.id.wan_webview);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wan_web_bar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wan_img_web_loading).getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The bridge is registered under the name AndroidBox, the name page scripts call it by.
        assertTrue(web(activity).getJavascriptInterface("AndroidBox") instanceof WebActivity.AndroidForJs);
        // Downloads are accepted and ignored: nothing is loaded.
        web(activity).getDownloadListener().onDownloadStart("http://x/a.apk", "ua", "", "application/zip", 1);
        assertNull(web(activity).getLastLoadedUrl());
    }

    @Test
    public void missingPermissionsAreRequestedAndHeldOnesAreNot() {
        // Nothing is granted yet, so the launch asks for two permissions under request code 111.
        ShadowActivity.PermissionsRequest request = shadowOf(launch()).getLastRequestedPermission();
        assertEquals(111, request.requestCode);
        assertEquals(2, request.requestedPermissions.length);

        // With both of these permissions held, a second launch requests nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertNull(shadowOf(launch()).getLastRequestedPermission());
    }

    @Test
    public void firstLoadShowsLoadingUntilHalfASecondAfterFullProgress() {
        WebActivity activity = launch();
        WebView webView = activity.findViewById(R.id.wan_webview);
        ProgressBar bar = activity.findViewById(R.id.wan_web_bar);
        View image = activity.findViewById(R.id.wan_img_web_loading);
        WebChromeClient client = web(activity).getWebChromeClient();

        // At 50 the bar shows the value, a LoadingDialog opens and the loading image stays
        // visible.
        client.onProgressChanged(webView, 50);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(50, bar.getProgress());
        assertTrue(dialog instanceof LoadingDialog && dialog.isShowing());
        assertEquals(View.VISIBLE, image.getVisibility());

        // At 100 the bar hides at once, while the dialog stays until a delayed task runs.
        client.onProgressChanged(webView, 100);
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(dialog.isShowing());
        // Advancing the main looper 500 ms runs that delayed task, which dismisses the dialog and
        // hides the image.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, image.getVisibility());
    }

    @Test
    public void jsAlertIsConfirmedWithoutDialog() {
        WebActivity activity = launch();
        boolean[] confirmed = new boolean[1];
        // The receiver records the result the alert is answered with; confirm gives true.
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        // Returning true means the app handled the alert itself, confirming it with no dialog
        // shown.
        assertTrue(web(activity).getWebChromeClient().onJsAlert(null, "u", "hi", result));
        assertTrue(confirmed[0]);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void fileChooserOpensAlbumAndAnswersPathOrNull() {
        WebActivity activity = launch();
        WebChromeClient client = web(activity).getWebChromeClient();
        Uri[][] answer = new Uri[1][];

        // Opening the chooser starts the album picker as an activity for result.
        client.onShowFileChooser(null, uris -> answer[0] = uris, null);
        Intent picker = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // A file URI result is answered with that same URI, not with a resolved path.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/DCIM/a.jpg")));
        assertEquals("file:///sdcard/DCIM/a.jpg", answer[0][0].toString());

        client.onShowFileChooser(null, uris -> answer[0] = uris, null);
        // A cancelled pick answers the pending callback with null.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertNull(answer[0]);
    }

    @Test
    public void jsBridgeCallIsLogged() {
        WebActivity activity = launch();
        ((WebActivity.AndroidForJs) web(activity).getJavascriptInterface("AndroidBox"))
                .H5GameMutually("{\"a\":1}", "cb");
        assertTrue(ShadowLog.getLogsForTag("WanStore").stream()
                .anyMatch(log -> log.msg.equals("{\"a\":1} --> cb")));
    }

    @Test
    public void callJsMethodEscapesParamsAndSkipsEmptyName() {
        WebActivity activity = launch();
        // An empty function name loads nothing.
        activity.callJsMethod("", "x");
        assertNull(web(activity).getLastLoadedUrl());
        // Each parameter is single-quoted, with ' escaped as \' and \ as \\, and the parameters
        // are joined by commas. Here that gives f('a\'b','c\\d').
        activity.callJsMethod("f", "a'b", "c\\d");
        assertEquals("javascript:f('a\\'b','c\\\\d')", web(activity).getLastLoadedUrl());
    }

    @Test
    public void secondBackWithinTwoSecondsExits() {
        WebActivity activity = launch();
        // The first back press only shows the toast and leaves the activity running.
        activity.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // One second is inside the two-second window, so the second press finishes the activity.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadingDialogShowsMessageAndStaysOnBack() {
        // LoadingDialog is given the launched activity as its context.
        LoadingDialog dialog = new LoadingDialog(launch());
        dialog.setLoadingMsg("加载中");
        dialog.show();
        // A back press leaves the dialog showing, so back cannot dismiss it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertEquals("加载中", ((TextView) dialog.findViewById(R.id.tv_wan_loading_msg)).getText().toString());
    }
}
