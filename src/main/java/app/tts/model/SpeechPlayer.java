/*
 * Drives read-aloud playback for one book and publishes its state as sticky events on the event
 * bus. The constructor wires a PageLoader, a SpeechPipeline that reports through positionListener,
 * and a TtsPlayer that reports through PlayerHandler on the main looper. It then starts loading at
 * the given point and starts a once-a-second tick for the sleep timer. PlayerHandler turns
 * play-state changes and elapsed seconds into updates, and positionListener stores them, saves the
 * reading record and posts the events. Control methods send numbered messages to the TtsPlayer's
 * handler.
 */
package app.tts.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.valvorio.reader.tsdq.bo.BookPoint;
import com.valvorio.reader.tsdq.bo.Speaker;
import com.valvorio.reader.tsdq.bo.webimport.NetBookPart;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.db.entity.BookRecord;
import com.valvorio.reader.tsdq.db.entity.Chapter;

import app.model.SourceType;
import app.reader.pages.PageLoader;
import app.store.BookShelfStore;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 朗读播放器：维护播放状态，并通过事件总线通知 UI。
 */
public class SpeechPlayer implements TtsController {

    public final Book book;

    public final PageLoader dataSource;
    public SpeechPipeline pipeline;
    public final TtsPlayer ttsPlayer;

    public final PlaybackState state;
    public final PlaybackStatus status;
    public final Progress progress = new Progress();

    /**
     * Position in the chapter being spoken, in ms of its estimated duration.
     */
    public class Progress {
        public int current, total;
    }


    public class PlaybackState {
        public final SpeechPlayer owner = SpeechPlayer.this;
        /**
         * Last reported reading point, replaced on each playing callback.
         */
        public BookPoint position;
        public TimeBudget timer;
        /**
         * Starts as pause; loadState stays null until the first handled state change.
         */
        public PlayState playState = PlayState.pause;
        public LoadState loadState;
        public List<Chapter> chapters;
        public List<NetBookPart> netParts;

        public PlaybackState() {
            position = new BookPoint(0, 0);
        }

        public final void post() {
            // postSticky keeps only the latest event of this class, so late subscribers receive
            // the current state.
            EventBus.getDefault().postSticky(this);
        }

        /**
         * Restarts the once-a-second countdown of a newly set timer and publishes it.
         */
        public void startTimer() {
            // Removing pending ticks first leaves a single tick chain, so the countdown never
            // advances more than once a second.
            uiHandler.removeCallbacks(tickTask);
            uiHandler.postDelayed(tickTask, 1000);
            post();
        }

        public Chapter currentChapter() {
            if (chapters != null && chapters.size() > 0) {
                // Clamps the chapter number into the list, so a position past the end returns the
                // last chapter.
                int valid = Math.min(position.getChapter(), chapters.size() - 1);
                valid = Math.max(0, valid);
                return chapters.get(valid);
            } else {
                return null;
            }
        }

        public Chapter nextChapter() {
            if (chapters == null || chapters.size() == 0) {
                return null;
            } else {
                // Null when the current chapter is the last one.
                int next = position.getChapter() + 1;
                if (next < 0 || next >= state.chapters.size()) {
                    return null;
                } else {
                    return state.chapters.get(next);
                }
            }
        }

        public Chapter previousChapter() {
            if (chapters == null || chapters.size() == 0) {
                return null;
            } else {
                int previous = position.getChapter() - 1;
                if (previous < 0 || previous >= chapters.size()) {
                    return null;
                } else {
                    return chapters.get(previous);
                }
            }
        }

        public boolean matchesBook(Book book) {
            return isSameBook(book);
        }
    }

    public class PlaybackStatus {
        public final SpeechPlayer player = SpeechPlayer.this;
        public int start, end;

        public boolean matchesBook(Book book) {
            return isSameBook(book);
        }

        public Chapter currentChapter() {
            return state.currentChapter();
        }

        public BookPoint currentPosition() {
            return state.position;
        }

        public final void post() {
            EventBus.getDefault().postSticky(this);
        }

        public int getEnd() {
            return end;
        }

        public int getStart() {
            return start;
        }
    }

