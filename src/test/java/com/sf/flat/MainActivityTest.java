/*
 * Tests MainActivity under Robolectric: launch through the package's launcher intent, the loading
 * screen's contents and removal at full WebView progress, a new home downloaded through the bridge
 * and then loaded, and fallback to the old home when that download stalls. launch, loadingView and
 * bridgeCall are also used by HuiTuiHelperTest.
 */
package com.sf.flat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ga.flat.LoadingView;
import com.sf.fkyx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity main;
    WebView webView;
    String home;

    void launch() {
        // The manifest must name MainActivity as the launcher activity of this package.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.sf.fkyx");
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Content view, then the root FrameLayout, whose first child is the WebView added before
        // the loading screen.
        webView = (WebView) ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Kept as the old home for the fallback check.
        home = shadowOf(webView).getLastLoadedUrl();
    }

    LoadingView loadingView() {
        // Walks up from a known child; null once the loading screen is removed.
        View view = main.findViewById(R.id.precentText);
        while (view != null && !(view instanceof LoadingView)) {
            view = (View) view.getParent();
        }
        return (LoadingView) view;
    }

    /**
     * Calls setNewHome as page JavaScript would; it only posts, so the main looper must run.
     */
    void bridgeCall(String url) {
        ((MainActivity.JsBridge) shadowOf(webView).getJavascriptInterface("xgame")).setNewHome(url);
    }

    @Test
    public void loadingScreenShowsAndLeavesAtFullProgress() throws Exception {
        launch();
        assertEquals(main.getString(R.string.home_url), home);
        LoadingView loading = loadingView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("98%", ((TextView) main.findViewById(R.id.precentText)).getText().toString());
        assertTrue(main.findViewById(R.id.lbImageView).getLayoutParams().width > 0);
        assertEquals("loading", ((TextView) main.findViewById(R.id.loadingText)).getText().toString());
        assertEquals(4, loading.getChildCount());
        // Real time must pass for the view's timed animation to update.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) main.findViewById(R.id.loadingAni)).getText().toString().startsWith("."));

        // A report right after another still shows.
        LoadingView quick = new LoadingView(main);
        quick.updateProgress(50, LoadingView.APP_LOAD_TYPE);
        quick.updateProgress(100, LoadingView.APP_LOAD_TYPE);
        quick.timeCancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals("98%", ((TextView) quick.findViewById(R.id.precentText)).getText().toString());

        // 50% keeps the screen; 100% as an H5 load finishes it and removes it.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 50);
        assertNotNull(loadingView());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertNull(loadingView());
    }

    @Test
    public void newHomeIsDownloadedThenLoaded() throws Exception {
        try (LocalServer server = new LocalServer("<html>new home</html>".getBytes())) {
            launch();
            // /pause sends a tenth then the rest after 1.5 s; the wait is for the file URI load.
            bridgeCall(server.url("/pause"));
            File file = new File(XGPathHelper.getDownLoadPath(), "home.html");
            LocalServer.runMainUntil(() -> shadowOf(webView).getLastLoadedUrl().equals(Uri.fromFile(file).toString()));
            assertEquals("<html>new home</html>", new String(Files.readAllBytes(file.toPath())));
            assertTrue(main.hasNewHome());
            // After the new home loads, the screen stays until the WebView itself reports 100.
            assertNotNull(loadingView());
            shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
            assertNull(loadingView());
        }
    }

    @Test
    public void stalledNewHomeFallsBackToOldHome() throws Exception {
        try (LocalServer server = new LocalServer(new byte[100_000])) {
            launch();
            // /stall never finishes; the download thread stays blocked until close releases it.
            bridgeCall(server.url("/stall"));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(main.hasNewHome());
            // Waits up to fifteen seconds for the fallback to clear the pending new home.
            LocalServer.runMainUntil(() -> !main.hasNewHome());
            assertEquals(home, shadowOf(webView).getLastLoadedUrl());
            // The tenth that was sent, 10000 of 100000 bytes, left the download at 10%.
            assertEquals(10, loadingView().downloadSecondPercent);
            shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
            assertNull(loadingView());
        }
    }
}
