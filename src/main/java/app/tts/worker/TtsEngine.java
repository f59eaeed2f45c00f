package app.tts.worker;

import c.a.a.b.g.e_2;

import com.valvorio.reader.tsdq.service.play.tts.worker.iflytek.TtsTaskIflytek;
import com.umeng.analytics.MobclickAgent;

import app.core.util.BookRepository;
import app.store.db.ReaderStore;
import app.tts.model.AudioSegment;
import app.tts.model.AudioSegment2;
import app.tts.worker.alibaba.AliyunTtsWorker;
import tts.baidu.BaiduTtsTask;
import app.tts.worker.error.UnsupportedVendorException;
import tts.filecache.FileCacheTtsTask;
import tts.soundai.SoundAiTtsTask;

import f.a.h_2;
import f.a.u.c_2;
import f.a.v.e.b.k_2;

import i.z;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class TtsEngine {
    public enum AudioFormat {
        pcm, mp3,
    }
    public enum TaskState {
        loading, success, fail, cancel
    }

    public static final z httpClient;

    static {
        z.a b = new z.a();

        // Applies a 4 second timeout setting to the shared HTTP client used by every worker.
        b.a(4, TimeUnit.SECONDS);

        httpClient = new z(b);
    }

    /**
     * Picks a worker by vendor, fetches its start data, then streams audio chunks and reports
     * start, fail, cancel and success events.
     */
    public static h_2<AudioSegment2> synthesize(AudioSegment task) {
        TtsWorker worker;
        String iflytek = "iflytek";
        String soundAi = "soundAi";
        String baidu = "baidu";
        String vendor = task.speaker.getVendor();

        // A task with a url is served from the file cache regardless of vendor.
        if (task.url != null) {
            worker = new FileCacheTtsTask();
        } else if (iflytek.equals(vendor)) {
            worker = new TtsTaskIflytek();
        } else if (soundAi.equals(vendor)) {
            worker = new SoundAiTtsTask();
        } else if (baidu.equals(vendor)) {
            worker = new BaiduTtsTask();
        } else if ("ali".equals(vendor)) {
            worker = new AliyunTtsWorker();
        } else {
            worker = null;
        }

        // Unknown vendors get an observable that fails at once instead of a null result.
        if (worker == null) {
            // observable that only emits the error
            UnsupportedVendorException error = new UnsupportedVendorException(task.speaker.getVendor());
            f.a.v.b.b.a(error, "exception is null");
            Callable callable = f.a.v.b.a.a(error);
            f.a.v.b.b.a(callable, "errorSupplier is null");
            return f.a.x.a.a(new k_2(callable));
        }

        worker.withClient(httpClient)
            .withTask(task);

        h_2<String> o;
        // For cached audio the url itself is passed on as start data, so no service call is made.
        if (task.url != null) {
            o = h_2.b(task.url);
        } else {
            o = BookRepository.getInstance()
                .ttsService
                .b(task.speaker.getVoiceCode())
                .b(f.a.y.b.a())
                .a(2L)
                .b(d -> {
                    e_2.b();
                })
                .b(r -> {
                    e_2.b();
                    return r.k();
                })
                .c();
        }

        TtsWorker finalWorker = worker;
        return o.a(new c_2<String, h_2<AudioSegment2>>() {
            @Override
            public h_2<AudioSegment2> apply(String startData) {
                // The worker must have its start data before the subscriber calls start.
                finalWorker.withStartData(startData);
                return h_2.a(new TtsSubscriber(finalWorker)).c(s -> {
                    String vendor = finalWorker.getVendor();
                    String voiceCode = finalWorker.getSpeakerCode();
                    HashMap<String, String> customer = new HashMap<>();
                    customer.put("vendor", vendor);
                    customer.put("voiceCode", voiceCode);
                    MobclickAgent.onEvent(ReaderStore.app, "tts-start", customer);
                }).a((f.a.u.b<Throwable>) error -> {
                    StringBuilder sb = new StringBuilder(finalWorker.getVendor())
                        .append("-").append(finalWorker.getSessionId())
                        .append("-").append(error.getMessage());
                    ReaderStore.trackTtsEnd(finalWorker.getVendor(), finalWorker.getSpeakerCode(), "fail", sb.toString());
                }).b(() -> {
                    ReaderStore.trackTtsEnd(finalWorker.getVendor(), finalWorker.getSpeakerCode(), "cancel", null);
                }).a(() -> {
                    ReaderStore.trackTtsEnd(finalWorker.getVendor(), finalWorker.getSpeakerCode(), "success", null);
                });
            }
        }, false, Integer.MAX_VALUE);
    }
}