    /**
     * Runs on each playing callback. For net books, it stores the part for the current chapter as
     * JSON in the shelf's book record, with partText blanked, and adds the book to the shelf if it
     * is absent. A chapter past the parts list, or a part from normal_web, saves nothing. Other
     * books pass the point to PageLoader.
     */
    public static void saveRecord(SpeechPlayer player) {
        PlaybackState state = player.state;
        BookPoint position = state.position;
        List<NetBookPart> parts = state.netParts;
        if (position == null) {
            return;
        }
        if (SourceType.NET.name().equals(player.book.getSourceType())) {
            //保存到数据库
            NetBookPart part = null;
            if (parts != null) {
                if (parts.size() > position.getChapter()) {
                    part = parts.get(position.getChapter());
                }
            }
            if (part != null) {
                if ("normal_web".equals(part.sourceName)) {
                    return;//web阅读记录
                }
                Book book = part.getBook();
                boolean inShelf = BookShelfStore.isInShelf(book.getBookId());
                BookRecord bookRecord = BookShelfStore.getBookRecord(book);
                JsonElement json = new Gson().toJsonTree(part);
                json.getAsJsonObject().addProperty("partText", "");
                bookRecord.setJsonExtra(json.toString());
                if (!inShelf) {
                    bookRecord.setIsInShelf(1);
                }
                BookShelfStore.saveBookRecord(book, bookRecord);
            }
        } else {
            player.dataSource.saveReadRecord(position);
        }
    }


    public enum LoadState {
        fail, loading, ready, over;
    }


    public SpeechPlayer(Book book, BookPoint point, Speaker speaker, float rate) {
        this.book = book;
        this.dataSource = new PageLoader(book, pageListener);
        pipeline = new SpeechPipeline(this.dataSource, speaker, positionListener);
        this.ttsPlayer = new TtsPlayer(pipeline, rate, new PlayerHandler(Looper.getMainLooper()));

        this.state = new PlaybackState();
        this.state.position = point;

        this.status = new PlaybackStatus();

        // Loading starts here, and the first tick is scheduled one second later and then
        // reschedules itself.
        pipeline.loadFrom(point);
        uiHandler.postDelayed(tickTask, 1000);
    }

    public final PageLoader.PageLoaderListener pageListener = new PageLoader.PageLoaderListener() {
        @Override
        public void onChaptersLoaded() {

        }

        @Override
        public void onChapterLoaded(int chapterIndex, boolean success) {

        }

        @Override
        public void onChaptersFailed() {

        }
    };

