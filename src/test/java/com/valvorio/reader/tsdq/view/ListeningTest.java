/*
 * Drives the listening feature end to end under Robolectric. Before each test a book server and a
 * TTS server start, the book server gets the TTS address, and the TTS settings are stored for the
 * app; after each test both servers are closed. Most tests walk the UI from the home screen to
 * PlayActivity. They then use pump to run the main looper, forward every started service intent to
 * one shared PlayService, and poll the sticky PlaybackState on EventBus until a condition holds. A
 * listener on ShadowAudioTrack counts written samples and slows the writer, so sample counts show
 * that sound reached the track. Other tests call TtsEngine and the workers directly on segments
 * built from a short text.
 */
package com.valvorio.reader.tsdq.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.AppHarness;
import com.valvorio.reader.tsdq.HomeActivity;
import com.valvorio.reader.tsdq.bo.Speaker;
import com.valvorio.reader.tsdq.service.play.PlayService;
import com.valvorio.reader.tsdq.view.ui.widget.BookBanner;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import app.store.BookShelfStore;
import app.store.db.ReaderStore;
import app.tts.model.AudioSegment;
import app.tts.model.AudioChunk;
import app.tts.worker.TtsEngine;
import com.aispeech.tts.MP3Decoder;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.db.entity.Chapter;
import app.tts.model.SpeechPlayer;
import stubserver.BookServer;
import stubserver.TtsServer;

