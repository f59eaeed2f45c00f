package app.tts.worker;

import app.tts.model.AudioSegment2;

import f.a.i_2;
import f.a.j_2;

/**
 * Bridges the emitter callback to a worker: each subscription hands the emitter to the worker and
 * starts it.
 */
public class TtsSubscriber implements j_2<AudioSegment2> {
    public final TtsWorker worker;

    public TtsSubscriber(TtsWorker worker) {
        this.worker = worker;
    }

    @Override
    public void a(i_2<AudioSegment2> emitter) {
        worker
                .withOutput(emitter)
                .start();
    }
}
