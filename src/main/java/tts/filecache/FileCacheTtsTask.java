/*
 * Downloads prerecorded MP3 audio with a GET to the URL passed as start data and streams it to the
 * worker chunk by chunk. start() only enqueues the request; the callback, on OkHttp's thread,
 * reports non-200 or bodyless responses as exceptions, forwards each read through sendData, and
 * ends with sendComplete. No status field is kept.
 */
package tts.filecache;

import app.tts.worker.TtsEngine;
import app.tts.worker.TtsWorker;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class FileCacheTtsTask extends TtsWorker {

    @Override
    public TtsEngine.AudioFormat getAudioType() {
        return TtsEngine.AudioFormat.mp3;
    }

    @Override
    public String getVendor() {
        return "file-cache";
    }

    @Override
    public void start() {
        // The whole start data string is the URL; an invalid URL makes Request.Builder throw
        // before anything is enqueued.
        Request request = new Request.Builder()
                .url(getStartData())
                .get()
                .build();
        getClient().newCall(request).enqueue(callback);
    }

    public final Callback callback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            sendException(e);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            ResponseBody body = response.body();
            // A 404 produces a message such as "tts cache, code:404, msg: Not Found".
            if (response.code() != 200 || body == null) {
                sendException(new Exception(String.format(Locale.CHINA, "tts cache, code:%d, msg: %s",
                        response.code(), response.message())));
                response.close();
                return;
            }
            // read body and send it out
            InputStream ins = body.byteStream();
            byte[] buffer = new byte[522];
            int readLength;
            try {
                while ((readLength = ins.read(buffer)) != -1) {
                    // Cancellation is checked before sending, so the chunk just read is dropped;
                    // breaking out still falls through to sendComplete below.
                    if (isCancelled()) {
                        call.cancel();
                        ins.close();
                        break;
                    }
                    // Copies exactly readLength bytes so the reused buffer's stale tail is never
                    // sent.
                    byte[] data = new byte[readLength];
                    System.arraycopy(buffer, 0, data, 0, readLength);
                    sendData(data);
                }
            } catch (IOException e) {
                // a connection lost mid-download fails the task as a network failure does
                onFailure(call, e);
                ins.close();
                return;
            }
            ins.close();
            // Reached both at end of stream and after a cancel break, so a cancelled download also
            // completes.
            sendComplete();
        }
    };
}