/** Issue 15: listening from the book detail page through the stand-in TTS vendors. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ListeningTest {
    /**
     * Book server started fresh for every test; its TTS address is set to the TTS server's before
     * any screen opens.
     */
    BookServer books;
    TtsServer tts;
    /**
     * Built lazily by pump on the first started service intent and shared for the rest of the
     * test; stays null if nothing started the service, which close checks.
     */
    ServiceController<PlayService> service;
    /**
     * Running total of 16-bit samples written to any AudioTrack; tests read it to tell sound from
     * silence, and one test resets it to measure only later audio.
     */
    final AtomicLong samples = new AtomicLong();
    /** Counts the samples written to the AudioTrack, taking twice real time's pace (16 kHz mono 16-bit). */
    final ShadowAudioTrack.OnAudioDataWrittenListener counter = (track, data, format) -> {
        // Two bytes per sample: a 3200-byte write adds 1600 samples.
        samples.addAndGet(data.length / 2);
        try {
            // The sleep runs on the writing thread itself and throttles it: 3200 bytes, 0.1 s of
            // audio at 16 kHz, cost 50 ms.
            Thread.sleep(data.length / 64);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the writing thread can still see it.
            Thread.currentThread().interrupt();
        }
    };

    @Before
    public void servers() throws Exception {
        // Order matters: the TTS address and settings must be in place before any activity or
        // worker reads them.
        books = AppHarness.startServer();
        tts = TtsServer.start();
        books.setTtsUrl(tts.url());
        // Copies every key of the TTS server's settings into the app's store, so the vendor
        // workers call this server.
        for (Map.Entry<String, String> e : tts.settings().entrySet()) ReaderStore.putString(e.getKey(), e.getValue());
        // Registered per test and removed in close, so one test's listener does not keep counting
        // in the next.
        ShadowAudioTrack.addAudioDataListener(counter);
        // Gives every data source the shadow MediaPlayer sees a 10 000 ms duration and no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    @After
    public void close() throws Exception {
        ShadowAudioTrack.removeAudioDataListener(counter);
        // Asks the service to exit before the servers it talks to are closed.
        if (service != null) service.get().onStartCommand(new Intent(PlayService.ACTION_EXIT_PLAY), 0, 1);
        tts.close();
        books.close();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // lets ButterKnife's click debounce re-enable
    }

    /** Runs the main looper (its clock along with real time), hands started intents to PlayService; until done or ms. */
    boolean pump(long ms, BooleanSupplier done) throws InterruptedException {
        // Robolectric records service starts on the application instead of running them; the loop
        // below delivers them by hand.
        Application app = RuntimeEnvironment.getApplication();
        // The limit is in wall time because the TTS and audio threads run in real time, not on the
        // looper's clock.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            // Advances the paused main looper by 20 ms and runs what falls due, in step with the
            // 20 ms sleep below.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                // The first intent creates PlayService; later ones go to the same instance, so
                // state from earlier commands carries over.
                if (service == null) service = Robolectric.buildService(PlayService.class).create();
                // Each queued intent reaches onStartCommand in the order it was started.
                service.get().onStartCommand(i, 0, 1);
            }
            // A null condition never ends early, so pump(500, null) simply lets about half a
            // second pass on both clocks.
            if (done != null && done.getAsBoolean()) return true;
            // Checked after the condition, so a condition met on the last round still returns
            // true.
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }

    /**
     * Adds root and every descendant that is an instance of type to out, depth first with parents
     * before children, and returns out.
     */
    static <T extends View> List<T> find(View root, Class<T> type, List<T> out) {
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) find(((ViewGroup) root).getChildAt(i), type, out);
        }
        return out;
    }

    static <A extends Activity> A follow(Activity from, Class<A> type) {
        // Takes the oldest start not yet consumed from the source activity, so each call uses up
        // one start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume with the real intent, so it
        // reads its extras as in the app.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A tap at the given share of the view's width between its paddings. */
    static void touch(View v, float fraction) {
        // Both events share one downTime; the up event is stamped 50 ms after the down.
        long t = SystemClock.uptimeMillis();
        // Worked example: width 1000, paddings 40 and 40, fraction 0.5 gives x = 40 + 920 * 0.5 =
        // 500; y is the vertical middle.
        float x = v.getPaddingStart() + (v.getWidth() - v.getPaddingStart() - v.getPaddingEnd()) * fraction, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static SpeechPlayer.PlaybackState state() {
        // The last PlaybackState posted sticky on the default EventBus, or null before any was
        // posted.
        return EventBus.getDefault().getStickyEvent(SpeechPlayer.PlaybackState.class);
    }

    String st() {
        SpeechPlayer.PlaybackState s = state();
        // Failure message: play and load state, chapter:offset position and the sample count, or
        // "no state" before the first post.
        return s == null ? "no state" : s.playState + "/" + s.loadState + " at " + s.position.getChapter() + ":" + s.position.getOffset() + " samples " + samples;
    }

    boolean playing() {
        return state() != null && state().playState == SpeechPlayer.PlayState.playing;
    }

    /** Home -> store row -> detail -> 免费听书: the listening screen with its speaker list loaded. */
    PlayActivity openPlay() throws Exception {
        return openPlay(0);
    }

    /** As openPlay(), through the given BookBanner row (the first rows hold books 1, 3, 2, 4). */
    PlayActivity openPlay(int row) throws Exception {
        // Each step settles or pumps before the next, since the store rows and the detail page
        // fill from the book server asynchronously.
        HomeActivity home = AppHarness.startHome();
        AppHarness.settle(1500);
        List<BookBanner> rows = find(home.getWindow().getDecorView(), BookBanner.class, new ArrayList<>());
        assertFalse("no book in the store rows", rows.isEmpty());
        // The click starts DetailActivity from home; follow builds it from that intent.
        rows.get(row).performClick();
        DetailActivity detail = follow(home, DetailActivity.class);
        AppHarness.settle(1000);
        // The detail page's second nav button starts PlayActivity.
        detail.findViewById(R.id.detail_nav_btn_2).performClick();
        PlayActivity play = follow(detail, PlayActivity.class);
        // Waits until a speaker is selected and a state is posted; later steps call state()
        // without a null check.
        assertTrue("no speaker list", pump(15000, () -> play.viewModel.getSelectedSpeaker() != null && state() != null));
        return play;
    }

    /** Clicks a row of the first RecyclerView under root (laid out first: panels added late have no size yet). */
    static void clickRow(View root, int row) {
        // Only the first RecyclerView found depth first is used.
        RecyclerView list = find(root, RecyclerView.class, new ArrayList<>()).get(0);
        // A fixed 1080 px width and up to 1920 px height give a list added after the last layout
        // pass a size, so its rows get created and bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // A row the list did not lay out has no holder, and the call fails with a
        // NullPointerException.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    @Test
    public void listenFromDetailPage() throws Exception {
        PlayActivity play = openPlay();
        assertEquals("iflytek-xiaoyan", play.viewModel.getSelectedSpeaker().getVoiceCode());
        assertEquals(play.book.getName(), play.vBookName.getText().toString());

        // play: synthesised, decoded, stretched and written to the AudioTrack; title and progress follow
        play.findViewById(R.id.play_operation_bar_play).performClick();
        // Sound means not paused, over 16000 samples written (more than a second at 16 kHz) and
        // the seek bar past zero.
        assertTrue("no sound", pump(20000, () -> state().playState != SpeechPlayer.PlayState.pause && samples.get() > 16000 && play.vPlaySeekBar.position > 0));
        assertEquals(state().currentChapter().getTitle(), play.vChapterName.getText().toString());
        // A null url in the current chunk's task shows the audio was synthesised, not read from a
        // cached file.
        assertNull("book 1 has no recorded audio", service.get().playController.ttsPlayer.chunkBuffer.currentChunk.task.url);
        // Kept for later: its big content view provides the notification buttons clicked below.
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull("no notification", n);

        // pause and resume
        play.findViewById(R.id.play_operation_bar_play).performClick();
        assertTrue(st(), pump(5000, () -> state().playState == SpeechPlayer.PlayState.pause));
        long paused = samples.get();
        // Half a second with no new samples shows nothing is written while paused.
        pump(500, null);
        assertEquals(paused, samples.get());
        play.findViewById(R.id.play_operation_bar_play).performClick();
        // Resuming must both report playing and write past the paused count.
        assertTrue(st(), pump(10000, () -> playing() && samples.get() > paused));

        // next / previous chapter
        play.findViewById(R.id.play_operation_bar_next).performClick();
        // Chapters are zero-based: next moves from 0 to 1, previous back to 0.
        assertTrue(st(), pump(15000, () -> state().position.getChapter() == 1 && playing()));
        play.findViewById(R.id.play_operation_bar_pre).performClick();
        assertTrue(st(), pump(15000, () -> state().position.getChapter() == 0 && playing()));

        // seek to the middle of the chapter
        touch(play.vPlaySeekBar, 0.5f);
        // Tapping the seek bar's middle must move the offset beyond 50 and keep playing.
        assertTrue(st(), pump(5000, () -> state().position.getOffset() > 50 && playing()));

        // chapter list: pick the third chapter
        play.findViewById(R.id.play_operation_bar_menu).performClick();
        // The menu button starts the chapter list for a result; the test builds that activity
        // itself and hands its result back below.
        Intent forList = shadowOf(play).getNextStartedActivityForResult().intent;
        ChapterListActivity list = Robolectric.buildActivity(ChapterListActivity.class, forList).setup().get();
        AppHarness.settle(1000);
        // Row 2 is the third chapter.
        clickRow(list.getWindow().getDecorView(), 2);
        // Delivers the list's result intent to play as onActivityResult would receive it.
        shadowOf(play).receiveResult(forList, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertTrue(st(), pump(15000, () -> state().position.getChapter() == 2 && playing()));

        // notification controls: previous chapter, then pause
        Application app = RuntimeEnvironment.getApplication();
        // Inflates the notification's big RemoteViews into a throwaway parent so its previous
        // button can be clicked.
        n.bigContentView.apply(app, new FrameLayout(app)).findViewById(R.id.img_previous).performClick();
        assertTrue(st(), pump(15000, () -> state().position.getChapter() == 1));
        // Inflated again because each apply builds new views.
        n.bigContentView.apply(app, new FrameLayout(app)).findViewById(R.id.img_play).performClick();
        assertTrue(st(), pump(5000, () -> state().playState == SpeechPlayer.PlayState.pause));
        play.findViewById(R.id.play_operation_bar_play).performClick();
        assertTrue(st(), pump(10000, this::playing));

        // speed: the 1.5x step of the speed bar sets the stretcher's rate
        play.findViewById(R.id.play_operation_bar_speed).performClick();
        pump(300, null);
        touch(play.findViewById(R.id.play_config_speed), 3 / 7f);
        pump(1000, null);
        assertEquals("1.5X", play.vSpeakSpeed.getText().toString());
        // The service's stretcher tempo must match the chosen step within 0.01.
        assertEquals(1.5f, service.get().playController.ttsPlayer.chunkBuffer.stretcher.tempo, 0.01f);
        play.onBackPressed();

        // background music: the first entry plays through MusicPlayer
        play.findViewById(R.id.play_operation_bar_music).performClick();
        // The music list loads asynchronously; the row is clicked only once it has entries.
        assertTrue(st(), pump(5000, () -> play.viewModel.getBgMusicList() != null && !play.viewModel.getBgMusicList().isEmpty()));
        clickRow(panel(play, "backMusic"), 0);
        // The shadow state STARTED means the service's background player was started, not only
        // prepared.
        assertTrue(st(), pump(5000, () -> service.get().backMusicPlayer.mediaPlayer != null
                && shadowOf(service.get().backMusicPlayer.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED));
        play.onBackPressed();

        // sleep timer: 8 minutes, then playback stops
        play.findViewById(R.id.play_operation_bar_time).performClick();
        pump(300, null);
        // Row 1 is the 8-minute entry checked below.
        clickRow(panel(play, "timer"), 1);
        pump(300, null);
        assertEquals(8, state().timer.minutes);
        // The clock may show 07:xx or 08:xx, depending on whether a tick has passed since the
        // timer was set.
        assertTrue(play.vClockTip.getText().toString(), play.vClockTip.getText().toString().matches("0[78]:\\d\\d"));
        state().timer.seconds = 2;  // skip to the last two seconds of the 8 minutes
        // Each round advances the looper one second so the timer ticks; ten rounds bound the loop
        // if it never reaches zero.
        for (int i = 0; i < 10 && state().timer.seconds > 0; i++) shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Reaching zero must pause playback.
        assertTrue(st(), pump(5000, () -> state().playState == SpeechPlayer.PlayState.pause));

        // to reading: ReadActivity at the playing point
        play.findViewById(R.id.play_operation_bar_read).performClick();
        // Only the intent is checked; ReadActivity itself is not built.
        Intent read = shadowOf(play).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        // The shelf record holds the chapter that was playing when leaving for reading.
        assertEquals(state().position.getChapter(), BookShelfStore.getBookRecord(play.book).recordChapter);
        assertTrue(play.isFinishing());
    }

    /** Issue 25: book 3 has recorded audio for 小燕 (book 1 above has none): TtsServer's cache files play. */
    @Test
    public void recordedBookPlaysFromTheFileCache() throws Exception {
        // Row 1 holds book 3.
        PlayActivity play = openPlay(1);
        assertEquals("3", play.book.getBookId());
        play.findViewById(R.id.play_operation_bar_play).performClick();
        // String.valueOf turns a null url into text, so while chunks are still synthesised the
        // check fails instead of throwing.
        assertTrue(st(), pump(20000, () -> samples.get() > 16000
                && String.valueOf(service.get().playController.ttsPlayer.chunkBuffer.currentChunk.task.url).startsWith(tts.url() + "cache/3/0/")));
    }

    /**
     * Throws a NullPointerException if no fragment was added under tag.
     */
    static View panel(PlayActivity play, String tag) {
        return play.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    @Test
    public void speakerSwitchAndPaidUnlock() throws Exception {
        PlayActivity play = openPlay();
        play.findViewById(R.id.play_operation_bar_play).performClick();
        pump(300, null);  // ButterKnife drops a second click in the same frame
        // Opens the speaker panel; the pump lets it be added before its list is clicked.
        play.findViewById(R.id.play_speaker_switch).performClick();
        pump(500, null);
        // the free 度小美 (row 3): Baidu's MP3, decoded, reaches the AudioTrack
        clickRow(panel(play, "speaker"), 3);
        // The pipeline switches speaker asynchronously after the selection.
        assertTrue(st(), pump(15000, () -> service.get().playController.pipeline.speaker.getVoiceCode().equals("baidu-dxm")));
        // Counting restarts so the 16000 samples below come from the new speaker.
        samples.set(0);
        // An mp3 current chunk shows this voice's audio went through the decoder before reaching
        // the track.
        assertTrue(st(), pump(20000, () -> samples.get() > 16000 && service.get().playController.ttsPlayer.chunkBuffer.currentChunk.format == TtsEngine.AudioFormat.mp3));
        // the paid 小峰 (row 1): the unlock panel; the ad closes unrewarded and the speaker stays locked
        play.findViewById(R.id.play_speaker_switch).performClick();
        pump(500, null);
        clickRow(panel(play, "speaker"), 1);
        pump(300, null);
        // Choosing a locked paid speaker adds the unlock_ad fragment instead of switching.
        assertNotNull(play.getSupportFragmentManager().findFragmentByTag("unlock_ad"));
        play.findViewById(R.id.unlock_ad_btn_sure).performClick();
        pump(1000, null);
        // No deadline stored, read as the default 0, means the unrewarded ad unlocked nothing.
        assertEquals(0, ReaderStore.getLong("play_last_unlock_time_deadline", 0));
        assertEquals("baidu-dxm", play.viewModel.getSelectedSpeaker().getVoiceCode());

        // a rewarded video unlocks it for the reward hours and selects it
        TTRewardVideoAd.grantNextRewardForTest();
        play.findViewById(R.id.unlock_ad_btn_sure).performClick();
        pump(1000, null);
        assertEquals("iflytek-xiaofeng", play.viewModel.getSelectedSpeaker().getVoiceCode());
        assertTrue(play.isFreeOrUnlocked());
        // Milliseconds left on the unlock.
        long left = ReaderStore.getLong("play_last_unlock_time_deadline", 0) - System.currentTimeMillis();
        // Between 2.9 and 3 hours: 10 440 000 < left <= 10 800 000 ms, allowing for the time spent
        // since the reward.
        assertTrue(left > 2.9 * 3600_000 && left <= 3 * 3600_000);
        // The service's pipeline follows the new selection too.
        assertTrue(st(), pump(5000, () -> service.get().playController.pipeline.speaker.getVoiceCode().equals("iflytek-xiaofeng")));
    }

    /** Each vendor's worker (and the file cache) turns a sentence into PCM through the stand-in. */
    @Test
    public void eachVendorSpeaksASentence() throws Exception {
        String text = "第一章 断剑\n少年在山门前拾起一柄断剑。";
        // byToken is built as the inverse of byChar; where several characters share a token, the
        // last index wins.
        HashMap<Integer, Integer> byChar = AudioSegment.buildTokenMap(text), byToken = new HashMap<>();
        for (int i = 0; i < text.length(); i++) byToken.put(byChar.get(i), i);
        Book book = new Book();
        book.setBookId("1");
        Chapter chapter = new Chapter();
        chapter.setTitle("第一章 断剑");
        Map<String, Speaker> speakers = new HashMap<>();
        // Speakers come from the book server's default data file, keyed by voice code; a repeated
        // code keeps the last entry.
        try (java.io.Reader r = new java.io.FileReader(BookServer.DEFAULT_DATA_FILE)) {
            for (JsonElement e : JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("speakers")) {
                Speaker s = new Gson().fromJson(e, Speaker.class);
                speakers.put(s.getVoiceCode(), s);
            }
        }
        for (String voice : new String[]{"iflytek-xiaoyan", "soundai-xiaoxin", "baidu-dxm", "ali-xiaoyun", "cache"}) {
            AudioSegment task = new AudioSegment(book, chapter, null, 0, text.length(), byChar, byToken, text);
            // Any code missing from the data file falls back to the baidu-dxm speaker; for cache
            // the task also gets a file-cache url.
            task.speaker = speakers.getOrDefault(voice, speakers.get("baidu-dxm"));
            if (voice.equals("cache")) task.url = tts.cacheUrl("1", 0, 0, text.length());
            long pcm = 0;
            // The decoder is initialised again for each voice before any of its chunks is decoded.
            MP3Decoder.init();
            short[] left = new short[10440], right = new short[10440];
            for (AudioChunk chunk : TtsEngine.synthesize(task).blockingIterable()) {
                // PCM chunks count two bytes per sample; other chunks are decoded and the
                // decoder's return value is added.
                if (chunk.format == TtsEngine.AudioFormat.pcm) pcm += chunk.data.length / 2;
                else pcm += MP3Decoder.decode(chunk.data, chunk.data.length, left, right);
            }
            // Each voice must give over 16000 samples for the sentence; the message names the
            // voice.
            assertTrue(voice + " gave " + pcm + " samples", pcm > 16000);
        }
    }

    /** Issue 29: a timer row tapped right after a state change, before the rows are laid out again. */
    @Test
    public void timerRowTappedRightAfterAStateChange() throws Exception {
        PlayActivity play = openPlay();
        play.findViewById(R.id.play_operation_bar_time).performClick();
        pump(300, null);
        // Lays the timer list out as clickRow does, but keeps the row view instead of clicking it
        // at once.
        RecyclerView list = find(panel(play, "timer"), RecyclerView.class, new ArrayList<>()).get(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // Row 1's view is taken before the rebind, and this same view is clicked below.
        View eight = list.findViewHolderForAdapterPosition(1).itemView;
        EventBus.getDefault().postSticky(state());  // as the player posts its state, the rows are rebound
        eight.performClick();
        pump(300, null);
        assertEquals(8, state().timer.minutes);
        // Row 0 turns the timer off.
        clickRow(panel(play, "timer"), 0);  // timer off: a running timer's tick would post this state after the test
        pump(300, null);
    }

    /** Issue 29: the first chunk of a segment that starts mid-chapter lies after a point before the segment. */
    @Test
    public void segmentStartingMidChapterLiesAfterAnEarlierPoint() {
        String text = "第一章 断剑\n少年在山门前拾起一柄断剑。";
        HashMap<Integer, Integer> byChar = AudioSegment.buildTokenMap(text), byToken = new HashMap<>();
        for (int i = 0; i < text.length(); i++) byToken.put(byChar.get(i), i);
        // The segment starts at character 7 and runs to the text's end.
        AudioSegment task = new AudioSegment(new Book(), new Chapter(), null, 7, text.length(), byChar, byToken, text);
        // 3200 zero bytes of PCM as the segment's first chunk.
        AudioChunk first = new AudioChunk(task, new byte[3200], 0, TtsEngine.AudioFormat.pcm);
        // the player's start point at 章 (char 2) takes the chunk whole, from its beginning
        assertTrue(new app.tts.model.SpeechPipeline.StartPoint(0, 2, null).consume(first));
        assertEquals(0f, first.getProgress(), 0f);
        // 1 places the chunk after BookPoint(0, 2) even though it is the first chunk of the
        // segment.
        assertEquals(1, first.comparePosition(new com.valvorio.reader.tsdq.bo.BookPoint(0, 2)));
    }

    /** A task of the voice over the text, as AudioSegment cuts one from a chapter of book 1. */
    static AudioSegment segment(String voice, String text) throws Exception {
        // Same inverse token map as in the tests above.
        HashMap<Integer, Integer> byChar = AudioSegment.buildTokenMap(text), byToken = new HashMap<>();
        for (int i = 0; i < text.length(); i++) byToken.put(byChar.get(i), i);
        Book book = new Book();
        book.setBookId("1");
        AudioSegment task = new AudioSegment(book, new Chapter(), null, 0, text.length(), byChar, byToken, text);
        try (java.io.Reader r = new java.io.FileReader(BookServer.DEFAULT_DATA_FILE)) {
            for (JsonElement e : JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("speakers")) {
                // Matches on the raw voiceCode field; with no match the speaker is left as the
                // constructor set it.
                if (e.getAsJsonObject().get("voiceCode").getAsString().equals(voice)) task.speaker = new Gson().fromJson(e, Speaker.class);
            }
        }
        return task;
    }

    /** Issue 30: a vendor's answer cut off mid-body, or a refused websocket handshake, ends the worker's output with an error. */
    @Test
    public void vendorWorkersEndWithAnErrorWhenTheConnectionFails() throws Exception {
        // Prefix of the failing routes on the TTS server.
        String text = "第一章 断剑\n少年在山门前拾起一柄断剑。", cut = tts.url() + "cut/";
        // Overrides the vendor URLs stored in setup so these workers reach the failing routes.
        ReaderStore.putString("tts_url_ali", cut + "ali/stream/v1/tts");
        ReaderStore.putString("tts_url_baidu", cut + "baidu/text2audio");
        List<io.reactivex.Observable<AudioChunk>> runs = new ArrayList<>();
        for (String voice : new String[]{"ali-xiaoyun", "baidu-dxm", "cache"}) {
            // The cache run uses the baidu-dxm speaker; only its url differs.
            AudioSegment task = segment(voice.equals("cache") ? "baidu-dxm" : voice, text);
            // The cache url keeps its path but moves under cut/ by swapping its base.
            if (voice.equals("cache")) task.url = tts.cacheUrl("1", 0, 0, text.length()).replace(tts.url(), cut);
            runs.add(TtsEngine.synthesize(task));
        }
        // the start data names a websocket path the stand-in does not upgrade
        String ws = "{\"url\":\"" + tts.url().replace("http", "ws") + "gone\",\"appId\":\"a\",\"speed\":5}";
        for (app.tts.worker.TtsWorker worker : new app.tts.worker.TtsWorker[]{new com.valvorio.reader.tsdq.service.play.tts.worker.iflytek.TtsTaskIflytek(), new tts.soundai.SoundAiTtsTask()}) {
            // Both socket workers get the shared HTTP client, a segment with the iflytek-xiaoyan
            // speaker and the failing start data.
            worker.withClient(TtsEngine.httpClient).withTask(segment("iflytek-xiaoyan", text)).withStartData(ws);
            // Wrapped as an Observable through TtsSubscriber, so all five runs are checked the
            // same way below.
            runs.add(io.reactivex.Observable.create(new app.tts.worker.TtsSubscriber(worker)));
        }
        for (io.reactivex.Observable<AudioChunk> run : runs) {
            // test() subscribes at once, which starts the run.
            io.reactivex.observers.TestObserver<AudioChunk> out = run.test();
            // awaitTerminalEvent returns false if 15 s pass with neither completion nor error.
            assertTrue("run " + runs.indexOf(run) + " never ended", out.awaitTerminalEvent(15, java.util.concurrent.TimeUnit.SECONDS));
            // Having ended but not completed, the run must have ended with an error.
            out.assertNotComplete();
        }
    }

    /** Issue 30: iFlytek speaks traditional characters (outside GB2312) as it speaks their simplified forms. */
    @Test
    public void iflytekSpeaksTraditionalCharacters() throws Exception {
        // This local array shadows the samples field; its counts come from chunk sizes, not the
        // AudioTrack.
        long[] samples = new long[2];
        String[] texts = {"書說話，門開關。", "书说话，门开关。"};
        for (int i = 0; i < 2; i++) {
            // Every chunk counts as two bytes per sample, whatever its format.
            for (AudioChunk chunk : TtsEngine.synthesize(segment("iflytek-xiaoyan", texts[i])).blockingIterable()) samples[i] += chunk.data.length / 2;
        }
        assertTrue(samples[1] + " samples", samples[1] > 16000);
        // Equal lengths for both texts show each traditional character was spoken like its
        // simplified form.
        assertEquals(samples[1], samples[0]);
    }
}
