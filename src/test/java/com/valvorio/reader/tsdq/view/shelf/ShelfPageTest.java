/*
 * Tests the shelf page of the home screen under Robolectric with native graphics. Three shelved
 * books of different source types are written straight into the store, and the home activity is
 * started on them. The tests check the list rows, what each click starts, and how the recommend
 * card changes on each pull. They also cover the more menu and management mode with its selection
 * and delete sheets. shelf() has to come right after each start: it moves past the splash and
 * waits until every shelved book has a row. Screenshots are written under target/screens.
 */
package com.valvorio.reader.tsdq.view.shelf;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.AppHarness;
import com.valvorio.reader.tsdq.HomeActivity;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.db.entity.BookRecord;
import com.valvorio.reader.tsdq.db.entity.Chapter;
import com.valvorio.reader.tsdq.view.FileImportActivity;
import com.valvorio.reader.tsdq.view.ReadActivity;
import com.valvorio.reader.tsdq.view.SearchActivity;
import com.valvorio.reader.tsdq.view.WebBookActivity;
import com.valvorio.reader.tsdq.view.home.ShelfFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.shelf.ShelfMoreDialog;
import app.store.BookShelfStore;
import app.store.db.ReaderStore;
import stubserver.BookServer;

/** Issue 11: the shelf page (list, open, recommend card, refresh, search, add, more menu) and shelf management. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ShelfPageTest {

    /** Three books on the shelf, newest read first: a REPO book of the server, a FILE book at chapter 2, a NET book. */
    static void putThreeBooks(String base) {
        ReaderStore.putString("isAgree", "agree"); // agreed on an earlier start
        // Read times of 3000, 2000 and 1000 put the books in list order as REPO, FILE and NET.
        shelve(book("1", "REPO", "青云剑歌", "林听风", base + "cover/book-1.png"), 3000, 0, null);
        shelve(book("FILE-sdcard-0001", "FILE", "本地小说", "本地文件", null), 2000, 2, null);
        // This chapter's order matches the FILE record's chapter 2, so its title is what row 1
        // shows as the reading position.
        Chapter chapter = new Chapter();
        chapter.bookId = "FILE-sdcard-0001";
        chapter.chapterOrder = 2;
        chapter.sourceId = "c3";
        chapter.title = "第三章 归来";
        ReaderStore.daoSession.getChapterDao().insert(chapter);
        // For the NET book, the row shows partTitle and a click opens the url in WebBookActivity.
        shelve(book("NET-web-0002", "NET", "网上小说", null, null), 1000, 0,
                "{\"url\":\"http://127.0.0.1:9/book/2.html\",\"partTitle\":\"第七节\"}");
    }

    static Book book(String id, String type, String name, String author, String cover) {
        Book book = new Book();
        book.bookId = id;
        book.sourceType = type;
        book.name = name;
        book.author = author;
        book.cover = cover;
        return book;
    }

    /**
     * Marks the record as on the shelf and stores book and record together through BookShelfStore.
     */
    static void shelve(Book book, long time, int chapter, String extra) {
        BookRecord record = new BookRecord();
        record.bookId = book.bookId;
        record.isInShelf = 1;
        record.lastReadTime = time;
        record.recordChapter = chapter;
        record.jsonExtra = extra;
        BookShelfStore.updateBook(book, record);
    }

    static ShelfFragment shelf(HomeActivity home) throws InterruptedException {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3500)); // the splash ad times out
        assertEquals(0, home.viewPager.getCurrentItem());
        ShelfFragment shelf = (ShelfFragment) home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.home_part_main_pager + ":0");
        // The list is ready once it has a child for each shelved book and at least one book.
        assertTrue("shelf list not shown", AppHarness.waitUntil(() -> shelf.recyclerView.getChildCount() == shelf.shelfBooks.size()
                && shelf.shelfBooks.size() > 0, 3000));
        return shelf;
    }

    static String row(ShelfFragment shelf, int i, int id) {
        return ((TextView) shelf.recyclerView.getChildAt(i).findViewById(id)).getText().toString();
    }

    static void click(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    static Intent expectStarted(Activity from, Class<?> type) {
        // Consumes the intent, so each call checks the next activity started after the previous
        // check.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A finger pulled down the shelf list. */
    static void pullDown(View view) {
        // The finger goes down at y=50, moves 80 px every 16 ms up to y=850, and lifts there after
        // 200 ms.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x, 50 + 80 * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 850, 0));
        shadowOf(getMainLooper()).idle();
        // The spinner tells its listener at the end of its view animation, which a real frame reports through
        // View.onAnimationEnd; Robolectric runs the animation without that call, so it is made here.
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            // The spinner child is found by its simple class name.
            if (!child.getClass().getSimpleName().equals("CircleImageView")) continue;
            try {
                Method end = View.class.getDeclaredMethod("onAnimationEnd");
                end.setAccessible(true);
                end.invoke(child);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    static View moreMenuItem(ShelfFragment shelf, int id) {
        // Each call opens the menu again from the icon, so the latest dialog is the one just
        // shown.
        click(shelf.shelfIconMore);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShelfMoreDialog && dialog.isShowing());
        View menu = ((ShelfMoreDialog) dialog).container.getChildAt(0);
        // under the icon, right edges in line
        assertTrue(menu.getTop() > shelf.shelfIconMore.getBottom());
        assertEquals(shelf.shelfIconMore.getRight(), menu.getRight());
        // getId on the found view asserts the import item is in the menu, since a missing item
        // fails the test here.
        assertEquals(R.id.linear_local_import, menu.findViewById(R.id.linear_local_import).getId());
        return menu.findViewById(id);
    }

    @Test
    public void shelfListsBooksOpensThemAndItsHeaderAndMenuWork() throws Exception {
        try (BookServer server = AppHarness.startServer()) {
            putThreeBooks(server.url());
            HomeActivity home = AppHarness.startHome();
            ShelfFragment shelf = shelf(home);

            // Three books give three children, with the rows in read-time order.
            assertEquals(3, shelf.recyclerView.getChildCount());
            assertEquals("青云剑歌", row(shelf, 0, R.id.tv_book_title));
            assertEquals("林听风", row(shelf, 0, R.id.tv_book_chapter));
            assertEquals("本地小说", row(shelf, 1, R.id.tv_book_title));
            assertEquals("读到：第三章 归来", row(shelf, 1, R.id.tv_book_chapter));
            assertEquals("读到：第七节", row(shelf, 2, R.id.tv_book_chapter));
            File shot = AppHarness.screenshot(home, new File("target/screens/shelf-list.png"));
            assertTrue(shot.length() > 0);

            click(shelf.recyclerView.getChildAt(0));
            expectStarted(home, ReadActivity.class);
            click(shelf.recyclerView.getChildAt(1));
            // The FILE book opens the reader with its own id in the book extra, and the NET book
            // opens the web page from its stored url.
            assertTrue(expectStarted(home, ReadActivity.class).getStringExtra("book").contains("\"FILE-sdcard-0001\""));
            click(shelf.recyclerView.getChildAt(2));
            assertEquals("http://127.0.0.1:9/book/2.html", expectStarted(home, WebBookActivity.class).getStringExtra("url"));

            // the recommend card: the server's first recommended book, the next one after a pull
            assertTrue(AppHarness.waitUntil(() -> shelf.recommendBook != null, 5000));
            String first = shelf.tvRecomTitle.getText().toString();
            assertEquals(shelf.recommendBook.name, first);
            pullDown(shelf.swipeRefresh);
            // Refreshing is on right after the pull and off again once the new title is shown.
            assertTrue(shelf.swipeRefresh.isRefreshing());
            assertTrue("pull did not reload", AppHarness.waitUntil(() -> !first.equals(shelf.tvRecomTitle.getText().toString()), 5000));
            assertFalse(shelf.swipeRefresh.isRefreshing());
            // each pull shows the next of the stand-in's 5 recommended books, round and round
            List<String> titles = new ArrayList<>();
            titles.add(first);
            titles.add(shelf.tvRecomTitle.getText().toString());
            for (int i = 0; i < 5; i++) {
                String shown = titles.get(titles.size() - 1);
                pullDown(shelf.swipeRefresh);
                assertTrue(AppHarness.waitUntil(() -> !shown.equals(shelf.tvRecomTitle.getText().toString()), 5000));
                titles.add(shelf.tvRecomTitle.getText().toString());
            }
            assertEquals(5, new HashSet<>(titles).size());
            assertEquals(titles.subList(0, 2), titles.subList(5, 7));

            click(shelf.shelfIconSearch);
            expectStarted(home, SearchActivity.class);
            View importItem = moreMenuItem(shelf, R.id.linear_local_import);
            AppHarness.screenshot(home, new File("target/screens/shelf-more-menu.png"));
            click(importItem);
            // Picking an item closes the menu before the import page starts.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            expectStarted(home, FileImportActivity.class);

            click(home.findViewById(R.id.linera_add_book));
            // "Add book" switches the home pager to the store page at position 1.
            assertEquals(1, home.viewPager.getCurrentItem());
        }
    }

    @Test
    public void managementSelectsAllNoneAndDeletesAfterConfirmation() throws Exception {
        try (BookServer server = AppHarness.startServer()) {
            putThreeBooks(server.url());
            HomeActivity home = AppHarness.startHome();
            ShelfFragment shelf = shelf(home);

            // Management mode shows the confirm text, hides the more icon and adds the "select"
            // fragment.
            click(moreMenuItem(shelf, R.id.linear_shelf_manager));
            assertEquals(View.VISIBLE, shelf.tvSure.getVisibility());
            assertEquals(View.GONE, shelf.shelfIconMore.getVisibility());
            DialogSelect select = (DialogSelect) home.getSupportFragmentManager().findFragmentByTag("select");
            assertTrue(select != null && select.isVisible());
            assertEquals(168, select.tvSelect.getHeight()); // the layout's 56dp at xxhdpi

            // In management mode a row click toggles selection instead of opening the book, so no
            // activity starts.
            click(shelf.recyclerView.getChildAt(0));
            assertEquals("删除（1）", select.tvDelete.getText().toString());
            assertNull(shadowOf(home).getNextStartedActivity());
            // Select-all toggles: the first click selects all three and relabels the button, and
            // the second clears them again.
            click(select.tvSelect);
            assertEquals("删除（3）", select.tvDelete.getText().toString());
            assertEquals("取消全选", select.tvSelect.getText().toString());
            click(select.tvSelect);
            assertEquals("删除（0）", select.tvDelete.getText().toString());
            // With nothing selected, delete opens no sheet.
            click(select.tvDelete);
            assertNull(home.getSupportFragmentManager().findFragmentByTag("delete"));

            // The checkbox and the row itself both toggle selection, which makes two selected
            // books.
            click(shelf.recyclerView.getChildAt(0).findViewById(R.id.img_select));
            click(shelf.recyclerView.getChildAt(2));
            assertEquals("删除（2）", select.tvDelete.getText().toString());
            click(select.tvDelete);
            BottomDeleteDialog sheet = (BottomDeleteDialog) home.getSupportFragmentManager().findFragmentByTag("delete");
            assertTrue(sheet != null && sheet.isVisible());
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400)); // the sheet slides in
            // A translation of 0 means the sheet has finished sliding into place.
            assertEquals(0f, sheet.snowContainer.getTranslationY(), 0.01f);
            assertEquals(168, sheet.tvDelete.getHeight());
            AppHarness.screenshot(home, new File("target/screens/shelf-delete-sheet.png"));
            click(sheet.tvDelete);

            // Confirming removes books "1" and the NET book from the shelf and from the list, and
            // then leaves management mode.
            assertTrue(AppHarness.waitUntil(() -> shelf.recyclerView.getChildCount() == 1, 3000));
            assertEquals("本地小说", row(shelf, 0, R.id.tv_book_title));
            assertFalse(BookShelfStore.isInShelf("1"));
            assertFalse(BookShelfStore.isInShelf("NET-web-0002"));
            assertNull(home.getSupportFragmentManager().findFragmentByTag("select"));
            assertEquals(View.GONE, shelf.tvSure.getVisibility());

            // Back leaves management without deleting
            click(moreMenuItem(shelf, R.id.linear_shelf_manager));
            assertNotNull(home.getSupportFragmentManager().findFragmentByTag("select"));
            // Back in management mode removes the "select" fragment and brings back the icon. It
            // keeps the remaining book and does not finish the activity.
            home.onBackPressed();
            shadowOf(getMainLooper()).idle();
            assertNull(home.getSupportFragmentManager().findFragmentByTag("select"));
            assertEquals(View.VISIBLE, shelf.shelfIconMore.getVisibility());
            assertEquals(1, shelf.recyclerView.getChildCount());
            assertFalse(home.isFinishing());
        }
    }
}
