/*
 * Synthesizes speech for one text with a single JSON POST and streams the returned MP3 bytes to a
 * listener. The constructor fixes the text, voice and audio settings in params. start then adds
 * the token and appkey from the start data, serializes params and enqueues the request. After
 * that, httpCallback delivers the session id, audio chunks and a final onEnd, moving taskStatus
 * from loading to success, fail or cancel.
 */
package com.valvorio.reader.tsdq.tts.vendor.ali;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valvorio.reader.tsdq.tts.TtsFactory.AudioType;
import com.valvorio.reader.tsdq.tts.TtsFactory.TtsTask;
import com.valvorio.reader.tsdq.tts.TtsFactory.TtsTaskListener;
import com.valvorio.reader.tsdq.tts.TtsFactory.TtsTaskStatus;

import app.store.db.ReaderStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * http post 的方式来获取合成语音数据
 */
public class TtsTaskAlibaba implements TtsTask {

    public static final String vendorName = "ali";

    private static final String tag = TtsTaskAlibaba.class.getSimpleName();

    private static final String TTS_URL = "https://nls-gateway.cn-shanghai.aliyuncs.com/stream/v1/tts";

    private final OkHttpClient httpClient;

    /**
     * Post请求的参数
     */
    private final HashMap<String, Object> params = new HashMap<>();

    private TtsTaskListener listener;

    private String sessionId;

    private TtsTaskStatus taskStatus = TtsTaskStatus.loading;

    public TtsTaskAlibaba(OkHttpClient httpClient, String voice, String text) {
        this.httpClient = httpClient;
        params.put("text", text);
        params.put("format", "mp3");
        params.put("voice", voice);
        params.put("sample_rate", 16000);
        params.put("pitch_rate", 20);
        params.put("volume", 90);
        params.put("chunk", true);
    }

    @Override
    public boolean start(TtsTaskListener listener, String startData) {
        // startData must be a JSON object. If either token or appkey is missing, the task is not
        // started and the listener is not stored.
        JSONObject jsonData = JSON.parseObject(startData);
        String token = jsonData.getString("token");
        String appKey = jsonData.getString("appkey");
        if (token == null || appKey == null) {
            return false;
        }

        params.put("token", token);
        params.put("appkey", appKey);

        byte[] jsonParams;
        try {
            jsonParams = JSON.toJSONString(params).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        // Stored only after validation and before enqueueing, because httpCallback reads listener
        // as soon as the request ends.
        this.listener = listener;

        // The URL can be overridden through the ReaderStore key tts_url_ali; otherwise TTS_URL is
        // used.
        RequestBody formBody = RequestBody.create(MediaType.parse("application/json"), jsonParams);
        Request request = new Request.Builder()
                .url(ReaderStore.getString("tts_url_ali", TTS_URL))
                .method("POST", formBody)
                .build();
        httpClient.newCall(request).enqueue(httpCallback);
        return true;
    }

    @Override
    public AudioType getAudioType() {
        return AudioType.mp3;
    }

    @Override
    public String getVendor() {
        return vendorName;
    }

    private final Callback httpCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            taskStatus = TtsTaskStatus.fail;
            listener.onEnd(taskStatus, e.getMessage());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if (response.code() == HttpURLConnection.HTTP_OK) {
                ResponseBody responseBody = response.body();
                String contentType = response.header("Content-Type");
                // The trace id header is taken from the first response only and is passed on even
                // when it is null.
                if (sessionId == null) {
                    sessionId = response.header("eagleeye-traceid");
                    listener.onSessionId(sessionId);
                }

                // A 200 reply that is not audio, for example one with Content-Type
                // application/json, is treated as an error. Its body is read as text and handed to
                // onEnd as the message.
                if (responseBody == null || contentType == null || !contentType.startsWith("audio")) {
                    String errData = "";
                    if (responseBody != null) {
                        errData = responseBody.string();
                    }
                    Log.e(tag, "sync text fail: " + errData);
                    taskStatus = TtsTaskStatus.fail;
                    listener.onEnd(taskStatus, errData);
                    return;
                }

                InputStream is = responseBody.byteStream();
                // 将二进制音频流转存成文件或直接播放
                int readBytes;
                // Each read fills at most 2088 bytes (1044 * 2). onAudio gets only the first
                // readBytes of this reused buffer, so the listener must consume them before
                // returning.
                byte[] bytes = new byte[1044 * 2];
                try {
                    // The loop ends when read returns -1 at end of stream, and the audio then
                    // counts as fully delivered.
                    while ((readBytes = is.read(bytes)) > 0) {
                        try {
                            listener.onAudio(bytes, 0, readBytes, AudioType.mp3);
                        } catch (IOException e) {
                            // A listener throwing from onAudio is taken as a request to stop: the
                            // task ends as cancel, and the call is cancelled so no more data is
                            // read.
                            taskStatus = TtsTaskStatus.cancel;
                            listener.onEnd(taskStatus, null);
                            call.cancel();
                            is.close();
                            return;
                        }
                    }
                } catch (IOException e) {
                    // A connection lost mid-body fails the task as a network failure does.
                    onFailure(call, e);
                    is.close();
                    return;
                }
                // 处理完音频流
                taskStatus = TtsTaskStatus.success;
                listener.onEnd(taskStatus, null);
                is.close();
            } else {
                // Any other status code fails the task with that code in the message. The response
                // is closed because its body is never read.
                taskStatus = TtsTaskStatus.fail;
                listener.onEnd(taskStatus, "response code: " + response.code());
                response.close();
            }
        }
    };

}
