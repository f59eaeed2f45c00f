/*
 * Keeps a segment only if it ends after the given book point.
 */
package app.tts.model;

import com.valvorio.reader.tsdq.bo.BookPoint;

import io.reactivex.functions.Predicate;

/**
 * 只放行位于起点之后的片段。
 */
public class PlaybackPositionFilter implements Predicate<AudioSegment> {
    public final BookPoint point;

    public PlaybackPositionFilter(SpeechPipeline pipe, BookPoint current) {
        this.point = current;
    }

    @Override
    public boolean test(AudioSegment task) {
        // With the point at offset 500 in the same chapter, a segment [480, 520) passes and [400,
        // 500) is dropped.
        return task.chapter.getChapterOrder() > this.point.getChapter()
                || (task.chapter.getChapterOrder() == this.point.getChapter()
                        && task.endIndex > this.point.getOffset());
    }

}
