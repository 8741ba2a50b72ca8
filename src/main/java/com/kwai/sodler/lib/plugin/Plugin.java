/*
 * Holds the state of one loadable plugin: the APK path it came from, the path to load from
 * (initially the same), its package name, native library directory and a loaded flag. Subclasses
 * implement load, and callers record success with markLoaded, after which isLoaded reports true.
 * The plugin manager is fetched from the host singleton in the constructor, so the host must be
 * ready before any plugin is created.
 */
package com.kwai.sodler.lib.plugin;

import android.content.Context;
import android.support.annotation.NonNull;

import com.kwai.sodler.lib.PluginHost;
import com.kwai.sodler.lib.ext.PluginError;

import java.io.File;

public abstract class Plugin {
    protected String libDir;
    protected String loadPath;
    protected String pkgName;
    private boolean loaded = false;
    /**
     * Zero-length array used only as the monitor that guards the loaded flag.
     */
    private final byte[] lock = new byte[0];
    protected com.kwai.sodler.lib.ext.PluginManager manager;
    private final String apkPath;
    protected File pluginFile;
    protected com.kwai.sodler.lib.callback.PluginCallback callback;

    public Plugin(String apkPath) {
        this.apkPath = apkPath;
        this.loadPath = apkPath;
        this.manager = PluginHost.getInstance().getManager();
    }

    public Plugin setCallback(@NonNull com.kwai.sodler.lib.callback.PluginCallback callback) {
        this.callback = callback;
        return this;
    }

    public String getPkgName() {
        return pkgName;
    }

    public abstract void load(Context context, String ns) throws PluginError.LoadError;

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public final void setLibDir(String libDir) {
        this.libDir = libDir;
    }

    public final boolean isLoaded() {
        // Fast path without locking once the flag is set
        if (loaded) {
            return true;
        }
        // Reading the flag again under the lock orders this read after a markLoaded done on
        // another thread, because the field is not volatile.
        synchronized (lock) {
            return loaded;
        }
    }

    public final String getLibDir() {
        return libDir;
    }

    public void setLoadPath(String loadPath) {
        this.loadPath = loadPath;
    }

    public final void markLoaded() {
        if (loaded) {
            return;
        }
        synchronized (lock) {
            loaded = true;
        }
    }

    public String getApkPath() {
        return apkPath;
    }

    @Override
    public String toString() {
        // Only the APK path is printed; the package name and load path are left out.
        return "Plugin{" +
                ", ApkPath = '" + apkPath + '\'' +
                '}';
    }
}
