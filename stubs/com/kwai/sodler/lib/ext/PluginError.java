// Stand-in for the plug-in library's errors of an ad SDK that no registry serves: LoadError is what
// Plugin.load throws.
package com.kwai.sodler.lib.ext;

public class PluginError {
    public static class LoadError extends Exception {
    }
}
