package app.tts.model;

import com.valvorio.reader.tsdq.bo.BookPoint;

import f.a.u.d_2;

public class PositionAfterFilter implements d_2<AudioSegment> {
  public PositionAfterFilter(SpeechPipeline queue, BookPoint position) {
    this.position = position;
  }

  public final BookPoint position;

  /**
   * Keeps segments in a later chapter, or in the same chapter when they end past the offset.
   */
  @Override
  public boolean a(AudioSegment seg) {
    return (seg.chapter.getChapterOrder() > position.getChapter()
        || seg.chapter.getChapterOrder() == position.getChapter() && seg.endIndex > position.getOffset());
  }
}
