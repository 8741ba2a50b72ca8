/*
 * Plain JUnit check of Plugin's fields: the constructor path, setLoadPath, the APK path it keeps,
 * the manager taken from PluginHost, and the loaded flag.
 */
package com.kwai.sodler.lib.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.kwai.sodler.lib.PluginHost;

import org.junit.Test;

public class PluginTest {
    @Test
    public void recordsPathsAndLoadedFlag() {
        // An anonymous subclass with an empty load suffices, as only fields are checked.
        Plugin plugin = new Plugin("/data/p.apk") {
            @Override
            public void load(Context context, String ns) {
            }
        };
        assertEquals("/data/p.apk", plugin.loadPath);
        plugin.setLoadPath("/data/p/");
        assertEquals("/data/p/", plugin.loadPath);
        // getApkPath keeps the constructor path after setLoadPath changes loadPath.
        assertEquals("/data/p.apk", plugin.getApkPath());
        assertSame(PluginHost.getInstance().getManager(), plugin.manager);
        assertFalse(plugin.isLoaded());
        plugin.markLoaded();
        assertTrue(plugin.isLoaded());
    }
}
