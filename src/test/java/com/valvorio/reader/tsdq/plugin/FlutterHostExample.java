package com.valvorio.reader.tsdq.plugin;

import static com.valvorio.reader.tsdq.plugin.FlutterHost.map;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import app.store.db.ReaderStore;
import stubserver.TtsServer;

/**
 * The host example (mvn -B test -Dtest=FlutterHostExample): plays the Flutter engine's part and no
 * more. Starts the stand-in TTS server, registers both plugins with a stand-in registrar, sends the
 * audio player the calls Dart would (create, playPart, pause, resume, setPlayRate, playPart, stop,
 * release) for a text of two parts through two vendors (iFlytek PCM, then Aliyun MP3), reports a
 * reading to the statistics channel, and prints what comes back. Not a test: surefire's default
 * includes leave it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayingAudioTrack.class)
public class FlutterHostExample {

    static final String AUDIO = "com.valvorio.reader.tsdq/audio.player";
    static final String STATISTIC = "com.valvorio.reader.tsdq/flutterPart.statistic";

    private FlutterHost host;
    private int printed;
    private int lastSecond = -1;
    private String lastMethod;

    @Test
    public void run() throws Exception {
        try (TtsServer tts = TtsServer.start()) {
            // The server's settings go into ReaderStore so the plugin's requests reach it and not
            // the vendors' own URLs.
            tts.settings().forEach(ReaderStore::putString);
            // Both counters are static and outlive a run, so they start from zero here.
            MobclickAgent.events.clear();
            ShadowPlayingAudioTrack.samplesWritten.set(0);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            host = new FlutterHost(activity);
            AudioPlayerPlugin.registerWith(host);
            FlutterPartStatistic.registerWith(host);
            System.out.println("tts stand-in at " + tts.url() + "; plugins registered");

            String[] parts = {"第一章 山村。清晨，雾气笼罩着小小的山村。", "鸡鸣声中，少年推开木门，望向远方的群山。"};
            send(AUDIO, "create", map("playerId", "p1", "playRate", 1.0));
            send(AUDIO, "playPart", part(parts[0], "iflytek", "xiaoyan", "iflytek-xiaoyan"));
            // Waits for 20 playProgress messages, at most 20 s, so the pause below lands mid-part.
            FlutterHost.runUntil(() -> host.received("playProgress").size() >= 20, 20000);
            print();
            send(AUDIO, "pause", map("playerId", "p1"));
            // A condition that never holds makes this a 100 ms wait, letting progress already
            // under way arrive before the print.
            FlutterHost.runUntil(() -> false, 100);
            print();
            // Counts playProgress sent during one second of pause; the line below prints the
            // difference.
            int before = host.received("playProgress").size();
            FlutterHost.runUntil(() -> false, 1000);
            System.out.println("       paused for 1 s: " + (host.received("playProgress").size() - before) + " playProgress");
            send(AUDIO, "resume", map("playerId", "p1"));
            // The first part has ended when its playStop arrives.
            FlutterHost.runUntil(() -> host.received("playStop").size() == 1, 30000);
            print();

            // The rate is set before the second part is asked for, so that part plays at 1.5.
            send(AUDIO, "setPlayRate", map("playerId", "p1", "playRate", 1.5));
            send(AUDIO, "playPart", part(parts[1], "ali", "xiaoyun", "ali-xiaoyun"));
            FlutterHost.runUntil(() -> host.received("playStop").size() == 2, 30000);
            print();
            send(AUDIO, "stop", map("playerId", "p1"));
            send(AUDIO, "release", map("playerId", "p1"));

            send(STATISTIC, "reportBookReading", map("sourceType", 1, "sourceName", "书城", "bookId", "b1",
                    "name", "山村少年", "chapter", 1));
            System.out.println("samples written to the audio track: " + ShadowPlayingAudioTrack.samplesWritten.get()
                    + " (" + ShadowPlayingAudioTrack.samplesWritten.get() / 16 + " ms at 16 kHz)");
            System.out.println("analytics stand-in events:");
            for (MobclickAgent.Event e : MobclickAgent.events) System.out.println("       " + e);
        }
    }

    private void send(String channel, String method, Map<String, Object> arguments) {
        System.out.println(String.format("%6d ms  -> %s %s: %s", host.elapsedMs(), method, arguments,
                host.call(channel, method, arguments)));
    }

    /**
     * What came back since the last print: playProgress once per second of audio and the last one,
     * a run of playWait (sent every 20 ms while the audio is loading) once.
     */
    private void print() {
        synchronized (host.toDart) {
            // printed carries over between calls, so each print starts at the first entry not yet
            // shown; n is read under the lock.
            for (int n = host.toDart.size(); printed < n; printed++) {
                FlutterHost.ToDart d = host.toDart.get(printed);
                String method = d.call.method;
                boolean progress = method.equals("playProgress");
                // playProgress prints when its whole second changes (pos 999 is second 0, 1000 is
                // second 1) or when it is the newest entry; other methods print only when they
                // differ from the entry before, so a run of playWait shows once.
                if (progress ? (Integer) d.arg("pos") / 1000 != lastSecond || printed == n - 1 : !method.equals(lastMethod)) {
                    System.out.println("  <- " + d);
                }
                if (progress) lastSecond = (Integer) d.arg("pos") / 1000;
                lastMethod = method;
            }
        }
    }

    private static Map<String, Object> part(String text, String vendor, String vendorCode, String voiceCode) {
        return map("playerId", "p1", "text", text, "textLength", text.length(), "vendor", vendor,
                "vendorCode", vendorCode, "voiceCode", voiceCode);
    }
}
