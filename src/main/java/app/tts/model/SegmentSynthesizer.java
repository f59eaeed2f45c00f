/*
 * Maps each audio segment to the chunks TtsEngine synthesizes for it, and for the first segment
 * only, first reports progress at the start point's offset within that segment.
 */
package app.tts.model;

import com.valvorio.reader.tsdq.bo.BookPoint;

import app.tts.worker.TtsEngine;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class SegmentSynthesizer implements Function<AudioSegment, ObservableSource<AudioChunk>> {
  public final SpeechPipeline queue;
  public final BookPoint startPoint;
  public boolean firstSegmentPending;
  public SegmentSynthesizer(SpeechPipeline queue, BookPoint startPoint) {
    this.queue = queue;
    this.startPoint = startPoint;
    firstSegmentPending = true;
  }

  @Override
  public ObservableSource<AudioChunk> apply(AudioSegment segment) {
    if (firstSegmentPending) {
      int duration = segment.durationMs;
      // A value of 0.25 on a 4000 ms segment reports 1000 as the position.
      float start = segment.progressAt(startPoint.getOffset());
      queue.listener.onProgress(startPoint, duration, (int) (duration * start));
      firstSegmentPending = false;
    }
    return TtsEngine.synthesize(segment);
  }
}
