package app.tts.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.valvorio.reader.tsdq.bo.BookPoint;
import com.valvorio.reader.tsdq.bo.Speaker;
import com.valvorio.reader.tsdq.bo.webimport.NetBookPart;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.db.entity.BookRecord;
import com.valvorio.reader.tsdq.db.entity.Chapter;

import app.constants.SourceType;
import app.reader.pages.PageLoader;
import app.shelf.BookShelfStore;
import e.d.a.i_2;
import k.a.a.c_2;

import java.util.List;

/**
 * 朗读播放器：维护播放状态，并通过事件总线通知 UI。
 */
public class SpeechPlayer {

    public final Book book;

    public final PageLoader dataSource;
    public SpeechPipeline pipeline;
    public final PlaybackNotifier notifier;

    public final PlaybackState state;
    public final PlaybackStatus status;


    public class PlaybackState {
        public BookPoint position;
        public TimeBudget timer;
        public PlayState playState = PlayState.pause;
        public LoadState loadState;
        public List<Chapter> chapters;
        public List<NetBookPart> netParts;

        public PlaybackState() {
            position = new BookPoint(0, 0);
        }

        public final void unregister() {
            c_2.b().c(this);
        }

        public Chapter currentChapter() {
            if (chapters != null && chapters.size() > 0) {
                // Clamps the position to the list bounds, so a position past the end yields the
                // last chapter, not an exception.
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
                int next = position.getChapter() + 1;
                // Reads the outer state.chapters, while the null check above reads this instance's
                // chapters; both are the same object only for the player's own state.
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
                int next = position.getChapter() - 1;
                if (next < 0 || next >= chapters.size()) {
                    return null;
                } else {
                    return chapters.get(next);
                }
            }
        }

        public boolean matchesBook(Book book) {
            return isSameBook(book);
        }
    }

    public class PlaybackStatus {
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
            c_2.b().c(this);
        }

        public int getEnd() {
            return end;
        }

        public int getStart() {
            return start;
        }
    }

    public static void saveRecord(SpeechPlayer player) {
        PlaybackState state = player.state;
        BookPoint position = state.position;
        List<NetBookPart> chapters = state.netParts;
        // A net book saves the serialized part, with partText blanked, as the record's JSON extra,
        // and marks it in-shelf if missing. A part from "normal_web" is not saved. A local book
        // saves the plain position.
        if (position == null) {
            return;
        }
        if (SourceType.NET.name().equals(player.book.getSourceType())) {
            //保存到数据库
            NetBookPart chapter = null;
            if (chapters != null) {
                // A chapter index beyond the known parts saves nothing.
                if (chapters.size() > position.getChapter()) {
                    chapter = chapters.get(position.getChapter());
                }
            }
            if (chapter != null) {
                if ("normal_web".equals(chapter.sourceName)) {
                    return;//web阅读记录
                }
                Book book = chapter.getBook();
                boolean inShelf = BookShelfStore.isInShelf(book.getBookId());
                BookRecord bookRecord = BookShelfStore.getBookRecord(book);
                i_2 json = new Gson().b(chapter);
                json.d().a("partText", "");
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


    public enum PlayState {
        pause, loading, playing;
    }

    public enum LoadState {
        fail, loading, ready, over;
    }


    public SpeechPlayer(Book book, BookPoint point, Speaker speaker, float rate) {
        this.book = book;
        this.dataSource = new PageLoader(book, pageListener);
        pipeline = new SpeechPipeline(this.dataSource, speaker, positionListener);
        this.notifier = new PlaybackNotifier(pipeline, rate, new PlayerHandler(Looper.getMainLooper()));

        this.state = new PlaybackState();
        this.state.position = point;

        this.status = new PlaybackStatus();

        pipeline.loadFrom(point);
        uiHandler.postDelayed(tickTask, 1000);
    }

    public final PageLoader.PageLoaderListener pageListener = new PageLoader.PageLoaderListener() {
        @Override
        public void onChaptersLoaded() {

        }

        @Override
        public void onChapterLoaded(int chapterIndex, boolean fromLocal) {

        }

        @Override
        public void onChaptersFailed() {

        }
    };

    public void release() {
        this.notifier.handler.sendEmptyMessage(4098);
        this.pipeline.reset();
        c_2.b().b(SpeechPlayer.class);
        c_2.b().b(PlaybackState.class);
        c_2.b().b(PlaybackStatus.class);

        // Removal is posted to the main looper, so it runs after any tick already queued there.
        uiHandler.post(() -> uiHandler.removeCallbacks(tickTask));

    }

    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            TimeBudget timer = state.timer;
            // No timer, zero minutes or a spent countdown: it only reschedules itself. Otherwise
            // it counts down one second per tick, and it fires the finish once, when seconds
            // reaches exactly 0.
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
                state.unregister();
            }
            uiHandler.postDelayed(tickTask, 1000);
        }
    };

    public class PlayerHandler extends Handler {
        public long lastTick = 0;

        public PlayerHandler(Looper mainLooper) {
            super(mainLooper);
        }

        public void onStateChanged(PlayState playState) {
            boolean changed = state.playState != playState;

            // It proceeds on a real change, or when it is still loading and the pipeline has since
            // failed or finished, so those outcomes are handled even without a state change.
            if (!(changed || state.playState == PlayState.loading && (pipeline.failed || pipeline.finished))) {
                return;
            }
            state.playState = playState;
            if (playState == PlayState.playing) {
                state.loadState = (LoadState.ready);
            } else if (playState == PlayState.pause) {
                //什么都不用做
            } else if (playState == PlayState.loading) {
                if (pipeline.finished) {
                    state.loadState = (LoadState.over);
                    notifier.handler.removeMessages(4096);
                    notifier.handler.sendEmptyMessage(4097);
                    return;
                }
                // A failure triggers an immediate full reload from the saved position; there is no
                // retry limit here.
                if (pipeline.failed) {
                    state.loadState = (LoadState.fail);
                    pipeline.reset();
                    pipeline.loadFrom(state.position);
                    return;
                } else {
                    state.loadState = (LoadState.loading);
                }
            } else {
                return;
            }
            state.unregister();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    public void notifyFinished() {
        this.notifier.handler.removeMessages(4096);
        this.notifier.handler.sendEmptyMessage(4097);
    }


    public void seek(BookPoint position) {
        pipeline.loadFrom(position);
        notifier.handler.sendEmptyMessage(4099);
        notifier.seeking = true;
    }


    public boolean isSameBook(Book book) {
        return this.book != null && book != null && this.book.getBookId() != null && this.book.getBookId().equals(book.getBookId());
    }

    public SpeechPipeline.PlaybackListener positionListener = new SpeechPipeline.PlaybackListener() {
        @Override
        public void loadChapters(List<Chapter> chapters) {
            state.chapters = chapters;
            state.netParts = null;
            state.unregister();
        }

        @Override
        public void playing(BookPoint current, int start, int end) {
            // Every played segment updates the position and saves the reading record, so records
            // follow playback at segment granularity.
            state.position = current;
            state.unregister();

            SpeechPlayer.saveRecord(SpeechPlayer.this);

            status.start = start;
            status.end = end;
            status.post();
        }
    };

    public void unregister() {
        c_2.b().c(this);
        c_2.b().c(status);
        c_2.b().c(state);
    }
}
