/*
 * Synthesizes speech over a WebSocket. start() reads url and speed from the JSON start data,
 * copies defaultParams and overrides them with the speed, the speaker's vendor code and the text,
 * then serializes the map with Gson and opens the socket with a SocketListener holding that JSON.
 * The listener sends the JSON once the socket opens, keeps batchNum from the first code-0 text
 * message as sessionId, forwards binary frames through sendData, and treats an empty binary frame
 * as the end of the audio. Errors, cancellation and success all close the socket, and onClosing
 * maps status to either sendException or sendComplete; onFailure funnels into that same method.
 */
package tts.soundai;

import android.util.Log;

import app.tts.worker.TtsEngine;
import app.tts.worker.TtsWorker;
import app.tts.worker.error.InvalidStartDataException;
import app.tts.worker.error.RequestFailedException;
import app.store.BookShelfStore;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import java.io.EOFException;
import java.util.HashMap;

public class SoundAiTtsTask extends TtsWorker {

    /**
     * Moves away from loading only on an empty end frame (success), a cancel, or an EOFException
     * (fail); onClosing turns a still-loading status into failure.
     */
    public TtsEngine.TaskState status = TtsEngine.TaskState.loading;
    
    /**
     * The double-brace initializer builds an anonymous HashMap subclass; start() copies it per
     * request, so the template is never changed there.
     */
    public static final HashMap<String, String> defaultParams = new HashMap<String, String>() {{
        put("speed", "5");
        put("voiceName", "xiaojun");
        put("pitch", "5");
        put("volume", "7");
        put("cache", "true");
        put("audioType", "mp3_16000");
    }};

    @Override
    public TtsEngine.AudioFormat getAudioType() {
        return TtsEngine.AudioFormat.mp3;
    }

    @Override
    public String getVendor() {
        return "soundAi";
    }

    @Override
    public void start() {
        // parse start data
        String startData = getStartData();
        JsonObject data = JsonParser.parseString(startData).getAsJsonObject();
        String url = BookShelfStore.getString(data, "url");
        Integer speed = BookShelfStore.getInt(data, "speed");
        // Either field missing reports InvalidStartDataException with the start data and opens no
        // socket.
        if (url == null || speed == null) {
            sendException(new InvalidStartDataException(getVendor(), startData));
            return;
        }

        // get text
        String text = getText();

        // create request body
        String voiceName = getTask().speaker.getVendorCode();
        // With start data speed 8, the params hold "speed":"8", voiceName, text, and the untouched
        // defaults pitch "5", volume "7", cache "true" and audioType "mp3_16000", all as JSON
        // strings.
        HashMap<String, String> params = new HashMap<>(defaultParams);
        params.put("speed", String.valueOf(speed));
        params.put("voiceName", voiceName);
        params.put("text", text);
        String requestBody = new Gson().toJson(params);

        // call
        Request request = new Request.Builder().url(url).build();
        // The connection opens asynchronously, and all further work happens in the listener's
        // callbacks.
        getClient().newWebSocket(request, new SocketListener(requestBody));
    }


    public class SocketListener extends WebSocketListener {

        public final String requestBody;

        public SocketListener(String requestBody) {
            this.requestBody = requestBody;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);

            // if open success
            if (response.code() != 101) {
                String reason = "open fail with code: " + response.code();
                webSocket.close(1000, reason);
                return;
            }

            webSocket.send(requestBody);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            // Text frames carry control messages: "Unauthorized" anywhere, or the exact
            // time/network message, closes the socket with status left at loading, so it ends as a
            // failure.
            if (text.contains("Unauthorized")) {
                webSocket.close(1000, "Unauthorized");
                return;
            }

            if (text.equals("please check your system time and network!")) {
                webSocket.close(1000, "check network");
                return;
            }

            // parse msg
            JsonObject msgObj = JsonParser.parseString(text).getAsJsonObject();
            // check code
            Integer code = BookShelfStore.getInt(msgObj, "code");
            // Code 0 records batchNum as sessionId only the first time; code 40000 closes with
            // "check text"; a missing or other code is ignored.
            if (code != null && code == 0) {
                // set session id
                if (sessionId == null) {
                    sessionId = BookShelfStore.getString(msgObj, "batchNum");
                }
                return;
            }

            // check error
            if (code != null && code == 40000) {
                webSocket.close(1000, "check text");
                return;
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            super.onMessage(webSocket, bytes);
            byte[] data = bytes.toByteArray();
            // An empty binary frame marks the end of the audio; status is set to success before
            // closing so onClosing calls sendComplete.
            if (data.length == 0) {
                status = TtsEngine.TaskState.success;
                webSocket.close(1000, "success");
                return;
            }

            // save data
            sendData(data);

            //check cancel
            if (!isCancelled()) {
                return;
            }
            status = TtsEngine.TaskState.cancel;
            webSocket.close(1000, "client cancel");
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);

            t.printStackTrace();
            // sessionId is null until a code-0 message arrives, giving a message such as "null
            // onFail: timeout".
            final String err = (response != null) ?
                    sessionId + " onFail: " + response.code() + " " + response.message() :
                    sessionId + " onFail: " + t.getMessage();

            // EOFException counts as failure whatever the status; a failed socket never reaches
            // onClosing, so the task ends here as it would there.
            if (t instanceof EOFException) {
                // Other throwables keep the current status, so a failure after status became
                // success or cancel still ends in sendComplete, while a loading status becomes
                // fail in onClosing.
                status = TtsEngine.TaskState.fail;
                webSocket.close(1000, "EOFException");
            }
            // Passes -1 as the close code, which becomes the code in RequestFailedException.
            onClosing(webSocket, -1, err);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
            Log.d("TtsTaskSoundAi", String.format("task socket closing [%d][%s][%s]",
                    code, reason, sessionId));
            // Still loading here means neither the end frame nor a cancel arrived, so the close
            // counts as a failure.
            if (status == TtsEngine.TaskState.loading) {
                status = TtsEngine.TaskState.fail;
            }

            if (status == TtsEngine.TaskState.fail) {
                // Produces messages such as "null, Unauthorized" when no sessionId was recorded.
                String msg = sessionId + ", " + reason;
                sendException(new RequestFailedException(getVendor(), code, msg));
            } else {
                sendComplete();
            }

        }

    }
}
