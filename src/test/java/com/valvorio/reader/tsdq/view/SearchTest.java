/*
 * Tests search and the in-app web page starting from HomeActivity under Robolectric, each inside a
 * try-with-resources BookServer so the server closes even when an assertion fails. Activities are
 * not launched by the framework: next checks the intent the previous activity started, and the
 * test builds the target from it. Result and history lists are read as the texts of their attached
 * rows, and waits poll through AppHarness.waitUntil with a time limit.
 */
package com.valvorio.reader.tsdq.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.AppHarness;
import com.valvorio.reader.tsdq.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.BookServer;

/** Issue 13: search (store's and shelf's buttons) and the in-app web page with its OpenBook bridge, from HomeActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SearchTest {

    /**
     * Consumes the oldest recorded start of from, checks that it targets type and returns the
     * intent without building the activity.
     */
    private static Intent next(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static SearchActivity openSearch(HomeActivity home, int buttonId) throws InterruptedException {
        home.findViewById(buttonId).performClick();
        // Builds SearchActivity from the intent home started, through create, start and resume.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next(home, SearchActivity.class)).setup().get();
        // The hot list loads from the book server; returns once a row shows and fails after 5 s.
        assertTrue("no hot books", AppHarness.waitUntil(() -> texts(search.defFragment.recyclerView).size() > 0, 5000));
        return search;
    }

    /** The texts shown in the rows of the list. */
    private static List<String> texts(RecyclerView list) {
        // Only rows currently attached to the list are read, so rows outside the laid-out area are
        // missed.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) collect(list.getChildAt(i), out);
        return out;
    }

    /**
     * Depth first with parents before children, so each row's texts keep their layout order.
     */
    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), out);
        }
    }

    private static void type(SearchActivity search, String text, boolean ime) throws InterruptedException {
        EditText box = search.findViewById(R.id.et_search_value);
        box.setText(text);
        // ime true sends the keyboard's search action; false clicks the search text button.
        if (ime) box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        else search.findViewById(R.id.tv_search).performClick();
        AppHarness.settle(300);
    }

    private static void assertFound(SearchActivity search, String name) throws InterruptedException {
        // Waits up to 5 s for the result fragment to be visible and a row to show name.
        assertTrue(name + " not in results", AppHarness.waitUntil(() ->
                search.listFragment.isVisible() && texts(search.listFragment.recyclerView).contains(name), 5000));
    }

    @Test
    public void searchFromStoreAndShelf() throws Exception {
        try (BookServer ignored = AppHarness.startServer()) {
            HomeActivity home = AppHarness.startHome();
            // The store's search button first; the shelf's is used at the end, once history
            // exists.
            SearchActivity search = openSearch(home, R.id.repo_btn_search);   // store page shows first
            assertTrue(texts(search.defFragment.recyclerView).contains("雾港疑案"));
            // History starts empty in a fresh test.
            assertTrue(texts(search.defFragment.recyclerViewHistory).isEmpty());

            // Blank input only shows a toast.
            type(search, "  ", false);
            assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
            type(search, "剑歌", false);
            assertFound(search, "青云剑歌");
            type(search, "灯塔", true);
            assertFound(search, "星河尽头的灯塔");
            // The first result row opens the detail page, with the book passed as a string extra
            // that holds its name.
            search.listFragment.recyclerView.getChildAt(0).performClick();
            Intent detail = next(search, DetailActivity.class);
            assertTrue(detail.getStringExtra("book").contains("星河尽头的灯塔"));

            // nothing found: the no-data views, then the web search for that keyword
            type(search, "无此书", false);
            // No results hide the list and show the no-data image.
            assertTrue(AppHarness.waitUntil(() -> search.listFragment.imgNodata.isShown(), 5000));
            assertEquals(View.GONE, search.listFragment.recyclerView.getVisibility());
            search.listFragment.vBtnSearchByNet.performClick();
            // The web search URL carries the encoded keyword with a suffix added.
            assertEquals("https://m.so.com/s?q=" + Uri.encode("无此书") + "-小说", next(search, WebBookActivity.class).getStringExtra("url"));
            type(search, "https://example.com/book/1.html", false);
            // Input that is already a URL opens the web page with it directly.
            assertEquals("https://example.com/book/1.html", next(search, WebBookActivity.class).getStringExtra("url"));
            type(search, "www.example.com/book", false);
            assertEquals("http://www.example.com/book", next(search, WebBookActivity.class).getStringExtra("url"));
            search.finish();

            // the shelf's button: history kept (newest first), an entry re-runs its search
            ((LinearLayout) home.findViewById(R.id.home_part_nav)).getChildAt(0).performClick();
            shadowOf(getMainLooper()).idle();
            SearchActivity again = openSearch(home, R.id.shelf_icon_search);
            // Every search typed above except the blank one, newest first, compared as JSON so the
            // whole order is checked at once.
            assertEquals(new Gson().toJson(new String[]{"www.example.com/book", "https://example.com/book/1.html", "无此书", "灯塔", "剑歌"}),
                    new Gson().toJson(texts(again.defFragment.recyclerViewHistory)));
            // Index 4 is the oldest entry, the first search made.
            again.defFragment.recyclerViewHistory.getChildAt(4).performClick();
            assertFound(again, "青云剑歌");
            assertEquals("剑歌", ((EditText) again.findViewById(R.id.et_search_value)).getText().toString());
            // Re-running an entry moves it to the front without a duplicate, so the size below
            // stays 5.
            assertEquals("剑歌", again.viewModel.historyLiveData.getValue().get(0).history);   // moved to the front, once
            assertEquals(5, again.viewModel.historyLiveData.getValue().size());
            again.onBackPressed();   // back to the default page; its delete icon clears the history
            shadowOf(getMainLooper()).idle();
            again.defFragment.imgDel.performClick();
            shadowOf(getMainLooper()).idle();
            assertTrue(texts(again.defFragment.recyclerViewHistory).isEmpty());
        }
    }

    @Test
    public void bannerPageOpenBookBridgeOpensDetail() throws Exception {
        try (BookServer server = AppHarness.startServer()) {
            HomeActivity home = AppHarness.startHome();
            List<View> banners = new ArrayList<>();
            // Gathers every view on the home screen to find the banner image.
            DetailAndReaderTest.find(home.getWindow().getDecorView(), View.class, banners);
            View banner = null;
            for (View v : banners) {
                // The clickable banner is the image's parent; if several shown images match, the
                // last one wins.
                if (v.getId() == R.id.row_banner_img && v.isShown()) banner = (View) v.getParent();
            }
            assertNotNull("no banner on the store page", banner);
            banner.performClick();
            Intent intent = next(home, WebviewActivity.class);
            // Built from the started intent, so the page loads the intent's viewPath extra.
            WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
            WebView web = page.findViewById(R.id.webview);
            // The page URL comes from the book server started for this test.
            assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.url() + "page/banner/"));
            assertEquals(intent.getStringExtra("viewPath"), shadowOf(web).getLastLoadedUrl());

            // as the page's link javascript:OpenBook.postMessage('3') would call it; an unknown id opens nothing
            WebviewActivity.JsBridge bridge = (WebviewActivity.JsBridge) shadowOf(web).getJavascriptInterface("OpenBook");
            bridge.postMessage("999");
            AppHarness.settle(1000);
            // peek leaves any start queued, so next below still finds it.
            assertNull(shadowOf(page).peekNextStartedActivity());
            bridge.postMessage("3");
            // The bridge may start the detail page asynchronously, so the test waits for it.
            assertTrue(AppHarness.waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null, 5000));
            // Id 3 is the book with this name in the server's data.
            assertTrue(next(page, DetailActivity.class).getStringExtra("book").contains("山海异闻录"));
        }
    }
}
