/*
 * Bridges a Flutter method channel to a set of TextPlayer instances keyed by a caller-chosen
 * playerId. onMethodCall dispatches each call: "create" builds a player, and every other method
 * looks up the id and forwards to that player, answering 0 when the id is found. Players report
 * back through one shared AudioCallback, a Handler on the main looper. It turns their messages
 * into channel invocations named after its Event values, each carrying the playerId. registerWith
 * claims the canonical class name as a marker key in the registry, so repeated calls return early.
 */
package com.valvorio.reader.tsdq.plugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.valvorio.reader.tsdq.tts.PlayPart;
import com.valvorio.reader.tsdq.tts.TextPlayer;

import io.flutter.Log;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;

public class AudioPlayerPlugin implements MethodChannel.MethodCallHandler {

    private static final String tag = "AudioPlayerPlugin";
    private static final String pluginName = "com.valvorio.reader.tsdq/audio.player";
    private final AudioCallback audioCallback;

    /**
     * Entry point for the host; the channel is set up only on the first call for a given registry.
     */
    public static void registerWith(PluginRegistry registry) {
        if (alreadyRegisteredWith(registry)) {
            return;
        }
        PluginRegistry.Registrar registrar = registry.registrarFor(pluginName);
        AudioPlayerPlugin.registerWith(registrar);
    }

    private static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), pluginName);
        AudioPlayerPlugin audioPlayerPlugin = new AudioPlayerPlugin(channel, registrar.activity());
        channel.setMethodCallHandler(audioPlayerPlugin);
    }

    /**
     * Returns true when the marker key is already present; otherwise claims it through
     * registrarFor, so the next call with the same registry returns true.
     */
    private static boolean alreadyRegisteredWith(PluginRegistry registry) {
        final String key = AudioPlayerPlugin.class.getCanonicalName();
        if (registry.hasPlugin(key)) {
            return true;
        }
        registry.registrarFor(key);
        return false;
    }

    /**
     * Live players by playerId; in this class they are read and changed only in onMethodCall.
     */
    private final HashMap<String, TextPlayer> playerMap = new HashMap<>();
    private final Activity activity;
    private final MethodChannel channel;

    private AudioPlayerPlugin(MethodChannel channel, Activity activity) {
        this.channel = channel;
        this.activity = activity;
        // The callback is bound to the main looper, so channel invocations run on the platform
        // thread whichever thread a player reports from.
        this.audioCallback = new AudioCallback(Looper.getMainLooper(), channel);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Every method expects a map argument carrying a playerId.
        HashMap arguments = (HashMap) call.arguments;

        String playerId = (String) arguments.get("playerId");
        Log.d(tag, "method:" + call.method + ", player[" + playerId + "]");

        // "create" with an existing id replaces the map entry without destroying the old player.
        if ("create".equals(call.method)) {
            float playRate = 1;
            if (arguments.containsKey("playRate")) {
                // Dart doubles arrive as Double; a missing playRate leaves the normal speed of 1.
                playRate = ((Double) arguments.get("playRate")).floatValue();
            }
            playerMap.put(playerId, new TextPlayer(activity, playerId, playRate, audioCallback));
            result.success(0);
            return;
        }

        TextPlayer player = playerMap.get(playerId);
        // Unknown ids are logged and answered with an error.
        if (player == null) {
            Log.d(tag, "player id not exist.");
            result.error("player id not exist", call.method, null);
            return;
        }

        if ("playPart".equals(call.method)) {
            // The whole argument map is serialized to JSON and parsed back as a PlayPart, so
            // PlayPart's field names must match the map's keys.
            this.playPart(player, JSON.toJSONString(arguments));
        }
        else if ("resume".equals(call.method)) {
            player.resume();
        }
        else if ("pause".equals(call.method)) {
            player.pause();
        }
        else if ("stop".equals(call.method)) {
            player.stop();
        }
        else if ("release".equals(call.method)) {
            // Removes the entry and destroys the player, so a later call with that id needs a new
            // create first.
            playerMap.remove(playerId).destroy();
        }
        else if ("setPlayRate".equals(call.method)) {
            float playRate = 1;
            if (arguments.containsKey("playRate")) {
                playRate = ((Double) arguments.get("playRate")).floatValue();
            }
            player.setPlayRate(playRate);
        }

        // Reached for every method other than create, including names matched by no branch above,
        // which change nothing.
        result.success(0);
    }

    /**
     * A PlayPart that parses to null is logged and dropped, and the call is still answered with
     * success afterwards.
     */
    private void playPart(TextPlayer player, String arguments) {
        PlayPart param = JSON.parseObject(arguments, PlayPart.class);
        if (param == null) {
            Log.d(tag, "parse play param fail: " + arguments);
            return;
        }
        player.playPart(param);
    }

    /**
     * Players post Messages from their own threads through playDataOver, progress and startPlay.
     * handleMessage forwards each one as a channel call whose method name is the Event name and
     * whose arguments always include playerId.
     */
    public static class AudioCallback extends Handler {

        private enum Event {
            INVALID_MSG,
            playWait,
            playStart,
            playStop,
            playProgress
        }

        private final MethodChannel methodChannel;

        private AudioCallback(Looper looper, MethodChannel methodChannel) {
            super(looper);
            this.methodChannel = methodChannel;
        }

        @Override
        public void handleMessage(Message msg) {
            // what holds an Event ordinal; a value matching none of the four branches sends
            // nothing to the channel.
            int what = msg.what;
            HashMap<String, Object> arguments = new HashMap<>();
            arguments.put("playerId", msg.obj);
            if (what == Event.playStart.ordinal()) {
                methodChannel.invokeMethod(Event.playStart.name(), arguments);
            }
            else if (what == Event.playWait.ordinal()) {
                methodChannel.invokeMethod(Event.playWait.name(), arguments);
            }
            else if (what == Event.playStop.ordinal()) {
                // arg1 is 1 when loading finished successfully and -1 when it failed, as set in
                // playDataOver.
                arguments.put("loadSuccess", msg.arg1);
                methodChannel.invokeMethod(Event.playStop.name(), arguments);
            }
            else if (what == Event.playProgress.ordinal()) {
                // total is -1 while the full length is not yet known, as sent by TextPlayer.
                arguments.put("total", msg.arg1);
                arguments.put("pos", msg.arg2);
                methodChannel.invokeMethod(Event.playProgress.name(), arguments);
            }

            super.handleMessage(msg);
        }

        /**
         * Maps a play result to an event: 0 means waiting for more data (playWait), and 1 or -1
         * means playback ended (playStop with the result in arg1). Any other value returns without
         * sending.
         */
        public void playDataOver(String playerId, int playResult) {
            Message message = Message.obtain();
            message.obj = playerId;

            if (playResult == 0) {
                message.what = Event.playWait.ordinal();
            }
            else if (playResult == 1 || playResult == -1) {
                message.what = Event.playStop.ordinal();
                message.arg1 = playResult;
            }
            else {
                return;
            }

            sendMessage(message);
        }

        public void progress(String playerId, int total, int playPos) {
            Message message = Message.obtain();
            message.obj = playerId;
            message.what = Event.playProgress.ordinal();
            message.arg1 = total;
            message.arg2 = playPos;

            sendMessage(message);
        }

        public void startPlay(String playerId) {
            Message message = Message.obtain();
            message.obj = playerId;
            message.what = Event.playStart.ordinal();

            sendMessage(message);
        }

    }
}