    public void release() {
        // The player's message goes out first. Then the chain is disposed and the sticky events
        // are removed, so new subscribers no longer receive this player's state.
        this.ttsPlayer.handler.sendEmptyMessage(4098);
        this.pipeline.reset();
        EventBus.getDefault().removeStickyEvent(SpeechPlayer.class);
        EventBus.getDefault().removeStickyEvent(PlaybackState.class);
        EventBus.getDefault().removeStickyEvent(PlaybackStatus.class);

        // The removal is posted to the main looper, where tickTask runs, so it happens on the same
        // thread as the ticks.
        uiHandler.post(() -> uiHandler.removeCallbacks(tickTask));

    }

    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            TimeBudget timer = state.timer;
            // Without a timer, with zero minutes, or after the countdown has ended, the tick only
            // reschedules itself. With seconds at 2, the next ticks give 1 (posted), 0
            // (notifyFinished, posted), then -1 (not posted), and after that ticks only
            // reschedule.
            if (timer == null || timer.minutes == 0 || timer.seconds < 0) {
                uiHandler.postDelayed(tickTask, 1000);
                return;
            }
            if (timer.seconds >= 0) {
                timer.seconds -= 1;
            }
            if (timer.seconds == 0) {
                notifyFinished();
            }
            if (timer.seconds >= 0) {
                state.post();
            }
            uiHandler.postDelayed(tickTask, 1000);
        }
    };

    public class PlayerHandler extends Handler implements TtsController.PlayerStateHandler {
        public long lastTick = 0;

        public PlayerHandler(Looper mainLooper) {
            super(mainLooper);
        }

        public void onStateChanged(PlayState playState) {
            // An unchanged state is ignored, except loading while the pipeline has finished or
            // failed, which is handled again on every call.
            boolean changed = state.playState != playState;

            if (!(changed || state.playState == PlayState.loading && (pipeline.failed || pipeline.finished))) {
                return;
            }
            state.playState = playState;
            if (playState == PlayState.playing) {
                state.loadState = LoadState.ready;
            } else if (playState == PlayState.pause) {
                //什么都不用做
            } else if (playState == PlayState.loading) {
                // Once the chain has completed, loadState becomes over and the player gets the
                // same messages as stop(). This return and the one below skip post().
                if (pipeline.finished) {
                    state.loadState = LoadState.over;
                    ttsPlayer.handler.removeMessages(4096);
                    ttsPlayer.handler.sendEmptyMessage(4097);
                    return;
                }
                // A failed chain is restarted from the last reported position.
                if (pipeline.failed) {
                    state.loadState = LoadState.fail;
                    pipeline.reset();
                    pipeline.loadFrom(state.position);
                    return;
                } else {
                    state.loadState = LoadState.loading;
                }
            } else {
                return;
            }
            state.post();
        }

        /**
         * Called on the audio thread; at most once a second, on the main looper, it turns the
         * played share of the segment into a book point and reports it as the playing position.
         */
        @Override
        public void updatePosition(long seconds, AudioChunk current) {
            post(() -> {
                long now = SystemClock.uptimeMillis();
                // Calls within a second of the last accepted one are dropped, which also limits
                // saveRecord to once a second.
                if (now - lastTick < 1000) {
                    return;
                }
                lastTick = now;
                AudioSegment task = current.task;
                // With an estimate of 10000 ms and 4 seconds played, share is 0.4. For ratios 0.2
                // to 0.4, p becomes 0.28, and progress.current becomes 28% of the chapter-wide
                // durationMs.
                float share = Math.min(1f, seconds * 1000f / task.estimateDuration());
                // After a seek into the segment the count restarts, so the chunk's own start is the floor.
                float p = Math.max(current.getStartProgress(), task.startRatio + (task.endRatio - task.startRatio) * share);
                BookPoint point = new BookPoint(task.chapter.getChapterOrder(), task.charAt(p));
                // Writing currentPoint paces the pipeline's chapter prefetch and sets the point
                // setSpeaker reloads from.
                pipeline.currentPoint = point;
                progress.total = task.durationMs;
                progress.current = (int) (task.durationMs * p);
                positionListener.playing(point, progress.current, progress.total);
            });
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    public void stop() {
        // Pending 4096 messages are cleared before 4097 is sent, so none queued earlier runs after
        // it.
        this.ttsPlayer.handler.removeMessages(4096);
        this.ttsPlayer.handler.sendEmptyMessage(4097);
    }

    /**
     * tickTask calls this when the countdown reaches zero; it sends the same messages as stop().
     */
    public void notifyFinished() {
        this.ttsPlayer.handler.removeMessages(4096);
        this.ttsPlayer.handler.sendEmptyMessage(4097);
    }


    public void seek(BookPoint position) {
        // When the message is sent, loadFrom has already trimmed or cleared the queue, so the
        // player finds no chunk before the new position.
        pipeline.loadFrom(position);
        ttsPlayer.progressBlocked = true;
        ttsPlayer.handler.sendEmptyMessage(4099);
    }


    public boolean isSameBook(Book book) {
        // False when either book or the current book's id is null.
        return this.book != null && book != null && this.book.getBookId() != null && this.book.getBookId().equals(book.getBookId());
    }

    public SpeechPipeline.PlaybackListener positionListener = new SpeechPipeline.PlaybackListener() {
        @Override
        public void loadChapters(List<Chapter> chapters) {
            // Clearing netParts means saveRecord finds no part until refresh supplies the parts
            // again.
            state.chapters = chapters;
            state.netParts = null;
            state.post();
        }

        @Override
        public void playing(BookPoint current, int start, int end) {
            // Position, record and status change together on each accepted tick, and start and end
            // here are the elapsed and total ms.
            state.position = current;
            state.post();

            SpeechPlayer.saveRecord(SpeechPlayer.this);

            status.start = start;
            status.end = end;
            status.post();
        }

        @Override
        public void refresh(List<Chapter> chapters, List<NetBookPart> parts) {
            state.chapters = chapters;
            state.netParts = parts;
            state.post();
        }

        @Override
        public void onProgress(BookPoint start, int durationMs, int currentMs) {
            progress.total = durationMs;
            progress.current = currentMs;
            // As in playing, status takes the elapsed ms as start and the total as end.
            status.start = currentMs;
            status.end = durationMs;
            status.post();
        }
    };

    public void postAll() {
        EventBus.getDefault().postSticky(this);
        EventBus.getDefault().postSticky(status);
        EventBus.getDefault().postSticky(state);
    }
}
