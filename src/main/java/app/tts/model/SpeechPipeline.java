/*
 * Builds the chain that turns chapters into audio chunks and queues those chunks for the player.
 * loadFrom either keeps queued chunks that already reach the target point, or it resets and
 * subscribes a new chain: chapters, chapter text, segments from AudioSegment.fetchSegments, a
 * filter for segments before the target, then SegmentSynthesizer. The chain runs on its own
 * thread. The observer appends each chunk to pendingFrames under the object lock and raises
 * finished or failed at the end, flags that SpeechPlayer reads.
 */
package app.tts.model;

import android.os.SystemClock;

import com.valvorio.reader.tsdq.bo.BookPoint;
import com.valvorio.reader.tsdq.bo.Speaker;
import com.valvorio.reader.tsdq.bo.webimport.NetBookPart;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.db.entity.Chapter;
import com.valvorio.reader.tsdq.db.entity.ChapterContent;
import com.umeng.analytics.MobclickAgent;

import app.model.SourceType;
import app.core.util.BookRepository;
import app.reader.pages.PageLoader;
import app.store.db.ReaderStore;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * TTS 音频管线：按章节加载文本，切分为音频片段后交给播放端。
 */
public class SpeechPipeline {
    public final PageLoader source;
    public final PlaybackListener listener;
    public Speaker speaker;

    public SpeechPipeline(PageLoader source, Speaker speaker, PlaybackListener listener) {
        this.source = source;
        this.listener = listener;
        this.speaker = speaker;
    }

    /**
     * Chunks ready for playback, in order, and guarded by this object's lock.
     */
    public final LinkedList<AudioChunk> pendingFrames = new LinkedList<>();
    /**
     * Set by loadFrom for the target being loaded and cleared by reset.
     */
    public StartPoint startPoint;
    public Disposable subscription;

    /**
     * Last point reported by the player, written in SpeechPlayer's updatePosition. The prefetch
     * loop paces itself by its chapter, and setSpeaker reloads from it.
     */
    public BookPoint currentPoint = new BookPoint(0, 0);

    public boolean finished = false;
    public boolean failed = false;

