package com.valvorio.reader.tsdq.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.bo.BookPoint;
import com.valvorio.reader.tsdq.bo.webimport.NetBookPart;
import com.valvorio.reader.tsdq.bo.webimport.rule.SourceManager;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.db.entity.BookRecord;
import com.valvorio.reader.tsdq.view.importweb.VMImportWeb;
import com.valvorio.reader.tsdq.view.importweb.WebReadFragment;
import com.valvorio.reader.tsdq.view.ui.BaseActivity;
import com.valvorio.reader.tsdq.view.ui.widget.WebViewProgressBar;

import app.core.common.base.ui.scale.ScreenScale;
import app.core.util.BookRepository;
import app.store.BookShelfStore;
import app.view.base.BackPressListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Shows a web page (a book site's chapter page, a search result, any address) in a WebView. The
 * page is parsed by the SourceManager's rules into a NetBookPart, which drives the book
 * navigation (previous / next part, chapter list), listening, and the plain-text reader
 * (WebReadFragment, "畅读") laid over the page. Back goes to the reader first.
 */
public class WebBookActivity extends BaseActivity {

    /** Hides fixed/sticky elements (floating banners and buttons) of the loaded page. */
    public static final String HIDE_FLOAT_VIEWS_JS = "(function(){var a=document.querySelectorAll('body *');"
            + "for(var i=0;i<a.length;i++){var p=window.getComputedStyle(a[i]).position;"
            + "if(p=='fixed'||p=='sticky'){a[i].style.display='none';}}})();";

    /**
     * ButterKnife binds these in onCreate. The two bars below are looked up by id there instead.
     */
    public FrameLayout systemPadding;
    public View vBackIcon;
    public View vMoreIcon;
    public TextView vTitleView;
    public WebView vWebView;
    public View vBookNavPre;
    public View vBookNavNext;
    public View vBtnPlay;
    public View vWebViewPre;
    public View vWebViewNext;
    public View vWebViewRefresh;
    public TextView vBookBetterRead;
    public TextView vBookNavMenu;
    public WebViewProgressBar webViewProgressBar;

    public View vTopBar;
    public View vBottomBar;

    public SourceManager sourceManager;
    public VMImportWeb viewModel;
    /** The part parsed from the page now shown, or null while parsing or when parsing failed. */
    public NetBookPart currentPart;
    public Disposable parseDisposable;
    /** True while WebReadFragment is laid over the page. */
    public boolean reading = false;
    /** Set when the reader was open as a book navigation started: it reopens on the new part. */
    public boolean readOnLoad = false;

    /**
     * onCreate reads the url extra once. An empty one leaves the page blank.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebBookActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Opens the chapter list page of a web book, as kept with its last read part. Returns false
     * when no such page is known.
     */
    public static boolean openMenuUrl(Activity activity, Book book) {
        NetBookPart part = BookRepository.getInstance().getNetBookPart(book);
        if (part == null || TextUtils.isEmpty(part.getMenuUrl())) {
            return false;
        }
        start(activity, part.getMenuUrl());
        return true;
    }

    /**
     * Opens a web book at its last read part; without one it opens the page the book was taken
     * from (NetBookPart.setBook keeps that url as the book's intro).
     */
    public static void openBookUrl(Activity activity, Book book) {
        NetBookPart part = BookRepository.getInstance().getNetBookPart(book);
        start(activity, part != null ? part.url : book.getIntro());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_book);
        // This must follow setContentView and precede the first use of a bound view, starting with
        // systemPadding.
        ButterKnife.bind(this);
        vTopBar = findViewById(R.id.webbook_top_bar);
        vBottomBar = findViewById(R.id.webbook_bottom_bar);
        // Sizes the padding view to the status bar height.
        systemPadding.getLayoutParams().height = ScreenScale.statusBarHeight;

        sourceManager = new SourceManager(this);
        // The view model is scoped to this activity, so WebReadFragment shares this instance, with
        // its currentPart and menuVisible.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(VMImportWeb.class);
        viewModel.menuVisible.observe(this, visible -> applyMenuVisibility());

        vWebView.getSettings().setJavaScriptEnabled(true);
        vWebView.getSettings().setDomStorageEnabled(true);
        vWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // With "prevent domain jump" on, a page may not send itself to another site; links
                // the user taps are followed.
                return viewModel.isPreventDomainJump() && !request.hasGesture()
                        && !TextUtils.equals(Uri.parse(view.getUrl() == null ? "" : view.getUrl()).getHost(),
                        request.getUrl().getHost());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The order is: record the url, hide floating elements, refresh the back and
                // forward buttons, then parse. Parsing clears currentPart until its result
                // arrives.
                viewModel.pageUrl.setValue(url);
                if (viewModel.isPreventFloatView()) {
                    view.evaluateJavascript(HIDE_FLOAT_VIEWS_JS, null);
                }
                updateNavigation();
                parsePage(url);
            }
        });
        vWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                webViewProgressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // While reading, the title bar keeps the part title that openReader set.
                if (!reading) {
                    vTitleView.setText(title);
                }
            }
        });

        updateNavigation();
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    public void loadUrl(String url) {
        // The page already shown is not loaded again, so no onPageFinished and no new parse
        // follow. Refresh uses reload instead.
        if (!TextUtils.equals(url, vWebView.getUrl())) {
            vWebView.loadUrl(url);
        }
    }

    /** Parses the page with the site's rules (or the generic picker) off the main thread. */
    public final void parsePage(String url) {
        // This drops the parse of an earlier page, so a slow result cannot replace the part of the
        // page now shown.
        if (parseDisposable != null) {
            parseDisposable.dispose();
        }
        // The book buttons stay disabled until this parse finishes.
        currentPart = null;
        parseDisposable = sourceManager.parseUrl(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(part -> {
                    currentPart = part;
                    updateNavigation();
                    // The first parse result or error consumes readOnLoad. On error the reader
                    // stays closed.
                    if (readOnLoad) {
                        readOnLoad = false;
                        openReader();
                    }
                }, throwable -> {
                    readOnLoad = false;
                    updateNavigation();
                });
    }

    public final void updateNavigation() {
        NetBookPart part = currentPart;
        vBookNavPre.setEnabled(part != null && !TextUtils.isEmpty(part.getPreUrl()));
        vBookNavNext.setEnabled(part != null && !TextUtils.isEmpty(part.getNextUrl()));
        vBookNavMenu.setEnabled(part != null && !TextUtils.isEmpty(part.getMenuUrl()));
        vBtnPlay.setEnabled(part != null && part.getBook() != null);
        // The reader cannot be opened while it is already open, or without a part.
        vBookBetterRead.setEnabled(part != null && !reading);
        vWebViewPre.setEnabled(vWebView.canGoBack());
        vWebViewNext.setEnabled(vWebView.canGoForward());
    }

    /** The bars always show over the web page; over the reader they follow the reader's menu. */
    public final void applyMenuVisibility() {
        // menuVisible may be null before the reader sets it. Boolean.TRUE.equals treats that as
        // hidden.
        boolean show = !reading || Boolean.TRUE.equals(viewModel.menuVisible.getValue());
        vTopBar.setVisibility(show ? View.VISIBLE : View.GONE);
        vBottomBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public final void openReader() {
        if (currentPart == null || reading) return;
        // WebReadFragment takes the part to show from the shared view model when it starts.
        viewModel.currentPart.setValue(currentPart);
        // The reader starts with its menu hidden, so both bars hide too.
        viewModel.menuVisible.setValue(false);
        reading = true;
        vTitleView.setText(currentPart.getPartTitle());
        // The tag "web_read" is how closeReader and onBackPressed find this fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.webbook_read_container, new WebReadFragment(), "web_read")
                .commit();
        updateNavigation();
        applyMenuVisibility();
    }

    public final void closeReader() {
        if (!reading) return;
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("web_read");
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        reading = false;
        // The web page's title replaces the part title again.
        vTitleView.setText(vWebView.getTitle());
        updateNavigation();
        applyMenuVisibility();
    }

    /** Book navigation: the page is loaded in the web view; an open reader follows it. */
    public final void openPart(String url) {
        if (TextUtils.isEmpty(url)) return;
        // This is read before closeReader clears reading. Whether the reader was open decides if
        // it reopens once the new page is parsed.
        readOnLoad = reading;
        closeReader();
        loadUrl(url);
    }

    /**
     * Listens to the current part. PlayActivity finds a web book's text through the part kept with
     * its record (BookRepository.getNetBookPart), so the part is stored there first, as SpeechPlayer
     * stores it.
     */
    public final void playPart() {
        if (currentPart == null || currentPart.getBook() == null) return;
        Book book = currentPart.getBook();
        BookRecord bookRecord = BookShelfStore.getBookRecord(book);
        // The record's extra holds the part as JSON with partText set to an empty string.
        JsonObject json = new Gson().toJsonTree(currentPart).getAsJsonObject();
        json.addProperty("partText", "");
        bookRecord.setJsonExtra(json.toString());
        BookShelfStore.saveBookRecord(book, bookRecord);
        // Playback starts at BookPoint(0, 0).
        PlayActivity.start(this, book, new BookPoint(0, 0));
    }

    /** The "more" menu: the two page settings kept by VMImportWeb. */
    public final void showMoreMenu(View anchor) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        Menu menu = popupMenu.getMenu();
        // Ids 1 and 2 identify the two settings in the click listener below. Each tap flips its
        // setting, and hiding floating elements takes effect on the next finished page load.
        menu.add(Menu.NONE, 1, Menu.NONE, "禁止网页跳转到其他网站").setCheckable(true)
                .setChecked(viewModel.isPreventDomainJump());
        menu.add(Menu.NONE, 2, Menu.NONE, "屏蔽网页悬浮广告").setCheckable(true)
                .setChecked(viewModel.isPreventFloatView());
        popupMenu.setOnMenuItemClickListener((MenuItem item) -> {
            if (item.getItemId() == 1) {
                viewModel.setPreventDomainJump(!viewModel.isPreventDomainJump());
            } else if (item.getItemId() == 2) {
                viewModel.setPreventFloatView(!viewModel.isPreventFloatView());
            }
            return true;
        });
        popupMenu.show();
    }

    public void onBackBtnClick(View view) {
        // The toolbar back closes the reader first, and otherwise leaves the activity without
        // going through the web history.
        if (reading) {
            closeReader();
        } else {
            finish();
        }
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.webbook_icon_more) {
            showMoreMenu(view);
        } else if (id == R.id.webbook_nav_pre) {
            if (currentPart != null) openPart(currentPart.getPreUrl());
        } else if (id == R.id.webbook_nav_next) {
            if (currentPart != null) openPart(currentPart.getNextUrl());
        } else if (id == R.id.webbook_nav_menu) {
            if (currentPart != null && !TextUtils.isEmpty(currentPart.getMenuUrl())) {
                closeReader();
                loadUrl(currentPart.getMenuUrl());
            }
        } else if (id == R.id.webbook_icon_btn_play) {
            playPart();
        } else if (id == R.id.webbook_nav_better_read) {
            openReader();
        } else if (id == R.id.webview_nav_pre) {
            // Closes the reader so the page the web view moves to is visible.
            closeReader();
            if (vWebView.canGoBack()) vWebView.goBack();
        } else if (id == R.id.webview_nav_next) {
            closeReader();
            if (vWebView.canGoForward()) vWebView.goForward();
        } else if (id == R.id.webview_nav_refresh) {
            vWebView.reload();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("web_read");
        // System back gives the reader fragment the first chance, then the web history, and only
        // then finishes the activity.
        if (fragment instanceof BackPressListener && ((BackPressListener) fragment).onBackPressed()) {
            return;
        }
        if (vWebView.canGoBack()) {
            vWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Stops a running parse so its result does not reach the views of a finished activity.
        if (parseDisposable != null) {
            parseDisposable.dispose();
        }
        vWebView.destroy();
        super.onDestroy();
    }
}
