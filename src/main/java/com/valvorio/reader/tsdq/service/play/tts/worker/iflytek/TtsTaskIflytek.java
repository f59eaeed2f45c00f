/*
 * Runs one text-to-speech task over a WebSocket. start parses the start data, builds a TtsRequest
 * and opens the socket. The listener sends the request once the handshake succeeds, passes decoded
 * audio frames to sendData, and closes the socket on the last frame, on cancel, or on any error
 * code. taskStatus is shared by the message and closing callbacks and decides whether closing
 * reports completion or an exception. onFailure feeds into that same closing path.
 */
package com.valvorio.reader.tsdq.service.play.tts.worker.iflytek;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;

import app.tts.worker.TtsEngine;
import app.tts.worker.TtsWorker;
import app.tts.worker.error.RequestFailedException;
import app.tts.worker.error.InvalidStartDataException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class TtsTaskIflytek extends TtsWorker {

    public static final String vendorName = "iflytek";
    public final static String tag = "TtsTaskIflytek";
    /**
     * Stays loading until a success or cancel is seen; onClosing turns a still-loading state into
     * fail.
     */
    public TtsEngine.TaskState taskStatus = TtsEngine.TaskState.loading;

    /**
     * Codes the client passes when it closes the socket itself.
     */
    public static final int CLOSE_ON_SUCCESS = 1001;
    public static final int CLOSE_ON_FAIL = 1002;
    public static final int CLOSE_ON_CANCEL = 1003;

    @Override
    public void start() {
        // A null result, like a missing url or app id, ends the task with an exception before any
        // socket is opened.
        StartData startData = new Gson().fromJson(getStartData(), StartData.class);
        if (startData == null || startData.getUrl() == null || startData.getAppId() == null) {
            sendException(new InvalidStartDataException(getVendor(), getStartData()));
            return;
        }

        String voiceName = getTask().speaker.getVendorCode();
        String taskText = getTask().text;

        TtsRequest ttsRequest = new TtsRequest(voiceName, taskText);
        // Speed is optional; a null keeps the request's default.
        ttsRequest.setStartData(startData.getAppId(), startData.getSpeed());

        Request.Builder req = new Request.Builder();
        req.url(startData.getUrl());
        Request request = req.build();

        // The request is sent only from onOpen; every later outcome arrives through the
        // SocketListener callbacks.
        getClient().newWebSocket(request, new SocketListener(ttsRequest));
    }

    @Override
    public TtsEngine.AudioFormat getAudioType() {
        return TtsEngine.AudioFormat.pcm;
    }

    @Override
    public String getVendor() {
        return vendorName;
    }

    /**
     * Reply parsed from each text message; code 0 is the only case that delivers audio.
     */
    public static class TaskResponse {
        public int code;
        public String message;
        public String sid;
        public TaskResponseData data;
    }

    public static class TaskResponseData {
        public String audio;
        public String ced;
        public Integer status;
    }

    public class SocketListener extends WebSocketListener {
        public final TtsRequest request;

        private SocketListener(TtsRequest request) {
            this.request = request;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);

            // 101 is the HTTP Switching Protocols status of a completed WebSocket handshake; any
            // other status closes the socket as a failure.
            if (response.code() == 101) {
                // The whole request goes out as one message, serialized from its public fields.
                String requestStr = new Gson().toJson(request);
                webSocket.send(requestStr);
            } else {
                webSocket.close(CLOSE_ON_FAIL, "open fail with code: " + response.code());
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);

            TaskResponse taskResponse = new Gson().fromJson(text, TaskResponse.class);

            // A null parse closes the socket as failed, and taskStatus stays loading so onClosing
            // reports it as an error.
            if (taskResponse == null) {
                webSocket.close(CLOSE_ON_FAIL, "receive invalid msg:[" + text + "]");
                return;
            }

            // Only the first sid seen is kept, so later frames cannot change the session id shown
            // in the closing log.
            if (taskResponse.sid != null && sessionId == null) {
                sessionId = taskResponse.sid;
            }

            switch (taskResponse.code) {
                case 0:
                    // Cancellation is checked only when a successful frame arrives, so it takes
                    // effect on the next audio frame and that frame's audio is dropped.
                    if (isCancelled()) {
                        taskStatus = TtsEngine.TaskState.cancel;
                        webSocket.close(CLOSE_ON_CANCEL, "client cancel");
                    } else {
                        if (taskResponse.data != null) {
                            if (taskResponse.data.audio != null) {
                                try {
                                    // The Base64 text is turned into bytes and decoded into raw
                                    // PCM, matching getAudioType.
                                    byte[] bytes = taskResponse.data.audio.getBytes("UTF-8");
                                    byte[] decodedAudio = Base64.decode(bytes, Base64.DEFAULT);
                                    sendData(decodedAudio);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                // status 2 marks the last audio frame of the session
                                if (taskResponse.data.status != null && taskResponse.data.status == 2) {
                                    // Set before close so that onClosing sends completion instead
                                    // of an exception.
                                    taskStatus = TtsEngine.TaskState.success;
                                    Log.d(tag, "session complete, response closing 1001");
                                    webSocket.close(CLOSE_ON_SUCCESS, "session complete");
                                }
                            }
                        }
                    }
                    break;

                // Non-zero codes leave taskStatus as loading, so onClosing turns it into fail and
                // sends RequestFailedException.
                case 10009:
                    webSocket.close(CLOSE_ON_FAIL, "invalid input 10009");
                    break;

                case 10200:
                    webSocket.close(CLOSE_ON_FAIL, "10200, timeout");
                    break;

                default:
                    Log.d(tag, String.format("receive error, [%d][%s]", taskResponse.code, taskResponse.message));
                    webSocket.close(CLOSE_ON_FAIL, "unknown response");
                    break;
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);

            String msg = String.format(Locale.getDefault(), "SocketClosing [%s][%s][%d][%s]",
                    sessionId, taskStatus.name(), code, reason);
            Log.d(tag, msg);

            // Example: after a status 2 frame taskStatus is success, so sendComplete runs; after
            // code 10200 it is still loading, becomes fail, and the exception carries the close
            // code and the log message.
            if (taskStatus == TtsEngine.TaskState.loading) {
                taskStatus = TtsEngine.TaskState.fail;
            }

            if (taskStatus == TtsEngine.TaskState.fail) {
                sendException(new RequestFailedException(getVendor(), code, msg));
            } else {
                sendComplete();
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);

            // A failed socket never reaches onClosing, so the task ends here as it would there.
            t.printStackTrace();
            // -1 is passed as the close code, and the throwable's message becomes the reason.
            onClosing(webSocket, -1, t.getMessage());
        }
    }
}
