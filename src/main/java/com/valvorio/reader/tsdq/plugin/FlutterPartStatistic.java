/*
 * Receives book-reading reports from Flutter on its own method channel and forwards them to
 * UmengStatistic, with the host activity as context. Registration follows the same pattern as the
 * audio player plugin. A marker key built from the canonical class name makes repeated
 * registerWith calls return early; otherwise a channel handler is attached. Only the
 * reportBookReading method is acted on.
 */
package com.valvorio.reader.tsdq.plugin;

import android.app.Activity;

import com.valvorio.reader.tsdq.statistic.UmengStatistic;
import com.valvorio.reader.tsdq.tts.TextPlayer;

import io.flutter.Log;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;

public class FlutterPartStatistic implements MethodChannel.MethodCallHandler {

    private static final String tag = "FlutterPartStatistic";
    private static final String pluginName = "com.valvorio.reader.tsdq/flutterPart.statistic";


    public static void registerWith(PluginRegistry registry) {
        if (alreadyRegisteredWith(registry)) {
            return;
        }
        PluginRegistry.Registrar registrar = registry.registrarFor(pluginName);
        FlutterPartStatistic.registerWith(registrar);
    }

    private static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), pluginName);
        FlutterPartStatistic statisticPlugin = new FlutterPartStatistic(channel, registrar.activity());
        channel.setMethodCallHandler(statisticPlugin);
    }

    /**
     * True when the marker key exists; otherwise it claims the key, so the next call with the same
     * registry returns true.
     */
    private static boolean alreadyRegisteredWith(PluginRegistry registry) {
        final String key = FlutterPartStatistic.class.getCanonicalName();
        if (registry.hasPlugin(key)) {
            return true;
        }
        registry.registrarFor(key);
        return false;
    }

    private final HashMap<String, TextPlayer> playerMap = new HashMap<>();
    private final Activity activity;
    private final MethodChannel channel;

    private FlutterPartStatistic(MethodChannel channel, Activity activity) {
        this.channel = channel;
        this.activity = activity;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        HashMap arguments = (HashMap) call.arguments;

        if ("reportBookReading".equals(call.method)) {
            // String.valueOf turns a missing key into the text "null" rather than a null
            // reference, so these values are never null.
            String sourceType = String.valueOf(arguments.get("sourceType"));
            String sourceName = String.valueOf(arguments.get("sourceName"));
            String bookId = String.valueOf(arguments.get("bookId"));
            String bookName = String.valueOf(arguments.get("name"));
            Integer chapterNo = null;
            // A chapter that is absent or not an integer leaves chapterNo null, and the report
            // then omits the chapter property.
            try {
                chapterNo = Integer.parseInt(String.valueOf(arguments.get("chapter")));
            }
            catch (Exception e) {
                Log.d(tag, "chapter parse exception");
            }

            UmengStatistic.reportBookReading(activity, sourceType, sourceName, bookId, chapterNo, bookName);
        }
    }
}
