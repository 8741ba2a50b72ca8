// Stand-in for the plug-in library's manager of an ad SDK that no registry serves; Plugin only holds it.
package com.kwai.sodler.lib.ext;

public class PluginManager {
}
