/*
 * Tests HuiTuiHelper's download-and-install flow against LocalServer under Robolectric: a page
 * call through the xgame bridge downloads game.apk into the download folder and opens the
 * installer, and later starts exercise resume, a finished file, a server that ignores Range and
 * refused input. installerAfter runs a start, waits for the helper to stop running and returns the
 * activity MainActivity started.
 */
package com.sf.flat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HuiTuiHelperTest {
    /**
     * isRunning is read directly to know when a download has ended.
     */
    private final HuiTuiHelper helper = HuiTuiHelper.get();
    /**
     * The gid "game" names the file the helper is expected to write.
     */
    private final File apk = new File(XGPathHelper.getDownLoadPath(), "game.apk");

    private Intent installerAfter(Runnable start) throws Exception {
        start.run();
        LocalServer.runMainUntil(() -> !helper.isRunning);
        // Idling afterwards lets posted callbacks that start the installer run.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(MainActivity.getMainActivity()).getNextStartedActivity();
    }

    // One test reaches FileProvider: it keeps its roots for the whole sandbox, and each test has new folders.
    @Test
    public void pageStartsDownloadResumeAndInstaller() throws Exception {
        byte[] body = "PK fake apk body".getBytes();
        try (LocalServer server = new LocalServer(body)) {
            MainActivityTest screen = new MainActivityTest();
            screen.launch();
            MainActivity.JsBridge bridge = (MainActivity.JsBridge) shadowOf(screen.webView).getJavascriptInterface("xgame");
            Intent intent = installerAfter(() -> {
                bridge.installApk(server.url("/file"), "game");
                // installApk only posts, so idle runs it; the second start, made while the first
                // is running, must write nothing.
                shadowOf(Looper.getMainLooper()).idle();
                helper.start(server.url("/file"), "other");
            });
            assertFalse(new File(apk.getParent(), "other.apk").exists());
            assertArrayEquals(body, Files.readAllBytes(apk.toPath()));
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("content", intent.getData().getScheme());
            assertEquals("com.sf.mouse.and.fileProvider", intent.getData().getAuthority());
            assertEquals("application/vnd.android.package-archive", intent.getType());
            // The installer gets a content URI from the app's FileProvider with a read grant.
            assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

            // A 5-byte partial file must be resumed, not restarted.
            Files.write(apk.toPath(), Arrays.copyOf(body, 5));
            assertEquals(intent.getData(), installerAfter(() -> helper.start(server.url("/file"), "game")).getData());
            assertArrayEquals(body, Files.readAllBytes(apk.toPath()));
            assertEquals("bytes=5-", server.ranges.get(server.ranges.size() - 1));

            // A complete file on disk still ends in the installer with its bytes unchanged.
            assertEquals(intent.getData(), installerAfter(() -> helper.start(server.url("/file"), "game")).getData());
            assertArrayEquals(body, Files.readAllBytes(apk.toPath()));

            Files.write(apk.toPath(), Arrays.copyOf(body, 5));
            // /whole answers 200 to the Range, so the file must be rewritten rather than appended
            // to 21 bytes.
            assertEquals(intent.getData(), installerAfter(() -> helper.start(server.url("/whole"), "game")).getData());
            assertArrayEquals(body, Files.readAllBytes(apk.toPath()));

            // With 300 MB free on mounted external storage, the APK still stays in app-private storage.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 76800, 76800, 76800);
            Intent external = installerAfter(() -> helper.start(server.url("/file"), "game"));
            assertEquals("com.sf.mouse.and.fileProvider", external.getData().getAuthority());
            assertArrayEquals(body, Files.readAllBytes(new File(screen.main.getFilesDir(), "xgamecenter/download/game.apk").toPath()));
            assertFalse(new File(Environment.getExternalStorageDirectory(), "xgamecenter/download/game.apk").exists());
        }
    }

    @Test
    public void badInputStartsNothingAndErrorAllowsNewStart() throws Exception {
        try (LocalServer server = new LocalServer(new byte[10])) {
            new MainActivityTest().launch();
            // A blank URL, a gid with "..", and an ftp URL must each be refused before any
            // download starts.
            helper.start(" ", "game");
            assertFalse(helper.isRunning);
            helper.start(server.url("/file"), "../x");
            assertFalse(helper.isRunning);
            helper.start("ftp://127.0.0.1/x", "game");
            assertFalse(helper.isRunning);
            // A 404 gives no installer and one request; a second start after the error must be
            // allowed and send another.
            assertNull(installerAfter(() -> helper.start(server.url("/missing"), "game")));
            assertEquals(1, server.ranges.size());
            assertNull(installerAfter(() -> helper.start(server.url("/missing"), "game")));
            assertEquals(2, server.ranges.size());
        }
    }
}
