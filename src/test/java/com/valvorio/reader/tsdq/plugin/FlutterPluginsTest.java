/*
 * Drives the audio-player and statistic method channels through FlutterHost the way the Flutter
 * engine would, with a local TtsServer supplying the TTS settings and the synthesized audio. setUp
 * builds an activity, registers both plugins on the host and resets the two static recorders,
 * MobclickAgent.events and ShadowPlayingAudioTrack.samplesWritten. Each test sends a method and an
 * argument map with host.call and compares the "success(...)" or "error(...)" string it returns.
 * It then polls host.received for the callbacks sent back to Dart, using FlutterHost.runUntil. The
 * AudioTrack shadow consumes samples in real time, so pausing and progress behave as they would
 * during timed playback.
 */
package com.valvorio.reader.tsdq.plugin;

import static com.valvorio.reader.tsdq.plugin.FlutterHost.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import app.store.db.ReaderStore;
import stubserver.TtsServer;

/** J19/J20: the audio player and statistics channels, called as the Flutter engine would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayingAudioTrack.class)
public class FlutterPluginsTest {

    /**
     * Channel names passed to host.call; they have to match the names the plugins registered under
     * in setUp.
     */
    static final String AUDIO = "com.valvorio.reader.tsdq/audio.player";
    static final String STATISTIC = "com.valvorio.reader.tsdq/flutterPart.statistic";

    private FlutterHost host;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new FlutterHost(activity);
        AudioPlayerPlugin.registerWith(host);
        FlutterPartStatistic.registerWith(host);
        // Both recorders are static, so counts left by an earlier test would otherwise leak into
        // the sizes asserted below.
        MobclickAgent.events.clear();
        ShadowPlayingAudioTrack.samplesWritten.set(0);
    }

    @Test
    public void audioChannelPlaysPartsAndAnswersKnownPlayersOnly() throws Exception {
        try (TtsServer tts = TtsServer.start()) {
            // Copies each of the server's setting pairs into ReaderStore, so the player reaches
            // the local server rather than real vendors.
            tts.settings().forEach(ReaderStore::putString);
            assertEquals("success(0)", host.call(AUDIO, "create", map("playerId", "p1")));
            String text = "第一章，你好。";
            assertEquals("success(0)", host.call(AUDIO, "playPart", map("playerId", "p1", "text", text,
                    "textLength", text.length(), "vendor", "baidu", "vendorCode", "0", "voiceCode", "baidu-dxm")));
            // Waits up to 30 s for more than five progress callbacks, so playback is well under
            // way before the pause.
            assertTrue(FlutterHost.runUntil(() -> host.received("playProgress").size() > 5, 30000));

            // paused, the track takes no samples and no progress goes back
            assertEquals("success(0)", host.call(AUDIO, "pause", map("playerId", "p1")));
            // The first short run lets progress that was already queued before the pause arrive.
            // The count taken afterwards must then stay the same over the next 500 ms.
            FlutterHost.runUntil(() -> false, 100);
            int sent = host.received("playProgress").size();
            FlutterHost.runUntil(() -> false, 500);
            assertEquals(sent, host.received("playProgress").size());
            assertEquals("success(0)", host.call(AUDIO, "resume", map("playerId", "p1")));
            // After the resume, the part has to play to its end, which is signalled by a playStop
            // callback.
            assertTrue(FlutterHost.runUntil(() -> !host.received("playStop").isEmpty(), 30000));

            assertEquals(1, host.received("playStart").size());
            // A part that loaded and played ends with loadSuccess 1; the failed parts below end
            // with -1.
            assertEquals(1, host.received("playStop").get(0).arg("loadSuccess"));
            List<FlutterHost.ToDart> progress = host.received("playProgress");
            FlutterHost.ToDart last = progress.get(progress.size() - 1);
            long samples = ShadowPlayingAudioTrack.samplesWritten.get();
            assertTrue("samples " + samples, samples > 8000);
            // The last progress total is the written sample count divided by 16, within a delta of
            // 2; for example, 16000 samples give a total of 1000 (±2).
            assertEquals(samples / 16, ((Integer) last.arg("total")).longValue(), 2);
            // At the end, the position equals the total, so the progress reached the last sample.
            assertEquals(last.arg("total"), last.arg("pos"));

            // a voice the start-data server does not know: the part ends as failed
            assertEquals("success(0)", host.call(AUDIO, "playPart", map("playerId", "p1", "text", text,
                    "textLength", text.length(), "vendor", "baidu", "vendorCode", "0", "voiceCode", "baidu-none")));
            assertTrue(FlutterHost.runUntil(() -> host.received("playStop").size() == 2, 10000));
            assertEquals(-1, host.received("playStop").get(1).arg("loadSuccess"));
            // The failure is also reported as an analytics event, and it is the most recent one
            // recorded.
            assertEquals("tts-param-fail", MobclickAgent.events.get(MobclickAgent.events.size() - 1).id);

            assertEquals("success(0)", host.call(AUDIO, "release", map("playerId", "p1")));
            // Once released, the id is unknown to the plugin, so any later call for it answers
            // with this error.
            assertEquals("error(player id not exist)", host.call(AUDIO, "pause", map("playerId", "p1")));
        }
    }

    /** A player released right after its part is asked for: the part's synthesis never starts. */
    @Test
    public void releasedPlayerDropsItsPart() throws Exception {
        try (TtsServer tts = TtsServer.start()) {
            tts.settings().forEach(ReaderStore::putString);
            host.call(AUDIO, "create", map("playerId", "p2"));
            String text = "第一章，你好。";
            host.call(AUDIO, "playPart", map("playerId", "p2", "text", text,
                    "textLength", text.length(), "vendor", "baidu", "vendorCode", "0", "voiceCode", "baidu-dxm"));
            // The release comes straight after playPart, with nothing run in between, so the
            // queued synthesis finds the player already gone.
            assertEquals("success(0)", host.call(AUDIO, "release", map("playerId", "p2")));
            // runUntil returns false when its condition never held within the time, so the
            // assertion means no analytics event was recorded.
            assertFalse("tts-start sent", FlutterHost.runUntil(() -> !MobclickAgent.events.isEmpty(), 5000));
        }
    }

    /** Issue 30: a vendor answering an error status, or its answer cut off mid-body, ends the part as failed. */
    @Test
    public void failedVendorAnswersEndThePartAsFailed() throws Exception {
        try (TtsServer tts = TtsServer.start()) {
            tts.settings().forEach(ReaderStore::putString);
            // The cut prefix routes a vendor request to a server path that breaks its answer off;
            // a "gone" path answers with an error status.
            String text = "第一章，你好。", cut = tts.url() + "cut/";
            host.call(AUDIO, "create", map("playerId", "p1"));
            String[][] parts = {  // vendor, voiceCode, vendorCode, the vendor's URL setting, its URL
                    {"ali", "ali-xiaoyun", "xiaoyun", "tts_url_ali", tts.url() + "gone"},
                    {"baidu", "baidu-dxm", "0", "tts_url_baidu", tts.url() + "gone"},
                    {"ali", "ali-xiaoyun", "xiaoyun", "tts_url_ali", cut + "ali/stream/v1/tts"},
                    {"baidu", "baidu-dxm", "0", "tts_url_baidu", cut + "baidu/text2audio"},
                    {"baidu", "baidu-dxm", "0", "url", tts.cacheUrl("1", 0, 0, 10).replace(tts.url(), cut)}};
            for (int i = 0; i < parts.length; i++) {
                String[] p = parts[i];
                // Vendor URL settings stay in the store, so a later row's URL replaces an earlier
                // one. The last row passes its URL in the call instead.
                if (!p[3].equals("url")) ReaderStore.putString(p[3], p[4]);
                host.call(AUDIO, "playPart", map("playerId", "p1", "text", text, "textLength", text.length(),
                        "vendor", p[0], "voiceCode", p[1], "vendorCode", p[2], "url", p[3].equals("url") ? p[4] : null));
                // A copy of i + 1 that the lambda can capture, since i itself changes.
                int n = i + 1;
                // Each part adds exactly one playStop, so the i-th part is finished once there are
                // n of them.
                assertTrue(p[4], FlutterHost.runUntil(() -> host.received("playStop").size() == n, 20000));
                assertEquals(p[4], -1, host.received("playStop").get(i).arg("loadSuccess"));
            }
        }
    }

    @Test
    public void statisticChannelReportsReadingToUmeng() {
        host.call(STATISTIC, "reportBookReading", map("sourceType", 1, "sourceName", "书城", "bookId", "b1",
                "name", "书名", "chapter", 12));
        // This second report omits sourceName and gives a chapter that is not a number.
        host.call(STATISTIC, "reportBookReading", map("sourceType", 1, "bookId", "b1", "name", "书名", "chapter", "x"));

        assertEquals(2, MobclickAgent.events.size());
        MobclickAgent.Event first = MobclickAgent.events.get(0);
        assertEquals("book-chapter-times", first.id);
        // A numeric chapter is kept as an Integer, while sourceType 1 is recorded as the string
        // "1".
        assertEquals(12, first.attributes.get("chapter"));
        assertEquals("书名", first.attributes.get("bookName"));
        assertEquals("1", first.attributes.get("sourceType"));
        // A chapter that is not a number is left out of the attributes, and the missing sourceName
        // is recorded as the string "null".
        assertFalse(MobclickAgent.events.get(1).attributes.containsKey("chapter"));
        assertEquals("null", MobclickAgent.events.get(1).attributes.get("sourceName"));
    }
}