    public final Observer<AudioChunk> observer = new Observer<AudioChunk>() {
        @Override
        public void onSubscribe(Disposable d) {
            // Kept so that reset can dispose the running chain.
            SpeechPipeline.this.subscription = d;
        }

        @Override
        public void onNext(AudioChunk frame) {
            // Frames arrive on the loading thread; loadFrom, reset and the player's fill hold the
            // same lock while they use the queue.
            synchronized (SpeechPipeline.this) {
                if (buffer != null) {
                    buffer.add(frame);
                } else {
                    pendingFrames.addLast(frame);
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            // Only raises a flag; when the player next reports loading, SpeechPlayer resets and
            // reloads.
            failed = true;
            e.printStackTrace();
            MobclickAgent.reportError(ReaderStore.app, new Throwable("TtsFail:" + e.getMessage(), e));

        }

        @Override
        public void onComplete() {
            finished = true;

        }
    };

    /**
     * loadFrom 期间不为 null；期间到达的 frame 等 loadFrom 结束（持有同一把锁）后再进入 pendingFrames。
     */
    public List<AudioChunk> buffer = null;

    /**
     * 从指定位置开始加载：能复用已缓冲的帧时直接复用，否则重建加载管线。
     */
    public synchronized void loadFrom(BookPoint target) {
        // The lock is reentrant, so this only catches a nested call from the thread already inside
        // loadFrom, which then returns without touching the queue.
        if (buffer != null) {
            return;
        }
        // Frames arriving from here on wait for this method to end, so the scan below sees a
        // stable queue.
        buffer = new ArrayList<>();
        boolean reuse = false;

        check_buffer:
        while (!pendingFrames.isEmpty()) {
            AudioChunk frame = pendingFrames.peekFirst();
            // Drops chunks before the target one at a time. It stops at the first chunk containing
            // the target and moves that chunk's start progress to the target offset, or it clears
            // everything when the first remaining chunk lies beyond the target. An empty queue
            // leaves reuse false.
            int comparing = frame.comparePosition(target);
            if (comparing == -1) {
                //帧已经过期
                pendingFrames.removeFirst();
            } else if (comparing == 0) {
                frame.setProgress(frame.task.progressAt(target.getOffset()));
                reuse = true;
                break check_buffer;
            } else if (comparing == 1) {
                pendingFrames.clear();
                break check_buffer;
            }
        }

        this.currentPoint = target;
        if (reuse) {
            // On reuse the loading goes on, and its frames follow the kept ones. Otherwise reset()
            // clears the queue, and a new load emits the frames again.
            pendingFrames.addAll(this.buffer);
        } else {
            // Disposes the old chain and clears its finished or failed flags so they cannot affect
            // the new load.
            reset();

            final Book book = source.book;

            Observable<AudioChunk> loading;
            if (SourceType.NET.name().equals(book.getSourceType())) {
                this.startPoint = new StartPoint(target.getChapter(), target.getOffset(), null);
                NetBookPart netBookPart = BookRepository.getInstance().getNetBookPart(book);
                if (netBookPart == null) {
                    loading = Observable.empty();
                } else {

                    final List<NetBookPart> parts = new ArrayList<>();
                    final List<ChapterContent> contents = new ArrayList<>();
                    final List<Chapter> chapters = new ArrayList<>();

                    loading = Observable.create(new ChapterLoader(this, netBookPart, parts, chapters, contents, book))
                            .concatMap(chapter -> {
                                // contents is indexed by chapter order, so the source must
                                // have filled it in chapter order before this runs.
                                ChapterContent chapterContent = contents.get(chapter.getChapterOrder());
                                // Only the target chapter starts at the target offset; later
                                // chapters start at 0.
                                int offset = (chapterContent.getChapterOrder() == target.getChapter())
                                        ? target.getOffset()
                                        : 0;
                                return AudioSegment.fetchSegments(book, chapter, chapterContent, speaker, offset).toObservable();
                            })
                            .concatMap(Observable::fromIterable)
                            .filter(new PlaybackPositionFilter(SpeechPipeline.this, target))
                            .concatMap(new SegmentSynthesizer(SpeechPipeline.this, target));

                }
            } else {
                BookPoint start = new BookPoint(target.getChapter(), target.getOffset());
                this.startPoint = new StartPoint(start.getChapter(), start.getOffset(), null);
                List<Chapter> chapters = new ArrayList<>();
                // The chapter list is loaded once and passed to the listener, and then chapter
                // numbers are emitted from the start chapter onward.
                loading = source.loadChapters().toObservable().concatMap(loaded -> {
                    chapters.clear();
                    chapters.addAll(loaded);

                    listener.loadChapters(chapters);

                    return Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
                        int i = start.getChapter();
                        // Polls every 500 ms and emits chapter i only when it is at most one past
                        // the chapter being played and loadFrom is not running. While chapter 3
                        // plays, chapter 4 is emitted, and chapter 5 waits until currentPoint
                        // reaches chapter 4.
                        while (true) {
                            if (emitter.isDisposed() || i >= loaded.size()) {
                                break;
                            }
                            // 只预取到当前章节的下一章，且不在缓冲期间发射
                            if (i <= currentPoint.getChapter() + 1 && !isBuffering()) {
                                emitter.onNext(i);
                                i++;
                            }

                            SystemClock.sleep(500);
                        }
                        if (!emitter.isDisposed()) {
                            emitter.onComplete();
                        }
                    }).subscribeOn(Schedulers.newThread());
                }).concatMap(i -> source.loadContent(i).toObservable())
                        .concatMap(content -> {
                            int offset = (content.getChapterOrder() == start.getChapter()) ? start.getOffset() : 0;
                            // The content's chapter order indexes the chapter list that was filled
                            // above.
                            return AudioSegment.fetchSegments(source.book, chapters.get(content.getChapterOrder()), content, speaker, offset)
                                    .toObservable();
                        })
                        .concatMap(Observable::fromIterable)
                        .filter(new PlaybackPositionFilter(SpeechPipeline.this, start))
                        .concatMap(new SegmentSynthesizer(SpeechPipeline.this, start));
            }

            // The observer's onSubscribe stores the disposable for reset.
            loading.subscribeOn(Schedulers.newThread()).subscribe(observer);
        }
        // Cleared before the lock is released, so chunks waiting in onNext go to pendingFrames.
        buffer = null;
    }

    public final boolean isBuffering() {
        return buffer != null;
    }

    /**
     * 记录起始位置，用于判断到达的帧是否仍然有效。
     */
    public static class StartPoint {
        public final BookPoint point;

        public StartPoint(int chapterOrder, int offset, SegmentSynthesizer handler) {
            point = new BookPoint(chapterOrder, offset);
        }


        /**
         * True for a chunk after the start point, or for one containing it, in which case its
         * start progress moves to the start offset; false for null or earlier chunks.
         */
        public boolean consume(AudioChunk frame) {
            if (frame == null) return false;
            int diff = frame.comparePosition(point);
            if (diff == 1) {
                return true;
            } else if (diff == 0) {
                frame.setProgress(frame.task.progressAt(point.getOffset()));
                return true;
            } else {
                return false;
            }
        }
    }

    public interface PlaybackListener {
        void loadChapters(List<Chapter> chapters);

        /**
         * From SpeechPlayer, start and end are the elapsed and total ms of the chapter estimate.
         */
        void playing(BookPoint current, int start, int end);

        void refresh(List<Chapter> chapters, List<NetBookPart> parts);

        void onProgress(BookPoint start, int durationMs, int currentMs);
    }

    public synchronized void reset() {
        // Disposes only a live subscription, but the queue and flags are cleared either way.
        Disposable subscription = this.subscription;
        if (subscription != null && !subscription.isDisposed()) {
            this.subscription.dispose();
            this.subscription = null;
        }
        pendingFrames.clear();

        this.startPoint = null;
        this.failed = false;
        this.finished = false;
    }


    public void setSpeaker(Speaker speaker) {
        if (speaker == null) return;
        // The same voice code changes nothing. Otherwise reset empties the queue first, so the
        // following loadFrom cannot reuse chunks in the old voice and reloads from currentPoint.
        if (this.speaker != null && this.speaker.getVoiceCode().equals(speaker.getVoiceCode())) return;
        this.speaker = speaker;
        reset();
        loadFrom(currentPoint);
    }

}
