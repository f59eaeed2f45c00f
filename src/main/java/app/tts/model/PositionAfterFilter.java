package app.tts.model;

import com.valvorio.reader.tsdq.bo.BookPoint;

import io.reactivex.functions.Predicate;

public class PositionAfterFilter implements Predicate<AudioSegment> {
  public PositionAfterFilter(SpeechPipeline queue, BookPoint position) {
    this.position = position;
  }

  public final BookPoint position;

  /**
   * Keeps segments in a later chapter, or in the same chapter when they end past the offset.
   */
  @Override
  public boolean test(AudioSegment seg) {
    return (seg.chapter.getChapterOrder() > position.getChapter()
        || seg.chapter.getChapterOrder() == position.getChapter() && seg.endIndex > position.getOffset());
  }
}
