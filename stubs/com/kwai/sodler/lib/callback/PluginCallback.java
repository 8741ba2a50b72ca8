// Stand-in for the plug-in library's callback of an ad SDK that no registry serves; Plugin only holds it.
package com.kwai.sodler.lib.callback;

public interface PluginCallback {
}
