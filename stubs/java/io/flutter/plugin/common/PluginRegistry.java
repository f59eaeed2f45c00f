// Stand-in for io.flutter.plugin.common.PluginRegistry (v1 embedding, not served): the registry a
// host hands to registerWith, and the per-plugin Registrar with messenger() and activity().
package io.flutter.plugin.common;

import android.app.Activity;

public interface PluginRegistry {
    Registrar registrarFor(String pluginKey);

    boolean hasPlugin(String pluginKey);

    interface Registrar {
        BinaryMessenger messenger();

        Activity activity();
    }
}
