/*
 * Picks the home URL from a forceUrl extra or the stored ga_url_type preference and loads it,
 * while WebView progress, the app's start and any new-home download all feed updateProgress.
 * JsBridge posts each call to the main thread; setNewHome downloads home.html and loads it from
 * disk, and falls back to the old home on failure. newHome and homeDownloaded together decide
 * whether download reports still count and whether fallback is allowed.
 */
package com.sf.flat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ga.flat.LoadingView;
import com.sf.fkyx.R;
import com.sf.flat.http.DownloadService;
import com.sf.flat.http.DownloadTaskDefinition;
import com.sf.flat.http.DownloadTaskStatus;
import com.sf.flat.support.utils.UIKit;
import com.sf.flat.support.utils.XFramework;

import java.io.File;

/**
 * 主界面: the game page in a WebView, with the loading screen over it until the page is ready.
 */
public class MainActivity extends Activity {
    /**
     * Latest instance created; overwritten in each onCreate and read by other classes through
     * getMainActivity.
     */
    private static MainActivity mainActivity;

    private WebView webView;
    private LoadingView loadingView;
    private String homeUrl;
    /**
     * True while a new home is pending or loaded; the download listener drops reports once
     * fallback clears it.
     */
    private boolean newHome = false;
    /**
     * Once set, fallback is refused and WebView progress counts as the second page load.
     */
    private boolean homeDownloaded = false;

    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        WebView.setWebContentsDebuggingEnabled(getIntent().getBooleanExtra("webDebug", false));

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(), "xgame");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // E.g. 40% before a new home finishes is an H5 load; after it, a second H5 load.
                updateProgress(newProgress, homeDownloaded ? LoadingView.SECOND_H5_LOAD_TYPE : LoadingView.H5_LOAD_TYPE);
            }
        });
        loadingView = new LoadingView(this);

        FrameLayout root = new FrameLayout(this);
        root.addView(webView);
        root.addView(loadingView);
        setContentView(root);

        homeUrl = getIntent().getStringExtra("forceUrl");
        if (homeUrl == null) {
            // Only the value "1" picks the test URL; the default "0" or any other value picks the
            // normal one.
            String type = getSharedPreferences("JSlocalStorage", MODE_PRIVATE).getString("ga_url_type", "0");
            homeUrl = getString("1".equals(type) ? R.string.home_url_test : R.string.home_url);
        }
        webView.loadUrl(homeUrl);
        // Reported after loadUrl, so the app stage counts as finished while the page loads.
        updateProgress(100, LoadingView.APP_LOAD_TYPE);
    }

    private void updateProgress(int percent, int type) {
        // Null once the loading screen is removed, so later reports are ignored.
        if (loadingView == null) {
            return;
        }
        loadingView.updateProgress(percent, type);
        if (loadingView.currentProgress >= 100) {
            // Stop the view's timer before detaching it, then drop the reference so this branch
            // runs once.
            loadingView.timeCancel();
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
            loadingView = null;
        }
    }

    public boolean hasNewHome() {
        return newHome;
    }

    /**
     * The page hands over a new home page: it is downloaded, then loaded in place of the old one.
     */
    void loadNewHome(String url) {
        newHome = true;
        File file = new File(XGPathHelper.getDownLoadPath(), "home.html");
        DownloadTaskDefinition definition = new DownloadTaskDefinition(url, file, (task, status, result) -> {
            if (!newHome) {
                return;
            }
            // Progress results are Integer percents from the download thread, delivered here on
            // the main handler.
            if (status == DownloadTaskStatus.Progress) {
                updateProgress((Integer) result, LoadingView.DOWNLOAD_H5_TYPE);
            } else if (status == DownloadTaskStatus.Finished) {
                homeDownloaded = true;
                webView.loadUrl(Uri.fromFile(file).toString());
            } else if (status == DownloadTaskStatus.Error || status == DownloadTaskStatus.Canceled) {
                onHomeDownloadFail();
            }
        }, XFramework.getMainHandler());
        // A non-http(s) URL gives no task, so fall back at once.
        if (new DownloadService().createTask(definition, true) == null) {
            onHomeDownloadFail();
        }
    }

    /**
     * 回退: unless the new home has already downloaded, go back to the old home page.
     */
    public void onHomeDownloadFail() {
        // Nothing to undo when no new home is pending or it already loaded; this makes repeat
        // calls harmless.
        if (homeDownloaded || !newHome) {
            return;
        }
        newHome = false;
        webView.loadUrl(homeUrl);
    }

    /**
     * Called by the page's JavaScript, on a background thread.
     */
    class JsBridge {
        @JavascriptInterface
        public void setNewHome(String url) {
            UIKit.post(() -> loadNewHome(url));
        }

        @JavascriptInterface
        public void installApk(String url, String gid) {
            UIKit.post(() -> HuiTuiHelper.get().start(url, gid));
        }
    }
}
