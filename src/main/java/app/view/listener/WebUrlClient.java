/*
 * Loads each requested URL in the same WebView and returns true, so the navigation is not passed
 * on to the system.
 */
package app.view.listener;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvorio.reader.tsdq.view.WebviewActivity;

public class WebUrlClient extends WebViewClient {
    public WebUrlClient(WebviewActivity activity) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
