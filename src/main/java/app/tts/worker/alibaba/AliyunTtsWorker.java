package app.tts.worker.alibaba;

import android.util.Log;

import c.a.a.b.g.e_2;

import com.google.gson.Gson;

import e.d.a.l_2;
import app.tts.worker.TtsEngine;
import app.tts.worker.TtsWorker;
import app.tts.worker.error.InvalidStartDataException;
import app.tts.worker.error.RequestFailedException;

import i.b0;
import i.d0;
import i.e0;
import i.f0;
import i.f_2;
import i.x;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Streams MP3 audio from the Aliyun TTS gateway, forwarding each read as one chunk.
 */
public class AliyunTtsWorker extends TtsWorker {
    // 请求参数
    public final HashMap<String, Object> params = new HashMap();
    public final f_2 callback;

    public TtsEngine.TaskState state;

    public AliyunTtsWorker() {
        super();

        this.callback = new f_2() {
            @Override
            public void a(i.e_2 call, IOException e) {
                state = TtsEngine.TaskState.fail;
                // Network failures are reported with code -1 since there is no HTTP status.
                sendException(new RequestFailedException(getVendor(), -1, e.getMessage()));
            }

            @Override
            public void a(i.e_2 call, e0 response) throws IOException {
                // Any non-200 status ends the task as failed before the body is read.
                if (response.d != 200) {
                    state = TtsEngine.TaskState.fail;
                    sendException(new Exception("ali sync fail, with code:" + response.d));
                    return;
                }

                f0 body = response.g;
                String contentType = response.b("Content-Type");

                // The first response's trace id becomes the session id used in failure tracking.
                if (sessionId == null) {
                    sessionId = response.b("eagleeye-traceid");
                }

                // A non-audio body holds an error text, so it is read and reported instead of
                // streamed.
                if (body == null || contentType == null || !contentType.startsWith("audio")) {
                    String s = body == null ? "" : body.k();
                    Log.e("TtsTaskAlibaba", "sync text fail: " + s);
                    state = TtsEngine.TaskState.fail;
                    sendException(new Exception( "ali sync text fail:" + s));
                    return;
                }

                InputStream inputStream = body.f();
                // Each read is copied into an exact-length array because the buffer is reused on
                // the next read.
                byte[] b = new byte[2088];
                int len;
                while ((len = inputStream.read(b)) > 0) {
                    byte[] b2 = new byte[len];
                    System.arraycopy(b, 0, b2,0, len);
                    sendData(b2);
                    // Checked after each chunk so a disposed subscriber stops the HTTP call and
                    // stream promptly.
                    if (isCancelled()) {
                        state = TtsEngine.TaskState.cancel;
                        ((i.k0.e.e_2) call).a();
                        inputStream.close();
                        return;
                    }
                }
                state = TtsEngine.TaskState.success;

                sendComplete();

                inputStream.close();
            }
        };
        // Fixed request settings; chunk asks for streamed output, matching the mp3 format this
        // worker reports.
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
        // Start data is JSON that must carry a token and appkey; without either the request is
        // never sent.
        l_2 jsonObject2 = new Gson().a(getStartData(), l_2.class);
        String token = e_2.b(jsonObject2, "token");
        String appKey = e_2.b(jsonObject2, "appkey");
        if (token == null || appKey == null) {
            sendException(new InvalidStartDataException(getVendor(), getStartData()));
            return;
        }
        params.put("text", getText());
        params.put("voice", getTask().speaker.getVendorCode());

        params.put("token", token);
        params.put("appkey", appKey);

        // https://nls-gateway.cn-shanghai.aliyuncs.com/stream/v1/tts
        b0.a builder = new b0.a()
                .b("https://nls-gateway.cn-shanghai.aliyuncs.com/stream/v1/tts");

        String jsonParams;
        try {
            // Params are serialized as a JSON body posted to the gateway; the response is handled
            // asynchronously by callback.
            jsonParams = new Gson().a(params);
            byte[] content = jsonParams.getBytes("UTF-8");
            x mediaType = x.b("application/json");
            d0 body = d0.a.a(d0.a_4, content, mediaType, 0, 0, 6);
            builder.a("POST", body);
            b0 request = builder.a();
            i.e_2 call = getClient().a(request);
            ((i.k0.e.e_2) call).a(callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            sendException(e);
        }
    }
}
