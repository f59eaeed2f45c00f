/*
 * Runs one streaming synthesis over a WebSocket: start parses the JSON start data, builds the
 * request body and opens the socket; the listener sends that body once the upgrade succeeds and
 * then receives JSON frames carrying base64 PCM. taskStatus is shared by the callbacks: it stays
 * loading until a final frame or a consumer cancel changes it, and onClosing or onFailure turn it
 * into the single onEnd report.
 */
package com.valvorio.reader.tsdq.tts.vendor.iflytek;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.valvorio.reader.tsdq.service.play.tts.worker.iflytek.StartData;
import com.valvorio.reader.tsdq.service.play.tts.worker.iflytek.TtsRequest;
import com.valvorio.reader.tsdq.tts.TtsFactory.AudioType;
import com.valvorio.reader.tsdq.tts.TtsFactory.TtsTask;
import com.valvorio.reader.tsdq.tts.TtsFactory.TtsTaskListener;
import com.valvorio.reader.tsdq.tts.TtsFactory.TtsTaskStatus;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * iFlytek streaming TTS over a WebSocket (raw 16 kHz PCM), the same protocol as the play
 * service's iflytek worker, whose request and start-data classes it uses.
 */
public class TtsTaskIflytek implements TtsTask {

    public static final String vendorName = "iflytek";

    private static final String tag = TtsTaskIflytek.class.getSimpleName();

    /**
     * Close codes sent to the server to mark how the session ended locally; the outcome the
     * listener sees comes from taskStatus, not from these codes.
     */
    private static final int CLOSE_ON_SUCCESS = 1001;
    private static final int CLOSE_ON_FAIL = 1002;
    private static final int CLOSE_ON_CANCEL = 1003;

    private final OkHttpClient httpClient;
    private final String voice;
    private final String text;

    private TtsTaskListener listener;
    private String sessionId;
    private TtsTaskStatus taskStatus = TtsTaskStatus.loading;

    public TtsTaskIflytek(OkHttpClient httpClient, String voice, String text) {
        this.httpClient = httpClient;
        this.voice = voice;
        this.text = text;
    }

    @Override
    public boolean start(TtsTaskListener listener, String startData) {
        // A null startData parses to null, so it is refused here like start data lacking url or
        // appId, and false is returned.
        StartData data = new Gson().fromJson(startData, StartData.class);
        if (data == null || data.getUrl() == null || data.getAppId() == null) {
            Log.e(tag, "invalid start data: " + startData);
            return false;
        }
        TtsRequest ttsRequest = new TtsRequest(voice, text);
        ttsRequest.setStartData(data.getAppId(), data.getSpeed());
        this.listener = listener;
        Request request = new Request.Builder().url(data.getUrl()).build();
        // The request is serialised once here and sent as a single text frame from onOpen.
        httpClient.newWebSocket(request, new SocketListener(new Gson().toJson(ttsRequest)));
        return true;
    }

    @Override
    public AudioType getAudioType() {
        return AudioType.pcm;
    }

    @Override
    public String getVendor() {
        return vendorName;
    }

    private class SocketListener extends WebSocketListener {
        private final String requestBody;

        SocketListener(String requestBody) {
            this.requestBody = requestBody;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            // 101 is the HTTP Switching Protocols status of a completed upgrade.
            if (response.code() == 101) {
                webSocket.send(requestBody);
            } else {
                webSocket.close(CLOSE_ON_FAIL, "open fail with code: " + response.code());
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            com.valvorio.reader.tsdq.service.play.tts.worker.iflytek.TtsTaskIflytek.TaskResponse taskResponse =
                    new Gson().fromJson(text, com.valvorio.reader.tsdq.service.play.tts.worker.iflytek.TtsTaskIflytek.TaskResponse.class);
            if (taskResponse == null) {
                webSocket.close(CLOSE_ON_FAIL, "receive invalid msg");
                return;
            }
            // Only the first sid is reported; it is taken before the code check, so even an error
            // frame can supply the session id.
            if (taskResponse.sid != null && sessionId == null) {
                sessionId = taskResponse.sid;
                listener.onSessionId(sessionId);
            }
            if (taskResponse.code != 0) {
                webSocket.close(CLOSE_ON_FAIL, "error code " + taskResponse.code);
                return;
            }
            if (taskResponse.data != null && taskResponse.data.audio != null) {
                byte[] audio = Base64.decode(taskResponse.data.audio, Base64.DEFAULT);
                try {
                    listener.onAudio(audio, 0, audio.length, AudioType.pcm);
                } catch (IOException e) {
                    // An IOException from onAudio means the consumer stopped, so the session is
                    // closed as cancel.
                    taskStatus = TtsTaskStatus.cancel;
                    webSocket.close(CLOSE_ON_CANCEL, "client cancel");
                    return;
                }
                // Status 2 marks the last frame: its audio is delivered first, then the socket
                // closes as success.
                if (taskResponse.data.status != null && taskResponse.data.status == 2) {
                    taskStatus = TtsTaskStatus.success;
                    webSocket.close(CLOSE_ON_SUCCESS, "session complete");
                }
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answers the close with normal code 1000; a status still loading here means neither a
            // final frame nor a cancel was seen, so it becomes fail.
            webSocket.close(1000, null);
            if (taskStatus == TtsTaskStatus.loading) {
                taskStatus = TtsTaskStatus.fail;
            }
            // The close reason is passed on only for fail; success and cancel report null.
            listener.onEnd(taskStatus, taskStatus == TtsTaskStatus.fail ? reason : null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            // Reports fail with the throwable's message only while the status is still loading.
            if (taskStatus == TtsTaskStatus.loading) {
                taskStatus = TtsTaskStatus.fail;
                listener.onEnd(taskStatus, t.getMessage());
            }
        }
    }
}
