/*
 * Turns an AudioSegment into a stream of AudioChunks. synthesize picks a worker, a file-cache
 * worker when the segment has a url, else one chosen by the speaker's vendor string, then obtains
 * start data: the url itself, or a string fetched for the voice code. Each start-data value is
 * flat-mapped into an Observable built from TtsSubscriber, which hands the emitter to the worker
 * and starts it. Analytics and end-tracking hooks record start, failure, cancellation and success.
 */
package app.tts.worker;

import com.valvorio.reader.tsdq.service.play.tts.worker.iflytek.TtsTaskIflytek;
import com.umeng.analytics.MobclickAgent;

import app.core.util.BookRepository;
import app.store.db.ReaderStore;
import app.tts.model.AudioSegment;
import app.tts.model.AudioChunk;
import app.tts.worker.alibaba.AliyunTtsWorker;
import tts.baidu.BaiduTtsTask;
import app.tts.worker.error.UnsupportedVendorException;
import tts.filecache.FileCacheTtsTask;
import tts.soundai.SoundAiTtsTask;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class TtsEngine {
    public enum AudioFormat {
        pcm, mp3,
    }
    public enum TaskState {
        loading, success, fail, cancel
    }

    /**
     * One client shared by every worker, with a 4-second connect timeout.
     */
    public static final OkHttpClient httpClient;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(4, TimeUnit.SECONDS);

        httpClient = builder.build();
    }

    public static Observable<AudioChunk> synthesize(AudioSegment task) {
        TtsWorker worker;
        String vendor = task.speaker.getVendor();

        // A url takes priority over the vendor choice.
        if (task.url != null) {
            worker = new FileCacheTtsTask();
        } else if ("iflytek".equals(vendor)) {
            worker = new TtsTaskIflytek();
        } else if ("soundAi".equals(vendor)) {
            worker = new SoundAiTtsTask();
        } else if ("baidu".equals(vendor)) {
            worker = new BaiduTtsTask();
        } else if ("ali".equals(vendor)) {
            worker = new AliyunTtsWorker();
        } else {
            worker = null;
        }

        // An unmatched vendor string ends here, before any start data is fetched.
        if (worker == null) {
            // observable that only emits the error
            return Observable.error(new UnsupportedVendorException(task.speaker.getVendor()));
        }

        worker.withClient(httpClient)
            .withTask(task);

        Observable<String> startDataSource;
        if (task.url != null) {
            startDataSource = Observable.just(task.url);
        } else {
            // The fetch runs on the io scheduler and is resubscribed up to twice on error, so
            // three attempts in all, before the error reaches the caller.
            startDataSource = BookRepository.getInstance()
                .ttsService
                .getStartData(task.speaker.getVoiceCode())
                .subscribeOn(Schedulers.io())
                .retry(2L)
                .map(r -> {
                    return r.string();
                })
                .toObservable();
        }

        // The lambdas and the anonymous class need an effectively final reference.
        TtsWorker finalWorker = worker;
        return startDataSource.flatMap(new Function<String, Observable<AudioChunk>>() {
            @Override
            public Observable<AudioChunk> apply(String startData) {
                // Start data must be set before the worker starts, which happens only when the
                // inner Observable is subscribed.
                finalWorker.withStartData(startData);
                return Observable.create(new TtsSubscriber(finalWorker)).doOnSubscribe(s -> {
                    String vendor = finalWorker.getVendor();
                    String voiceCode = finalWorker.getSpeakerCode();
                    HashMap<String, String> attributes = new HashMap<>();
                    attributes.put("vendor", vendor);
                    attributes.put("voiceCode", voiceCode);
                    MobclickAgent.onEvent(ReaderStore.app, "tts-start", attributes);
                }).doOnError(error -> {
                    // Failure detail joins vendor, session id and error message; the session id is
                    // whatever the worker recorded before failing.
                    StringBuilder sb = new StringBuilder(finalWorker.getVendor())
                        .append("-").append(finalWorker.getSessionId())
                        .append("-").append(error.getMessage());
                    ReaderStore.trackTtsEnd(finalWorker.getVendor(), finalWorker.getSpeakerCode(), "fail", sb.toString());
                }).doOnDispose(() -> {
                    ReaderStore.trackTtsEnd(finalWorker.getVendor(), finalWorker.getSpeakerCode(), "cancel", null);
                }).doOnComplete(() -> {
                    ReaderStore.trackTtsEnd(finalWorker.getVendor(), finalWorker.getSpeakerCode(), "success", null);
                });
            }
        }, false, Integer.MAX_VALUE);
    }
}
