/*
 * Base for vendor workers that push synthesized audio into an RxJava emitter. Callers configure it
 * through the with methods, client and task first, then start data and emitter, before start;
 * subclasses then call sendData, sendException and sendComplete, which wrap bytes in AudioChunks
 * and stop emitting once the emitter is missing or disposed.
 */
package app.tts.worker;

import app.tts.model.AudioSegment;
import app.tts.model.AudioChunk;

import io.reactivex.ObservableEmitter;

import okhttp3.OkHttpClient;

public abstract class TtsWorker {
    /**
     * Running byte count; each chunk's offset is its value before that chunk, so chunks of 2088
     * and 1000 bytes get offsets 0 and 2088.
     */
    public int dataOffset = 0;

    public String sessionId;
    public OkHttpClient client;
    public AudioSegment task;
    public String startData;
    public ObservableEmitter<AudioChunk> emitter;

    public abstract String getVendor();

    public abstract TtsEngine.AudioFormat getAudioType();

    public abstract void start();

    public final TtsWorker withTask(AudioSegment task) {
        this.task = task;
        return this;
    }

    public final TtsWorker withOutput(ObservableEmitter<AudioChunk> emitter) {
        this.emitter= emitter;
        return this;
    }

    public final TtsWorker withClient(OkHttpClient client) {
        this.client = client;
        return this;
    }

    public final TtsWorker withStartData(String startData) {
        this.startData = startData;
        return this;
    }

    public String getSpeakerCode() {
        return task.speaker.getVoiceCode();
    }

    public OkHttpClient getClient() {
        return client;
    }

    public String getSessionId() {
        return sessionId;
    }

    public AudioSegment getTask() {
        return task;
    }

    public String getStartData() {
        return startData;
    }

    public String getText() {
        return task.text;
    }

    public void sendData(byte[] data) {
        AudioChunk chunk = new AudioChunk(task, data, dataOffset, getAudioType());
        // The offset advances even when the chunk is dropped after cancellation.
        dataOffset += data.length;
        if (!isCancelled()) {
            emitter.onNext(chunk);
        }
    }

    public void sendException(Throwable e) {
        // Errors are dropped when no subscriber is attached.
        if (emitter != null && !emitter.isDisposed()) {
            emitter.onError(e);
        }
    }

    public void sendComplete() {
        if (!isCancelled()) {
            // The total byte length is stored only on normal completion; AudioChunk uses it
            // when no bitrate is known.
            task.byteLength = dataOffset;
            emitter.onComplete();
        }
    }

    public boolean isCancelled() {
        return emitter == null || emitter.isDisposed();
    }
}
