/*
 * Synthesizes speech through a form POST to Baidu and streams the returned MP3 bytes to a
 * listener. The constructor builds a BaiduRequest from the text and the numeric voice code. start
 * adds the token and speed from the start data, takes the form body from BaiduRequest and enqueues
 * the request on the shared client. httpCallback then reports audio chunks and a final onEnd by
 * the same reading rules as the Alibaba task, but it reports no session id.
 */
package com.valvorio.reader.tsdq.tts.vendor.baidu;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valvorio.reader.tsdq.tts.TtsFactory;

import app.store.db.ReaderStore;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 百度语音合成
 */
public class TtsTaskBaidu implements TtsFactory.TtsTask {

    public static final String vendorName = "baidu";

    private static final String tag = TtsTaskBaidu.class.getSimpleName();

    private static final String TTS_URL = "https://tsn.baidu.com/text2audio";

    private final OkHttpClient httpClient;

    /**
     * Post请求的参数
     */
    private final BaiduRequest baiduRequest;

    private TtsFactory.TtsTaskListener listener;

    private String sessionId;

    private TtsFactory.TtsTaskStatus taskStatus = TtsFactory.TtsTaskStatus.loading;

    public TtsTaskBaidu(OkHttpClient httpClient, int voiceCode, String text) {
        this.httpClient = httpClient;
        baiduRequest = new BaiduRequest(text, voiceCode);
    }

    @Override
    public boolean start(TtsFactory.TtsTaskListener listener, String startData) {
        // Both a token and an integer speed are required. If either is absent, the start data is
        // logged and the task is not started, which leaves listener unset.
        JSONObject jsonData = JSON.parseObject(startData);
        String token = jsonData.getString("token");
        Integer speed = jsonData.getInteger("speed");
        if (token == null || speed == null) {
            Log.e(tag, "invalid start data: " + startData);
            return false;
        }

        // This runs before genFormData below, so the token and speed are supplied before the form
        // body is built.
        baiduRequest.setStartData(token, speed);
        this.listener = listener;

        // The URL can be overridden through the ReaderStore key tts_url_baidu; otherwise TTS_URL
        // is used.
        Request request = new Request.Builder()
                .url(ReaderStore.getString("tts_url_baidu", TTS_URL))
                .method("POST", baiduRequest.genFormData())
                .build();
        httpClient.newCall(request).enqueue(httpCallback);
        return true;
    }

    @Override
    public TtsFactory.AudioType getAudioType() {
        return TtsFactory.AudioType.mp3;
    }

    @Override
    public String getVendor() {
        return vendorName;
    }

    private final Callback httpCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            taskStatus = TtsFactory.TtsTaskStatus.fail;
            listener.onEnd(taskStatus, e.getMessage());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Only a 200 status is read; any other status ends the task as failed.
            if (response.code() == HttpURLConnection.HTTP_OK) {
                ResponseBody responseBody = response.body();
                String contentType = response.header("Content-Type");

                // A 200 reply with no body, or whose Content-Type does not start with audio, fails
                // the task with the body text as the message.
                if (responseBody == null || contentType == null || !contentType.startsWith("audio")) {
                    String errData = "";
                    if (responseBody != null) {
                        errData = responseBody.string();
                    }
                    Log.e(tag, "sync text fail: " + errData);
                    taskStatus = TtsFactory.TtsTaskStatus.fail;
                    listener.onEnd(taskStatus, errData);
                    return;
                }

                InputStream is = responseBody.byteStream();
                // 将二进制音频流转存成文件或直接播放
                int readBytes;
                // Chunks are at most 2088 bytes (1044 * 2), and the buffer is reused, so a
                // listener must consume readBytes bytes before onAudio returns.
                byte[] bytes = new byte[1044 * 2];
                try {
                    while ((readBytes = is.read(bytes)) > 0) {
                        try {
                            listener.onAudio(bytes, 0, readBytes, TtsFactory.AudioType.mp3);
                        } catch (IOException e) {
                            // An IOException from onAudio stops the stream: the task ends as
                            // cancel and the call is cancelled.
                            taskStatus = TtsFactory.TtsTaskStatus.cancel;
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
                taskStatus = TtsFactory.TtsTaskStatus.success;
                listener.onEnd(taskStatus, null);
                is.close();
            } else {
                // The response is closed here because its body is never read on this path.
                taskStatus = TtsFactory.TtsTaskStatus.fail;
                listener.onEnd(taskStatus, "response code: " + response.code());
                response.close();
            }
        }
    };

}
