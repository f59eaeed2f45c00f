package app.tts.model;

import com.valvorio.reader.tsdq.bo.BookPoint;

import app.tts.worker.TtsEngine;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Maps segments to synthesis output. Only the first segment reports progress, as duration times
 * its share before the start offset.
 */
public class FirstChapterSeekerAlt implements Function<AudioSegment, ObservableSource<AudioChunk>> {
  public final SpeechPipeline queue;
  public final BookPoint startPoint;
  public boolean firstChapterPending;
  public FirstChapterSeekerAlt(SpeechPipeline queue, BookPoint startPoint) {
    this.queue = queue;
    this.startPoint = startPoint;
    firstChapterPending = true;
  }

  @Override
  public ObservableSource<AudioChunk> apply(AudioSegment audioSegment) {
    if (firstChapterPending) {
      int duration = audioSegment.durationMs;
      float start = audioSegment.progressAt(startPoint.getOffset());
      queue.listener.onProgress(startPoint, duration, (int) (duration * start));
      firstChapterPending = false;
    }
    return TtsEngine.synthesize(audioSegment);
  }
}
