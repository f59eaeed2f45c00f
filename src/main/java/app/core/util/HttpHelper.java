/*
 * Runs a single GET for a URL on OkHttp's own thread pool and forwards failure or response to the
 * caller's callback.
 */
package app.core.util;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain HTTP downloads (the update APK): the response is handed to the callback on OkHttp's
 * thread, which reads the body itself.
 */
public class HttpHelper {

    public interface HttpCallback {
        void onDownloadFailure(Call call, IOException e);

        void onDownloadResponse(Call call, Response response);
    }

    private static HttpHelper instance;

    /**
     * One client for all downloads, since getInstance keeps a single helper.
     */
    public final OkHttpClient client = new OkHttpClient();

    public static synchronized HttpHelper getInstance() {
        if (instance == null) {
            instance = new HttpHelper();
        }
        return instance;
    }

    public void download(String url, HttpCallback callback) {
        Request request = new Request.Builder().url(url).build();
        // enqueue returns at once; neither callback runs on the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onDownloadFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The callback owns the response and must close its body, as OkHttp requires.
                callback.onDownloadResponse(call, response);
            }
        });
    }
}
