package app.tts.worker;

import app.tts.model.AudioSegment2;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Bridges the emitter callback to a worker: each subscription hands the emitter to the worker and
 * starts it.
 */
public class TtsSubscriber implements ObservableOnSubscribe<AudioSegment2> {
    public final TtsWorker worker;

    public TtsSubscriber(TtsWorker worker) {
        this.worker = worker;
    }

    @Override
    public void subscribe(ObservableEmitter<AudioSegment2> emitter) {
        worker
                .withOutput(emitter)
                .start();
    }
}
