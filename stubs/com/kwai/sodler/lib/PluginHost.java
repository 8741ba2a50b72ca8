// Stand-in for the plug-in library of an ad SDK that no registry serves: one instance holding one
// PluginManager, with only the members that Plugin calls.
package com.kwai.sodler.lib;

import com.kwai.sodler.lib.ext.PluginManager;

public class PluginHost {
    private static final PluginHost instance = new PluginHost();
    private final PluginManager manager = new PluginManager();

    public static PluginHost getInstance() {
        return instance;
    }

    public PluginManager getManager() {
        return manager;
    }
}
