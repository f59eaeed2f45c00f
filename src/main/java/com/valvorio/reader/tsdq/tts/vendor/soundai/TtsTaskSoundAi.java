/*
 * Runs one streaming synthesis over a WebSocket: the constructor fills a parameter map, start adds
 * the speed from the JSON start data and opens the socket, and the listener sends the map as JSON
 * on open. Text frames carry control replies and binary frames carry MP3 audio, with an empty
 * binary frame marking the end. taskStatus, shared by the callbacks, decides the single onEnd
 * report.
 */
package com.valvorio.reader.tsdq.tts.vendor.soundai;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valvorio.reader.tsdq.tts.TtsFactory.AudioType;
import com.valvorio.reader.tsdq.tts.TtsFactory.TtsTask;
import com.valvorio.reader.tsdq.tts.TtsFactory.TtsTaskListener;
import com.valvorio.reader.tsdq.tts.TtsFactory.TtsTaskStatus;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * SoundAI streaming TTS over a WebSocket (MP3 frames, an empty frame ends), the same protocol as
 * tts.soundai.SoundAiTtsTask.
 */
public class TtsTaskSoundAi implements TtsTask {

    public static final String vendorName = "soundAi";

    private static final String tag = TtsTaskSoundAi.class.getSimpleName();

    private final OkHttpClient httpClient;
    /**
     * Sent whole as the JSON request; every key but speed is set in the constructor.
     */
    private final HashMap<String, String> params = new HashMap<>();

    private TtsTaskListener listener;
    private String sessionId;
    private TtsTaskStatus taskStatus = TtsTaskStatus.loading;

    public TtsTaskSoundAi(OkHttpClient httpClient, String voice, String text) {
        this.httpClient = httpClient;
        params.put("voiceName", voice);
        params.put("pitch", "5");
        params.put("volume", "7");
        params.put("cache", "true");
        params.put("audioType", "mp3_16000");
        params.put("text", text);
    }

    @Override
    public boolean start(TtsTaskListener listener, String startData) {
        JSONObject jsonData = JSON.parseObject(startData);
        String url = jsonData.getString("url");
        Integer speed = jsonData.getInteger("speed");
        // Both url and speed are required; without either the task refuses to start and the
        // listener is never called.
        if (url == null || speed == null) {
            Log.e(tag, "invalid start data: " + startData);
            return false;
        }
        params.put("speed", String.valueOf(speed));
        this.listener = listener;
        Request request = new Request.Builder().url(url).build();
        // One listener instance per task, so the socket callbacks share this task's sessionId and
        // taskStatus.
        httpClient.newWebSocket(request, socketListener);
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

    private final WebSocketListener socketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            // A failed upgrade closes with the status still loading, so the end is reported as
            // fail.
            if (response.code() != 101) {
                webSocket.close(1000, "open fail with code: " + response.code());
                return;
            }
            webSocket.send(JSON.toJSONString(params));
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            // These two replies are checked as plain text before JSON parsing; both end the
            // session, and since the status stays loading it ends as fail.
            if (text.contains("Unauthorized")) {
                webSocket.close(1000, "Unauthorized");
                return;
            }
            if (text.equals("please check your system time and network!")) {
                webSocket.close(1000, "check network");
                return;
            }
            JSONObject msg = JSON.parseObject(text);
            Integer code = msg.getInteger("code");
            // Code 0 is an acknowledgement: its batchNum becomes the session id, reported only the
            // first time.
            if (code != null && code == 0) {
                if (sessionId == null) {
                    sessionId = msg.getString("batchNum");
                    listener.onSessionId(sessionId);
                }
                return;
            }
            // Code 40000 closes the session; other nonzero codes are ignored and the socket stays
            // open.
            if (code != null && code == 40000) {
                webSocket.close(1000, "check text");
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            byte[] data = bytes.toByteArray();
            // An empty binary frame is the end marker, e.g. three audio frames then a zero-length
            // frame give three onAudio calls and then success.
            if (data.length == 0) {
                taskStatus = TtsTaskStatus.success;
                webSocket.close(1000, "success");
                return;
            }
            try {
                listener.onAudio(data, 0, data.length, AudioType.mp3);
            } catch (IOException e) {
                // An IOException from onAudio means the consumer stopped, so the session closes as
                // cancel.
                taskStatus = TtsTaskStatus.cancel;
                webSocket.close(1000, "client cancel");
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answers the peer's close with 1000, then turns a status still loading into fail; the
            // reason is passed on only for fail.
            webSocket.close(1000, null);
            if (taskStatus == TtsTaskStatus.loading) {
                taskStatus = TtsTaskStatus.fail;
            }
            listener.onEnd(taskStatus, taskStatus == TtsTaskStatus.fail ? reason : null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            if (taskStatus == TtsTaskStatus.loading) {
                taskStatus = TtsTaskStatus.fail;
                listener.onEnd(taskStatus, t.getMessage());
            }
        }
    };
}
