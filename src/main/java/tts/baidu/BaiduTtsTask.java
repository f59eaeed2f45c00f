/*
 * Synthesizes speech through Baidu's text-to-audio HTTP endpoint and streams the returned MP3
 * bytes to the worker. start() reads the token and speed from the JSON start data, parses the
 * speaker's vendor code as an integer, builds a form POST and enqueues it on the worker's OkHttp
 * client with the callback field. The callback runs on OkHttp's thread: it rejects non-200 or
 * non-audio responses, forwards body chunks through sendData until end of stream or cancellation,
 * then calls sendComplete. The public status field records how the request ended and is written
 * only inside the callback.
 */
package tts.baidu;

import app.log.Logger;
import app.tts.worker.TtsEngine;
import app.tts.worker.TtsWorker;
import app.tts.worker.error.InvalidStartDataException;
import app.tts.worker.error.RequestFailedException;
import app.store.BookShelfStore;
import app.store.db.ReaderStore;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

/**
 * <p>give {@link TtsWorker#getStartData()} with following format json</p>
 * <pre>
 *     <code>
 *         {
 *                 "token":"YOUR_ACCESS_TOKEN",
 *                 "speed":"10",
 *         }
 *     </code>
 * </pre>
 */
public class BaiduTtsTask extends TtsWorker {


    /**
     * Starts as loading and is moved to fail, cancel or success by the callback; errors found in
     * start() are reported through sendException but leave it at loading.
     */
    public TtsEngine.TaskState status = TtsEngine.TaskState.loading;

    @Override
    public TtsEngine.AudioFormat getAudioType() {
        return TtsEngine.AudioFormat.mp3;
    }

    @Override
    public String getVendor() {
        return "baidu";
    }

    @Override
    public void start() {
        // parse start data
        String startData = getStartData();
        // Gson throws on malformed JSON or a non-object top level, and nothing here catches it, so
        // the exception leaves start().
        JsonObject data = JsonParser.parseString(startData).getAsJsonObject();
        String token = BookShelfStore.getString(data, "token");
        Integer speed = BookShelfStore.getInt(data, "speed");
        // Both fields are required; if either is missing, the raw start data is reported in an
        // InvalidStartDataException and no request is sent.
        if (token == null || speed == null) {
            sendException(new InvalidStartDataException(getVendor(), getStartData()));
            return;
        }
        // check voice type
        String voiceType = getTask().speaker.getVendorCode();
        int per;
        try {
            // The vendor code must be an integer string, so "4" gives per 4; a null or non-numeric
            // code such as "abc" throws NumberFormatException and ends the task before any
            // request.
            per = Integer.parseInt(voiceType);
        } catch (NumberFormatException e) {
            sendException(new InvalidStartDataException(getVendor(),
                    "invalid vendorCode: " + voiceType));
            return;
        }

        // create request body
        String encodedText = null;
        String text = getText();
        try {
            // UTF-8 is always available, so the catch only prints the trace and would leave
            // encodedText null.
            encodedText = URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the token, the text, spd from the start data and per from the vendor code vary per
        // call; every other value is a fixed constant.
        RequestBody body = new FormBody.Builder()
                .add("tok", token)
                .add("tex", encodedText)
                .add("cuid", "merge-book-v1")
                .add("ctp", String.valueOf(1))
                .add("lan", "zh")
                .add("spd", String.valueOf(speed))
                .add("pit", String.valueOf(5))
                .add("vol", String.valueOf(7))
                .add("per", String.valueOf(per))
                .add("aue", String.valueOf(3))
                .build();

        // create request
        Request request = new Request.Builder()
                .url(ReaderStore.getString("tts_url_baidu", "https://tsn.baidu.com/text2audio"))
                .post(body)
                .build();

        // call
        getClient().newCall(request).enqueue(callback);
    }

    /**
     * One callback instance serves this task's call; OkHttp invokes it on its own thread, so
     * status is written off the thread that called start().
     */
    public final Callback callback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            status = TtsEngine.TaskState.fail;
            sendException(e);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Any non-200 code fails the task with that code, and the response is closed so the
            // connection is released.
            if (response.code() != 200) {
                status = TtsEngine.TaskState.fail;
                sendException(new RequestFailedException(getVendor(), response.code(), "response code not 200"));
                response.close();
                return;
            }

            ResponseBody body = response.body();
            String contentTypeHeader = response.header("Content-Type");
            // A body that is missing or not served as audio is treated as an error; body.string()
            // reads the service's reply into the message, and 1 is passed as the error code.
            if (body == null || contentTypeHeader == null
                    || !contentTypeHeader.startsWith("audio")) {

                String msg = body == null ? "" : body.string();
                Logger.e("TtsTaskBaidu", "sync text fail: " + msg);
                status = TtsEngine.TaskState.fail;
                sendException(new RequestFailedException(getVendor(), 1, msg));
                return;
            }

            // get input stream and out data
            InputStream ins = body.byteStream();
            // The buffer is reused on every read, so each read is copied into an array of exactly
            // readLength bytes; a read of 500 bytes yields a 500-byte array for sendData.
            byte[] buffer = new byte[2088];
            int readLength;
            try {
                while ((readLength = ins.read(buffer)) > 0) {
                    Logger.i("TtsTaskBaidu", "read out data: " + buffer.length);
                    // copy the bytes read into an array of exact length
                    byte[] data = new byte[readLength];
                    System.arraycopy(buffer, 0, data, 0, readLength);
                    sendData(data);

                    // check cancel
                    if (isCancelled()) {
                        // Cancellation is checked after the chunk is sent, so the chunk just read
                        // is still delivered; the task then stops with neither sendComplete nor an
                        // exception.
                        call.cancel();
                        ins.close();
                        status = TtsEngine.TaskState.cancel;
                        return;
                    }
                }
            } catch (IOException e) {
                // a connection lost mid-body fails the task as a network failure does
                onFailure(call, e);
                ins.close();
                return;
            }

            // task finish
            status = TtsEngine.TaskState.success;
            // Reached only when the stream ends without cancellation or an I/O error.
            sendComplete();

            // close this in
            ins.close();
        }
    };
}
