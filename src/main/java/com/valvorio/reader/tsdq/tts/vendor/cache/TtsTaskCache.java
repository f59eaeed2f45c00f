/*
 * Streams one prerecorded audio file: start issues an asynchronous GET for the URL given as start
 * data, and the shared callback feeds the body to the listener in small chunks as MP3. Every
 * response path ends with exactly one onEnd call, as success, fail or cancel.
 */
package com.valvorio.reader.tsdq.tts.vendor.cache;

import com.valvorio.reader.tsdq.tts.TtsFactory.AudioType;
import com.valvorio.reader.tsdq.tts.TtsFactory.TtsTask;
import com.valvorio.reader.tsdq.tts.TtsFactory.TtsTaskListener;
import com.valvorio.reader.tsdq.tts.TtsFactory.TtsTaskStatus;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Audio already synthesised and cached on the server: the start data is the file's URL, fetched
 * with a GET and handed on as MP3 (as tts.filecache.FileCacheTtsTask does).
 */
public class TtsTaskCache implements TtsTask {

    public static final String vendorName = "file-cache";

    private final OkHttpClient httpClient;
    private TtsTaskListener listener;

    public TtsTaskCache(OkHttpClient httpClient, String text) {
        this.httpClient = httpClient;
    }

    @Override
    public boolean start(TtsTaskListener listener, String startData) {
        // A null URL is refused before any request, and the listener is never called.
        if (startData == null) {
            return false;
        }
        // Stored before enqueueing, since the callback reads it on OkHttp's worker thread.
        this.listener = listener;
        Request request = new Request.Builder().url(startData).get().build();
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
            listener.onEnd(TtsTaskStatus.fail, e.getMessage());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            ResponseBody body = response.body();
            // A non-200 status or a missing body fails with the status code in the message, e.g.
            // "tts cache, code:404".
            if (response.code() != 200 || body == null) {
                listener.onEnd(TtsTaskStatus.fail, "tts cache, code:" + response.code());
                response.close();
                return;
            }
            InputStream is = body.byteStream();
            // Fixed 522-byte buffer: a 1,500-byte body read in full buffers reaches the listener
            // as 522, 522 and 456 bytes.
            byte[] bytes = new byte[522];
            int readBytes;
            try {
                while ((readBytes = is.read(bytes)) > 0) {
                    try {
                        listener.onAudio(bytes, 0, readBytes, AudioType.mp3);
                    } catch (IOException e) {
                        listener.onEnd(TtsTaskStatus.cancel, null);
                        call.cancel();
                        is.close();
                        return;
                    }
                }
            } catch (IOException e) {
                // A read error goes through onFailure, so it ends as fail with the exception
                // message.
                onFailure(call, e);
                is.close();
                return;
            }
            listener.onEnd(TtsTaskStatus.success, null);
            is.close();
        }
    };
}
