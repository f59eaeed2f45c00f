/*
 * Adapts a TtsWorker to Observable.create: each subscription hands its emitter to the worker and
 * starts it, so the worker's output goes to that subscriber.
 */
package app.tts.worker;

import app.tts.model.AudioChunk;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class TtsSubscriber implements ObservableOnSubscribe<AudioChunk> {
    public final TtsWorker worker;

    public TtsSubscriber(TtsWorker worker) {
        this.worker = worker;
    }

    @Override
    public void subscribe(ObservableEmitter<AudioChunk> emitter) {
        worker
                .withOutput(emitter)
                .start();
    }
}
