/*
 * Runs a web-book chapter page through search to the parsed part, reading, navigation and
 * listening, against the test book server. No browser engine runs under Robolectric, so
 * pageFinished fires the view client's page-finished callback by hand and waits for the parse to
 * yield a NetBookPart. The test checks that part's fields under the host's rules, the reading
 * fragment and its Back handling, and the next, previous and menu links. It then checks the
 * hand-off to PlayActivity with ListeningTest's helpers, a page that yields no part, and a host
 * with no rules.
 */
package com.valvorio.reader.tsdq.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.AppHarness;
import com.valvorio.reader.tsdq.HomeActivity;
import com.valvorio.reader.tsdq.bo.webimport.NetBookPart;
import com.valvorio.reader.tsdq.view.importweb.WebReadFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.store.BookShelfStore;
import stubserver.BookServer;

/** Issue 16, J15: a served chapter page opened from search, parsed by the host's rules, read and navigated. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class WebBookImportTest {

    /**
     * Consumes the next recorded start, checks its class, and builds that activity from the same
     * intent.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The web view has no engine here: the page it was asked for "finishes" as a browser would report it. */
    private static NetBookPart pageFinished(WebBookActivity activity) throws Exception {
        WebView web = activity.vWebView;
        // The callback reports the URL the activity last asked to load, as a real engine would.
        String url = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // Parsing is asynchronous, hence the poll. The URL check then makes sure the part belongs
        // to this page.
        assertTrue(AppHarness.waitUntil(() -> activity.currentPart != null, 10000));
        assertEquals(url, activity.currentPart.url);
        return activity.currentPart;
    }

    @Test
    public void chapterPageParsedReadAndNavigated() throws Exception {
        try (BookServer server = AppHarness.startServer()) {
            HomeActivity home = AppHarness.startHome();
            ((LinearLayout) home.findViewById(R.id.home_part_nav)).getChildAt(0).performClick();
            shadowOf(getMainLooper()).idle();
            home.findViewById(R.id.shelf_icon_search).performClick();
            SearchActivity search = follow(home, SearchActivity.class);
            // Pages 0.html to 2.html and index.html are served under this directory.
            String base = server.url() + "web/book/1/";
            ((EditText) search.findViewById(R.id.et_search_value)).setText(base + "1.html");
            search.findViewById(R.id.tv_search).performClick();
            WebBookActivity web = follow(search, WebBookActivity.class);
            // The host rules are loaded asynchronously. Finishing a page before any are present
            // would not test the rule-based parse.
            assertTrue(AppHarness.waitUntil(() -> !web.sourceManager.hostMatchMap.isEmpty(), 10000));

            NetBookPart part = pageFinished(web);
            assertEquals("webdemo", part.sourceName);
            assertEquals("NET-webdemo-1", part.getBook().getBookId());
            assertEquals("青云剑歌", part.getBook().getName());
            assertEquals("第二章 入山", part.getPartTitle());
            assertTrue(part.getPartText().contains("山门的石阶共有九百九十九级"));
            assertFalse(part.getPartText().contains("首发"));
            // The previous, next and menu links come back as absolute URLs under base.
            assertEquals(base + "0.html", part.getPreUrl());
            assertEquals(base + "2.html", part.getNextUrl());
            assertEquals(base + "index.html", part.getMenuUrl());

            // 畅读: the part's text in WebReadFragment; Back there toggles the menu
            web.findViewById(R.id.webbook_nav_better_read).performClick();
            shadowOf(getMainLooper()).idle();
            // The reading fragment is found by its "web_read" tag, and its first loaded part must
            // be the parsed one.
            WebReadFragment reader = (WebReadFragment) web.getSupportFragmentManager().findFragmentByTag("web_read");
            assertEquals(part, reader.textView.loadedParts.getFirst());
            assertEquals("第二章 入山", web.vTitleView.getText().toString());
            web.onBackPressed();
            shadowOf(getMainLooper()).idle();
            // Back toggles the menu on while in this mode and leaves the activity open.
            assertEquals(Boolean.TRUE, web.viewModel.menuVisible.getValue());
            assertFalse(web.isFinishing());

            // next / previous / menu walk the served pages; the reader follows
            web.findViewById(R.id.webbook_nav_next).performClick();
            NetBookPart next = pageFinished(web);
            assertEquals("第三章 问剑", next.getPartTitle());
            // Page 2 has no next link, so the next URL is null, and reading stays on because the
            // reader follows the new part.
            assertNull(next.getNextUrl());
            assertTrue(web.reading);
            web.findViewById(R.id.webbook_nav_pre).performClick();
            assertEquals("第二章 入山", pageFinished(web).getPartTitle());
            web.findViewById(R.id.webbook_nav_menu).performClick();
            NetBookPart menu = pageFinished(web);
            assertEquals(base + "index.html", menu.url);
            // The index page is not a chapter, so reading switches off.
            assertFalse(web.reading);

            // 听书 on a chapter: the part is kept with the book's record and PlayActivity opens
            web.loadUrl(base + "0.html");
            NetBookPart first = pageFinished(web);
            web.findViewById(R.id.webbook_icon_btn_play).performClick();
            Intent play = shadowOf(web).getNextStartedActivity();
            assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
            // The book's record keeps the part's URL in its JSON extra, so playback knows which
            // page to start from.
            assertTrue(BookShelfStore.getBookRecord(first.getBook()).getJsonExtra().contains(base + "0.html"));
            // played through the TTS stand-in: that part's text first, then the next part
            ListeningTest listening = new ListeningTest();
            // servers() starts the listening helpers, and close in finally stops them even when an
            // assertion fails.
            listening.servers();
            try {
                PlayActivity player = Robolectric.buildActivity(PlayActivity.class, play).setup().get();
                // The player needs a selected speaker and a playback state before Play can be
                // clicked.
                assertTrue(listening.pump(15000, () -> player.viewModel.getSelectedSpeaker() != null && ListeningTest.state() != null));
                player.findViewById(R.id.play_operation_bar_play).performClick();
                // For a five-character title the offset must exceed 6, that is, speech must be
                // past the title and one more character and into the body.
                int title = first.getPartTitle().length() + 1;
                assertTrue(listening.st(), listening.pump(20000, () -> ListeningTest.state().position.getChapter() == 0
                        && ListeningTest.state().position.getOffset() > title && listening.playing()));
                // Chapter 1 means playback ran on into the next part.
                assertTrue(listening.st(), listening.pump(60000, () -> ListeningTest.state().position.getChapter() == 1));
            } finally {
                listening.close();
            }

            // a page the site doesn't have: no part, book navigation off
            web.loadUrl(base + "9.html");
            shadowOf(web.vWebView).getWebViewClient().onPageFinished(web.vWebView, base + "9.html");
            // A disposed parse subscription shows the parse of the missing page has ended, so a
            // null part is final.
            assertTrue(AppHarness.waitUntil(() -> web.parseDisposable.isDisposed(), 10000));
            assertNull(web.currentPart);
            assertFalse(web.vBookNavNext.isEnabled());
            assertFalse(web.vBtnPlay.isEnabled());

            // a host without rules: the generic picker
            web.loadUrl(base.replace("127.0.0.1", "localhost") + "1.html");
            NetBookPart generic = pageFinished(web);
            assertEquals("normal_web", generic.sourceName);
            assertTrue(generic.getPartText().contains("山门的石阶共有九百九十九级"));
        }
    }
}
