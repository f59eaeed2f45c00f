/*
 * Builds text-to-speech tasks for several vendors and fetches their start data, all over one
 * shared OkHttp client. A caller first runs getStartData to get the start data, which usually
 * holds a token. It then picks a task with createTask and passes that data and a TtsTaskListener
 * to TtsTask.start. Results come back asynchronously through the listener: a session id, audio
 * chunks of the task's AudioType, and finally onEnd with a TtsTaskStatus.
 */
package com.valvorio.reader.tsdq.tts;

import android.util.Log;

import app.store.db.ReaderStore;

import com.valvorio.reader.tsdq.tts.vendor.ali.TtsTaskAlibaba;
import com.valvorio.reader.tsdq.tts.vendor.baidu.TtsTaskBaidu;
import com.valvorio.reader.tsdq.tts.vendor.cache.TtsTaskCache;
import com.valvorio.reader.tsdq.tts.vendor.iflytek.TtsTaskIflytek;
import com.valvorio.reader.tsdq.tts.vendor.soundai.TtsTaskSoundAi;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Tts工厂类
 */
public class TtsFactory {

    private static final String tag = TtsFactory.class.getSimpleName();

    /**
     * getStartData and every task built by createTask share this client, so all vendor requests
     * get 4 s to connect, 20 s per read and 20 s for a whole call.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(4, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .callTimeout(20, TimeUnit.SECONDS)
            .build();

    private static final String serverUrl = "https://www.tts-api.example";

    /**
     * 从服务器获取 Tts 配置参数（access token等）
     *
     * @param voiceCode voice code
     */
    public static void getStartData(String voiceCode, Callback callback) {
        // The URL base comes from the ReaderStore key tts_url_start and falls back to serverUrl;
        // voiceCode is inserted as given, without URL encoding.
        Request request = new Request.Builder()
                .url(String.format("%s/api/tts/v2/start?voiceCode=%s", ReaderStore.getString("tts_url_start", serverUrl), voiceCode))
                .method("GET", null)
                .header("pName", "com.valvorio.reader.mfxszsdq")
                .header("vCode", String.valueOf(26))
                .build();

        // A failed request is enqueued again up to twice, three attempts in all, before the
        // failure reaches the caller. Any response, whatever its status code, goes straight to the
        // caller and is never retried.
        Callback retryCallback = new Callback() {

            // The same callback instance is reused for each retry, so this count lasts across
            // attempts; each getStartData call makes a fresh one.
            private int retryTimes = 0;

            @Override
            public void onFailure(Call call, IOException e) {
                if (!doRetry()) {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callback.onResponse(call, response);
            }

            // Returns true when a new attempt was enqueued. The 200 ms pause blocks the thread
            // that delivered the failure, and the same Request is sent again.
            private boolean doRetry() {
                if (retryTimes < 2) {
                    retryTimes = retryTimes + 1;
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    client.newCall(request).enqueue(this);
                    return true;
                }
                return false;
            }
        };
        client.newCall(request).enqueue(retryCallback);
    }

    /**
     * 创建tts任务
     */
    public static TtsTask createTask(String vendor, String voice, String text) {
        // Vendor strings are compared exactly, so an unknown or null vendor falls through to null
        // and callers must check the result.
        if ("iflytek".equals(vendor)) {
            return new TtsTaskIflytek(client, voice, text);
        }
        if ("soundAi".equals(vendor)) {
            return new TtsTaskSoundAi(client, voice, text);
        }
        if (TtsTaskBaidu.vendorName.equals(vendor)) {
            try {
                // A voice of "5" gives voice code 5, while "abc" is logged and returns null
                // instead of a task.
                int voiceCode = Integer.parseInt(voice);
                return new TtsTaskBaidu(client, voiceCode, text);
            } catch (NumberFormatException e) {
                Log.d(tag, "baidu voice code invalid: " + voice);
                return null;
            }
        }
        if (TtsTaskAlibaba.vendorName.equals(vendor)) {
            return new TtsTaskAlibaba(client, voice, text);
        }
        if ("file-cache".equals(vendor)) {
            return new TtsTaskCache(client, text);
        }
        return null;
    }

    /**
     * In the Alibaba and Baidu tasks, start returns false when startData lacks a required field
     * and true once the request is enqueued; the outcome then arrives only through the listener.
     */
    public interface TtsTask {

        /**
         * 开启tts合成工作
         *
         * @param listener  回调listener
         * @param startData 启动数据，里面一般会包含认证信息（token）
         */
        boolean start(TtsTaskListener listener, String startData);

        AudioType getAudioType();

        String getVendor();
    }

    /**
     * 音频格式类型
     */
    public enum AudioType {
        pcm, mp3
    }

    /**
     * 任务结束状态
     */
    public enum TtsTaskStatus {
        /**
         * 已经发出请求，正在等待响应
         */
        loading,
        /**
         * 请求成功
         */
        success,
        /**
         * 请求失败
         */
        fail,
        /**
         * 取消请求
         */
        cancel,
    }

    /**
     * In the Alibaba and Baidu tasks these calls run on OkHttp's callback thread, and an
     * IOException thrown from onAudio cancels the request with status cancel.
     */
    public interface TtsTaskListener {

        /**
         * 接收到session_id的回调，以遍后续排查问题
         *
         * @param sessionId
         */
        void onSessionId(String sessionId);

        /**
         * 接收到tts音频数据的回调，需要快速处理数据，否则会阻塞网络连接
         *
         * @param audioData  音频数据
         * @param type       音频类型，{@link AudioType}
         * @param audioBytes 音频字节数
         */
        void onAudio(byte[] audioData, int start, int audioBytes,
                     AudioType type) throws IOException;

        /**
         * tts task 任务结束回调
         *
         * @param status {@link TtsTaskStatus}
         */
        void onEnd(TtsTaskStatus status, String errMsg);
    }

}
