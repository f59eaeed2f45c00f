/*
 * Sends the segment text to an HTTP speech service as one JSON POST and streams mp3 audio back.
 * start reads token and appkey from the start data, adds them with text and voice to the fixed
 * parameters set in the constructor, and enqueues the call on the shared client. The callback then
 * reads the body in buffers and emits each as a chunk until the stream ends or the subscriber
 * disposes. A non-200 status, a non-audio Content-Type or an IO error ends the stream with an
 * error.
 */
package app.tts.worker.alibaba;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import app.store.BookShelfStore;
import app.store.db.ReaderStore;
import app.tts.worker.TtsEngine;
import app.tts.worker.TtsWorker;
import app.tts.worker.error.InvalidStartDataException;
import app.tts.worker.error.RequestFailedException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class AliyunTtsWorker extends TtsWorker {
    // 请求参数
    public final HashMap<String, Object> params = new HashMap();
    /**
     * Shared by every request this worker enqueues; it reports results through the inherited
     * emitter.
     */
    public final Callback callback;

    /**
     * Set by the callback to fail, cancel or success as the request ends.
     */
    public TtsEngine.TaskState state;

    public AliyunTtsWorker() {
        super();

        this.callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                state = TtsEngine.TaskState.fail;
                sendException(new RequestFailedException(getVendor(), -1, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() != 200) {
                    state = TtsEngine.TaskState.fail;
                    sendException(new Exception("ali sync fail, with code:" + response.code()));
                    response.close();
                    return;
                }

                ResponseBody body = response.body();
                String contentType = response.header("Content-Type");

                // The session id comes from the first response's trace header and is kept
                // afterwards.
                if (sessionId == null) {
                    sessionId = response.header("eagleeye-traceid");
                }

                // A body that is not audio is read as text so the service's error message goes
                // into the exception.
                if (body == null || contentType == null || !contentType.startsWith("audio")) {
                    String errorText = body == null ? "" : body.string();
                    Log.e("TtsTaskAlibaba", "sync text fail: " + errorText);
                    state = TtsEngine.TaskState.fail;
                    sendException(new Exception( "ali sync text fail:" + errorText));
                    return;
                }

                InputStream inputStream = body.byteStream();
                byte[] buffer = new byte[2088];
                int len;
                try {
                    while ((len = inputStream.read(buffer)) > 0) {
                        // Each chunk gets its own exact-length copy because the read buffer is
                        // reused on the next pass while the AudioChunk keeps its array.
                        byte[] chunk = new byte[len];
                        System.arraycopy(buffer, 0, chunk,0, len);
                        sendData(chunk);
                        // Checked after each send so a disposed subscriber stops the download: the
                        // call is cancelled and the stream closed.
                        if (isCancelled()) {
                            state = TtsEngine.TaskState.cancel;
                            call.cancel();
                            inputStream.close();
                            return;
                        }
                    }
                } catch (IOException e) {
                    // A connection lost mid-body fails the task as a network failure does.
                    onFailure(call, e);
                    inputStream.close();
                    return;
                }
                // Reached when read reports end of stream.
                state = TtsEngine.TaskState.success;

                sendComplete();

                inputStream.close();
            }
        };
        this.params.put("format", "mp3");
        this.params.put("sample_rate", 16000);
        this.params.put("pitch_rate", 20);
        this.params.put("volume", 90);
        this.params.put("chunk", true);
    }

    @Override
    public String getVendor() {
        return "ali";
    }

    @Override
    public TtsEngine.AudioFormat getAudioType() {
        return TtsEngine.AudioFormat.mp3;
    }

    @Override
    public void start() {
        // Start data is a JSON object; if token or appkey comes back null, no request is sent.
        JsonObject startJson = new Gson().fromJson(getStartData(), JsonObject.class);
        String token = BookShelfStore.getString(startJson, "token");
        String appKey = BookShelfStore.getString(startJson, "appkey");
        if (token == null || appKey == null) {
            sendException(new InvalidStartDataException(getVendor(), getStartData()));
            return;
        }
        // These keys are written into the instance's map on each start, replacing any earlier
        // values.
        params.put("text", getText());
        params.put("voice", getTask().speaker.getVendorCode());

        params.put("token", token);
        params.put("appkey", appKey);

        // https://nls-gateway.cn-shanghai.aliyuncs.com/stream/v1/tts (setting "tts_url_ali")
        Request.Builder builder = new Request.Builder()
                .url(ReaderStore.getString("tts_url_ali", "https://nls-gateway.cn-shanghai.aliyuncs.com/stream/v1/tts"));

        String jsonParams;
        try {
            jsonParams = new Gson().toJson(params);
            byte[] content = jsonParams.getBytes("UTF-8");
            MediaType mediaType = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(mediaType, content);
            builder.method("POST", body);
            Request request = builder.build();
            Call call = getClient().newCall(request);
            call.enqueue(callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            sendException(e);
        }
    }
}
