/*
 * Drives TestActivity under Robolectric by clicking views found by their text, and checks the
 * effects: export of the download and document folders into a fresh dump on external storage,
 * clearing of those folders and the JSlocalStorage preferences, the five boxes toggling DAManager
 * flags, and launch buttons starting MainActivity with the expected URL and web debugging flag.
 * DebugShadow records the static debugging call that MainActivity makes in onCreate.
 */
package com.ga.flat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sf.fkyx.R;
import com.sf.flat.MainActivity;
import com.sf.flat.XGPathHelper;
import com.sf.flat.da.DAManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestActivityTest.DebugShadow.class)
public class TestActivityTest {
    /** Keeps what MainActivity asked of web debugging, which ShadowWebView drops. */
    @Implements(WebView.class)
    public static class DebugShadow extends ShadowWebView {
        /**
         * Null means not called since the last reset; launch sets it back to null.
         */
        static Boolean debug;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debug = enabled;
        }
    }

    /**
     * JUnit builds a new instance per test, so each test gets a freshly set up activity.
     */
    private final TestActivity activity = Robolectric.setupActivity(TestActivity.class);

    /**
     * Depth-first search for the first view of the given type, whose text also matches when text
     * is non-null; with text, type must be a TextView kind.
     */
    static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void click(String text) {
        find(activity.getWindow().getDecorView(), TextView.class, text).performClick();
    }

    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        return Files.write(file.toPath(), text.getBytes()).toFile();
    }

    @Test
    public void exportCopiesBothFoldersIntoAFreshDump() throws Exception {
        File root = new File(Environment.getExternalStorageDirectory(), "xgamecenter");
        // The export must report failure while root is a file, not a folder.
        write(root, "a file where the dump's folder belongs");
        click("导出本地数据至T卡");
        assertEquals("!失败", ShadowToast.getTextOfLatestToast());

        root.delete();
        File dump = new File(root, "dump");
        // A stale file in dump must be gone after the export, proving it starts fresh.
        write(new File(dump, "old.txt"), "old");
        write(new File(XGPathHelper.getDownLoadPath(), "a.apk"), "apk");
        write(new File(XGPathHelper.getDocumentPath(), "sub/b.json"), "doc");
        click("导出本地数据至T卡");
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        assertEquals("apk", new String(Files.readAllBytes(new File(dump, "download/a.apk").toPath())));
        assertEquals("doc", new String(Files.readAllBytes(new File(dump, "document/sub/b.json").toPath())));
        assertFalse(new File(dump, "old.txt").exists());
    }

    @Test
    public void clearRemovesFilesAndLocalStorage() throws Exception {
        write(new File(XGPathHelper.getDownLoadPath(), "a.apk"), "apk");
        write(new File(XGPathHelper.getDocumentPath(), "b.json"), "doc");
        SharedPreferences sp = activity.getSharedPreferences("JSlocalStorage", Context.MODE_PRIVATE);
        // A stored value makes the check that clearing emptied the preferences meaningful.
        sp.edit().putString("ga_url_type", "1").commit();
        click("清空本地数据");
        // The folders still exist, since getPath recreates them with mkdirs, but are empty.
        assertEquals(0, new File(XGPathHelper.getDownLoadPath()).list().length);
        assertEquals(0, new File(XGPathHelper.getDocumentPath()).list().length);
        assertTrue(sp.getAll().isEmpty());
    }

    @Test
    public void eachBoxSwitchesItsOwnNetwork() {
        DAManager da = DAManager.getInstance();
        String[] boxes = {"穿山甲", "Mint", "Sigmob", "快手", "虹益"};
        for (int i = 0; i < boxes.length; i++) {
            // Only box i is off after one click and all are on after the second, so each box must
            // start on and leave the shared singleton as found.
            boolean[] expected = {true, true, true, true, true};
            expected[i] = false;
            click(boxes[i]);
            assertArrayEquals(expected, new boolean[]{da.csj, da.mint, da.sigmob, da.kuaiShou, da.hongYi});
            click(boxes[i]);
            assertArrayEquals(new boolean[]{true, true, true, true, true},
                    new boolean[]{da.csj, da.mint, da.sigmob, da.kuaiShou, da.hongYi});
        }
    }

    private String launch(String button) {
        // MainActivity sets the flag in every onCreate, so null afterwards would mean no launch
        // happened.
        DebugShadow.debug = null;
        click(button);
        // Each launch button is expected to finish the test screen and start MainActivity with an
        // intent, which is replayed here.
        assertTrue(activity.isFinishing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        WebView webView = (WebView) find(main.getWindow().getDecorView(), WebView.class, null);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void launchButtonsOpenTheirPage() {
        assertEquals("http://test.example:8606/res/adTest/", launch("启动广告测试"));
        assertEquals(false, DebugShadow.debug);

        click("启用WebView调试");
        // One click on the debugging box still gives false here; the second click before the next
        // launch gives true.
        assertEquals(activity.getString(R.string.home_url_test), launch("启动(测服)"));
        assertEquals(false, DebugShadow.debug);

        click("启用WebView调试");
        assertEquals(activity.getString(R.string.home_url), launch("启动(正服)"));
        assertEquals(true, DebugShadow.debug);
        // Launching the main server must store "0", the value MainActivity maps to home_url.
        assertEquals("0", activity.getSharedPreferences("JSlocalStorage", Context.MODE_PRIVATE).getString("ga_url_type", null));
    }
}
