package app.tts.model;

import android.os.SystemClock;

import com.valvorio.reader.tsdq.bo.BookPoint;
import com.valvorio.reader.tsdq.bo.Speaker;
import com.valvorio.reader.tsdq.bo.webimport.NetBookPart;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.db.entity.Chapter;
import com.valvorio.reader.tsdq.db.entity.ChapterContent;
import com.umeng.analytics.MobclickAgent;

import app.constants.SourceType;
import app.core.util.BookRepository;
import app.reader.pages.PageLoader;
import app.store.db.ReaderStore;

import f.a.h_2;
import f.a.j_2;
import f.a.m;
import f.a.n;
import f.a.u.c_2;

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

    public final LinkedList<AudioSegment2> pendingFrames = new LinkedList<>();
    public StartPoint startPoint;
    public f.a.s.b subscription;

    public BookPoint currentPoint = new BookPoint(0, 0);

    public boolean finished = false;
    public boolean failed = false;

    public final m<AudioSegment2> observer = new m<AudioSegment2>() {
        @Override
        public void a(f.a.s.b d) {
            SpeechPipeline.this.subscription = d;
        }

        @Override
        public void a(AudioSegment2 frame) {
            if (buffer != null) {
                buffer.add(frame);
            } else {
                pendingFrames.addLast(frame);
            }
        }

        @Override
        public void a(Throwable e) {
            failed = true;
            Object[] args = {e.getMessage()};
            e.printStackTrace();
            MobclickAgent.reportError(ReaderStore.app, new Throwable("TtsFail:" + e.getMessage(), e));

        }

        @Override
        public void c() {
            finished = true;

        }
    };

    /**
     * loadFrom 期间到达的 frame 先放入 buffer；能复用已缓冲的帧时，再并入 pendingFrames。
     */
    public List<AudioSegment2> buffer = null;

    /**
     * 从指定位置开始加载：能复用已缓冲的帧时直接复用，否则重建加载管线。
     */
    public void loadFrom(BookPoint target) {
        // Re-entry guard: a non-null buffer means a load is already in progress, so a nested call
        // returns at once and does nothing.
        if (buffer != null) {
            return;
        }
        // Frames the observer receives from here on go into buffer instead of pendingFrames, so
        // the scan below sees a stable queue.
        buffer = new ArrayList<>();
        boolean reuse = false;

        // Drops stale frames from the head of the queue. It stops at the first frame that covers
        // the target (reuse it) or lies past it (discard the whole queue). If the queue empties,
        // nothing can be reused.
        check_buffer:
        while (!pendingFrames.isEmpty()) {
            AudioSegment2 frame = pendingFrames.peekFirst();
            int comparing = frame.comparePosition(target);
            if (comparing == -1) {
                //帧已经过期
                pendingFrames.removeFirst();
            } else if (comparing == 0) {
                // The reused frame resumes partway through, at the token fraction of the target
                // offset rather than from its beginning.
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
            // Only on reuse are frames that arrived while scanning kept. Otherwise reset() clears
            // the queue, and a new load emits these frames again.
            pendingFrames.addAll(this.buffer);
        } else {
            reset();

            final Book book = source.book;

            h_2<AudioSegment2> loading;
            if (SourceType.NET.name().equals(book.getSourceType())) {
                this.startPoint = new StartPoint(target.getChapter(), target.getOffset(), null);
                NetBookPart netBookPart = BookRepository.getInstance().getNetBookPart(book);
                if (netBookPart == null) {
                    loading = h_2.f();
                } else {

                    final List<NetBookPart> dummyDatabase = new ArrayList<>();
                    final List<ChapterContent> dummyContent = new ArrayList<>();
                    final List<Chapter> dummyChapter = new ArrayList<>();

                    loading = h_2.a(new NetChapterSource(this, netBookPart, dummyDatabase, dummyChapter, dummyContent, book))
                            .b(chapter -> {
                                Object[] args = {Thread.currentThread().getId(), chapter.getTitle()};
                            }).a((c_2<Chapter, h_2<List<AudioSegment>>>) chapter -> {
                                // dummyContent is indexed by chapter order, so the source must
                                // have filled it in chapter order before this runs.
                                ChapterContent chapterContent = dummyContent.get(chapter.getChapterOrder());
                                // Only the target chapter starts at the seek offset; every later
                                // chapter starts at 0.
                                int offset = (chapterContent.getChapterOrder() == target.getChapter())
                                        ? target.getOffset()
                                        : 0;
                                return AudioSegment.fetchSegments(book, chapter, chapterContent, speaker, offset).c();
                            }).b(it -> {
                                Object[] args = {Thread.currentThread().getId(), it.size()};
                            })
                            .a((c_2<List<AudioSegment>, h_2<AudioSegment>>) h_2::a)
                            .a(new NetPositionFilter(SpeechPipeline.this, target)).b(it -> {
                                Object[] args = {Thread.currentThread().getId(), it.book.getName(),
                                        it.chapter.getChapterOrder(), it.startIndex,
                                        it.endIndex};
                            }).a(new PlaybackHandle(SpeechPipeline.this, target));

                }
            } else {
                BookPoint _point = new BookPoint(target.getChapter(), target.getOffset());
                this.startPoint = new StartPoint(_point.getChapter(), _point.getOffset(), null);
                List<Chapter> chapters = new ArrayList<>();
                // Chapter indexes come from a polling emitter on its own scheduler; the list is
                // captured here so the content stage below can look chapters up by order.
                loading = source.loadChapters().c().a((c_2<List<Chapter>, h_2<Integer>>) recieve -> {
                    chapters.clear();
                    chapters.addAll(recieve);

                    listener.loadChapters(chapters);

                    // 经插件钩子处理后的调度器
                    n chapterScheduler = f.a.y.b.c;
                    c_2 chapterHook = f.a.x.a.i_3;
                    return h_2.a((j_2<Integer>) emitter -> {
                        int i = _point.getChapter();
                        while (true) {
                            if (emitter.b() || i >= recieve.size()) {
                                break;
                            }
                            // 只预取到当前章节的下一章，且不在缓冲期间发射
                            if (i <= currentPoint.getChapter() + 1 && !isBuffering()) {
                                emitter.a(i);
                                Object[] args = {Thread.currentThread().getId(), emitter.hashCode(), i};
                                i++;
                            }

                            SystemClock.sleep(500);
                        }
                        // Completes only when the loop ended by running out of chapters; a
                        // disposed emitter is left without completion.
                        if (emitter.b()) {
                            Object[] args = {Thread.currentThread().getId(), emitter.hashCode(), source.getBookName()};
                        } else {
                            emitter.c();
                        }
                    }).b(chapterHook != null ? (n) f.a.x.a.a(chapterHook, chapterScheduler) : chapterScheduler);
                }).a((c_2<Integer, h_2<ChapterContent>>) i -> source.loadContent(i).c())
                        .b(it -> {
                            Object[] args = {Thread.currentThread().getId(), it.getChapterOrder()};
                        })
                        .a((c_2<ChapterContent, h_2<List<AudioSegment>>>) content -> {
                            // As in the net branch, only the start chapter is cut at the start
                            // offset.
                            int offset = (content.getChapterOrder() == _point.getChapter()) ? _point.getOffset() : 0;
                            return AudioSegment.fetchSegments(source.book, chapters.get(content.getChapterOrder()), content, speaker, offset)
                                    .c();
                        }).b(it -> {
                            Object[] args = {Thread.currentThread().getId(), it.size()};
                        })
                        .a((c_2<List<AudioSegment>, h_2<AudioSegment>>) h_2::a)
                        .a(new PlaybackPositionFilter(SpeechPipeline.this, _point))
                        .b(it -> {
                            Object[] args = {Thread.currentThread().getId(), it.book.getName(),
                                    it.chapter.getChapterOrder(), it.startIndex, it.endIndex};
                        })
                        .a(new PlaybackCompleter(SpeechPipeline.this, _point));
            }

            // 经插件钩子处理后的调度器
            n scheduler = f.a.y.b.c;
            c_2 schedulerHook = f.a.x.a.i_3;
            loading.b(schedulerHook != null ? (n) f.a.x.a.a(schedulerHook, scheduler) : scheduler).a(observer);
        }
        // Cleared on every exit after the guard, so isBuffering() is true only while this method
        // runs.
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

        public StartPoint(int chapterOrder, int offset, PlaybackHandle handler) {
            point = new BookPoint(chapterOrder, offset);
        }


        public boolean consume(AudioSegment2 playback) {
            if (playback == null) return false;
            int diff = playback.comparePosition(point);
            // Frames after the start point, and the frame containing it, are accepted; earlier
            // frames are rejected. A null frame is rejected too.
            if (diff == 1) {
                return true;
            } else if (diff == 0) {
                playback.setProgress(playback.task.progressAt(point.getOffset()));
                return true;
            } else {
                new StringBuilder("discard frame: ").append(playback.task.startIndex).append("/").append(playback.offset).toString();
                return false;
            }
        }
    }

    public interface PlaybackListener {
        void loadChapters(List<Chapter> chapters);

        void playing(BookPoint current, int start, int end);
    }

    public void reset() {
        f.a.s.b subscription = this.subscription;
        // Disposes the running load, so no more frames reach the observer after reset.
        if (subscription != null && !subscription.b()) {
            this.subscription.a();
            this.subscription = null;
        }
        pendingFrames.clear();

        this.startPoint = null;
        this.failed = false;
        this.finished = false;
    }


    public void setSpeaker(Speaker speaker) {
        new StringBuilder("pre speaker: ").append(this.speaker == null ? "null" : this.speaker.getVoiceCode()).toString();
        new StringBuilder("next speaker: ").append(speaker == null ? "null" : speaker.getVoiceCode()).toString();
        if (speaker == null) return;
        // The same voice code means no reload; any other speaker clears the pipeline and reloads
        // from the current point.
        if (this.speaker != null && this.speaker.getVoiceCode().equals(speaker.getVoiceCode())) return;
        this.speaker = speaker;
        reset();
        loadFrom(currentPoint);
    }

}
