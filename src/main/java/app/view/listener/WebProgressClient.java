/*
 * Drives the web page's progress bar. Below 100 the bar is shown with the current progress value,
 * and at 100 it is hidden.
 */
package app.view.listener;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.valvorio.reader.tsdq.view.WebviewActivity;

public class WebProgressClient extends WebChromeClient {
    public final WebviewActivity activity;

    public WebProgressClient(WebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress == 100) {
            activity.progressBar.setVisibility(View.GONE);
        }
        else {

            activity.progressBar.setVisibility(View.VISIBLE);
            activity.progressBar.setProgress(newProgress);
        }

        // Calling super keeps the default WebChromeClient handling.
        super.onProgressChanged(view, newProgress);

    }

}
