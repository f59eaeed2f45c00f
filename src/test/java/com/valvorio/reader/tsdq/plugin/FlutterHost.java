package com.valvorio.reader.tsdq.plugin;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * Plays the Flutter engine's part for the plugins: the registry they register with, the messenger
 * their channels use, and the Dart side that calls them and hears their calls back.
 */
public class FlutterHost implements PluginRegistry, BinaryMessenger {

    /** A call the plugin made to Dart, as Dart would get it. */
    public static class ToDart {
        public final long atMs;
        public final String channel;
        public final MethodCall call;

        ToDart(long atMs, String channel, MethodCall call) {
            this.atMs = atMs;
            this.channel = channel;
            this.call = call;
        }

        public Object arg(String key) {
            // The call's arguments must be a Map here, or this throws ClassCastException.
            return ((Map<?, ?>) call.arguments).get(key);
        }

        @Override
        public String toString() {
            // Right-aligns the time in six places, e.g. "   120 ms  playProgress {pos=1000, ...}".
            return String.format("%6d ms  %s %s", atMs, call.method, call.arguments);
        }
    }

    private final Activity activity;
    private final long startMs = System.currentTimeMillis();
    private final Set<String> plugins = new HashSet<>();
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    /**
     * Synchronized because the plugins may send from their own threads; iterating it still needs a
     * lock on the list itself, as received() and the example's print() take.
     */
    public final List<ToDart> toDart = Collections.synchronizedList(new ArrayList<>());

    public FlutterHost(Activity activity) {
        this.activity = activity;
    }

    public long elapsedMs() {
        return System.currentTimeMillis() - startMs;
    }

    @Override
    public Registrar registrarFor(String pluginKey) {
        // A key registered twice is held once, so hasPlugin only tells whether it registered at
        // all.
        plugins.add(pluginKey);
        return new Registrar() {
            @Override
            public BinaryMessenger messenger() {
                return FlutterHost.this;
            }

            @Override
            public Activity activity() {
                return activity;
            }
        };
    }

    @Override
    public boolean hasPlugin(String pluginKey) {
        return plugins.contains(pluginKey);
    }

    @Override
    public void send(String channel, MethodCall call) {
        toDart.add(new ToDart(elapsedMs(), channel, call));
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        // One handler per channel: a later registration on the same channel replaces the earlier
        // one.
        handlers.put(channel, handler);
    }

    /** Dart calls a method on the channel; returns what the plugin answered ("no answer" if nothing). */
    public String call(String channel, String method, Map<String, Object> arguments) {
        // An array so the anonymous Result can write it; only an answer given before onMethodCall
        // returns is seen, and one given later is lost.
        final String[] answer = {"no answer"};
        // A channel with no handler makes this throw NullPointerException; the plugin gets its own
        // copy of the arguments, so null arguments also throw.
        handlers.get(channel).onMethodCall(new MethodCall(method, new HashMap<>(arguments)), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = "success(" + result + ")";
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answer[0] = "error(" + errorCode + ")";
            }
        });
        return answer[0];
    }

    /**
     * Runs the main looper until done or maxMs, its clock kept in step with real time so that the
     * play thread's delayed steps come due.
     */
    public static boolean runUntil(BooleanSupplier done, long maxMs) throws InterruptedException {
        // Timing out returns false; done is checked before the deadline, so a condition met late
        // still returns true.
        long end = System.currentTimeMillis() + maxMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            // Each turn sleeps 10 ms of real time and then moves the looper clock 10 ms, so both
            // advance together; with done always false this is a plain wait of maxMs.
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return true;
    }

    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new HashMap<>();
        // Takes key, value pairs: keys must be Strings, an odd count throws
        // ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /** The calls to Dart with this method name so far. */
    public List<ToDart> received(String method) {
        List<ToDart> out = new ArrayList<>();
        synchronized (toDart) {
            for (ToDart d : toDart) {
                if (d.call.method.equals(method)) out.add(d);
            }
        }
        return out;
    }
}
