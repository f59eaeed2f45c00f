/*
 * Shows a web page in a WebView under a title bar, and lets page script open a book's detail
 * screen. start packs a title and an address into the intent. onCreate reads them back, sets the
 * title, loads the address, enables JavaScript and registers JsBridge under the name OpenBook,
 * plus URL and progress clients built on this activity. When page script calls
 * OpenBook.postMessage with an id, the bridge looks the book up through BookRepository and opens
 * DetailActivity for it, or logs the failure.
 */
package com.valvorio.reader.tsdq.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.view.ui.BaseActivity;
import com.valvorio.reader.tsdq.view.ui.widget.ValvorioAppBar;

import app.core.util.BookRepository;
import app.log.Logger;
import app.view.listener.WebProgressClient;
import app.view.listener.WebUrlClient;

public class WebviewActivity extends BaseActivity {

    public ValvorioAppBar appBar;
    public WebView webview;

    public ProgressBar progressBar;

    /**
     * Null when the intent lacks the extra, since getStringExtra returns null for a missing key.
     */
    public String viewPath ;
    public String viewName ;


    //从其他页面界面跳转过来的时候可以传值
    public static void start(Context context, String viewName, String viewPath){
        // These extra keys must match the ones onCreate reads back.
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra("viewName",viewName);
        intent.putExtra("viewPath",viewPath);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ButterKnife.bind(this);
        // 0xffffff has alpha 0, so this sets a fully transparent background.
        appBar.setBackgroundColor(0xffffff);
        appBar.setOnBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            viewName =  intent.getStringExtra("viewName");
            viewPath =  intent.getStringExtra("viewPath");
        }

        appBar.setCenterTitle(viewName);

        webview.loadUrl(viewPath);
        webview.getSettings().setJavaScriptEnabled(true);
        //加入js 的部分代码
        //将这类映射为 OpenBook
        webview.addJavascriptInterface(new JsBridge(), "OpenBook");

        webview.setWebViewClient(new WebUrlClient(WebviewActivity.this));

        webview.setWebChromeClient(new WebProgressClient(WebviewActivity.this));


    }

    /**
     * An inner class rather than a static one, so it can start DetailActivity from this activity.
     */
    public class JsBridge {
        /**
         * Only methods carrying this annotation can be called from page script, and WebView calls
         * them on its own background thread, not the main thread.
         */
        @JavascriptInterface
        public void postMessage(String idStr) {
            BookRepository.getInstance().getBookDetail(idStr)
                    .subscribe(new io.reactivex.functions.Consumer<Book>() {
                        @Override
                        public void accept(Book book) {
                            if(book!=null){
                                DetailActivity.start(WebviewActivity.this, book);
                            }
                        }
                    }, new io.reactivex.functions.Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            // A failed lookup is only logged with the id; the page receives no
                            // reply.
                            Logger.error(throwable, "get book detail fail for: %s", idStr);
                        }
                    });
        }
    }

}
