/*
 * Runs WebActivity against a local HTTP server on port 8090 and checks four init outcomes. These
 * are a saved token and store URL, a failure toast when nothing listens, a toast when the answer
 * lacks url, and the token appended to a URL that already has a query. Each test starts its own
 * server or none. stopServer frees the port after every test, so the next test can bind it again.
 */
package com.dramerix.store.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.dramerix.store.R;
import com.dramerix.store.utils.SpUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubs.InitServer;

/** Init through WebActivity against the init server on localhost:8090 (the init_url setting). */
@RunWith(RobolectricTestRunner.class)
public class InitTest {
    /**
     * Left null by the test that starts no server, hence the null check before stopping.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            // A delay of 0 closes the server at once without waiting for open exchanges.
            server.stop(0);
        }
    }

    /**
     * Polls in up to 200 rounds of 50 ms until done is true or the WebView has loaded a URL. It
     * returns the shadow either way, so a test can assert a null URL. Passing () -> false waits
     * only for a URL.
     */
    private static ShadowWebView launchAndWait(BooleanSupplier done) throws InterruptedException {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.wan_webview));
        for (int i = 0; i < 200 && !done.getAsBoolean() && web.getLastLoadedUrl() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return web;
    }

    /**
     * Answers every method on paths under /init with status 200 and the given text as the body.
     */
    private void serve(String answer) throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 8090), 0);
        server.createContext("/init", exchange -> {
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @Test
    public void storePageLoadsWithSavedToken() throws Exception {
        // InitServer issues a fresh token and its own /store URL on each POST to /init.
        server = InitServer.start(8090);
        ShadowWebView web = launchAndWait(() -> false);
        String token = RuntimeEnvironment.getApplication()
                .getSharedPreferences(SpUtil.SP_NAME, Context.MODE_PRIVATE)
                .getString(SpUtil.KEY_INIT_TOKEN, "");
        // The token is 16 random bytes in hex, which gives 32 lowercase hex digits.
        assertTrue(token.matches("[0-9a-f]{32}"));
        // The store URL has no query of its own, so the token starts it with ? and custom=0
        // follows.
        assertEquals("http://localhost:8090/store?token=" + token + "&custom=0", web.getLastLoadedUrl());
    }

    @Test
    public void unreachableServerToastsFailure() throws Exception {
        // Nothing listens on 8090 in this test, so the request fails and only a toast can end the
        // wait early.
        ShadowWebView web = launchAndWait(() -> ShadowToast.getTextOfLatestToast() != null);
        // This prefix ends in a full-width colon, unlike the ASCII colon in the url null message
        // below.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("初始化失败："));
        assertNull(web.getLastLoadedUrl());
    }

    @Test
    public void answerWithoutUrlToastsUrlNull() throws Exception {
        // The answer carries api_token but no url key.
        serve("{\"api_token\":\"t\"}");
        ShadowWebView web = launchAndWait(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("初始化失败: url null", ShadowToast.getTextOfLatestToast());
        assertNull(web.getLastLoadedUrl());
    }

    @Test
    public void tokenJoinsTheUrlsQueryString() throws Exception {
        serve("{\"url\":\"http://localhost:8090/store?lang=zh\",\"api_token\":\"t\"}");
        ShadowWebView web = launchAndWait(() -> false);
        // The existing ?lang=zh makes the token join with &. The answer has no custom key, and
        // nothing follows the token.
        assertEquals("http://localhost:8090/store?lang=zh&token=t", web.getLastLoadedUrl());
    }
}
