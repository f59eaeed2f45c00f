/*
 * UI tests that walk from HomeActivity into book detail, the chapter list, search, the shelf and
 * the reader, against a BookServer that each test starts through AppHarness and closes in
 * try-with-resources. The static helpers form a small driver. follow turns the start intent that
 * Robolectric recorded into a running activity. reader waits for a text page. swipe and tap send
 * touch sequences to bookWidget and then advance the main looper. draw renders frames so that
 * frame-driven animations move forward. menu brings up ReadConfigFragment. Reading records, shelf
 * flags, chapter contents and settings persist through BookShelfStore and ReaderStore. The tests
 * assert on these records, and the resume test depends on them once the server is closed.
 */
package com.valvorio.reader.tsdq.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.AppHarness;
import com.valvorio.reader.tsdq.HomeActivity;
import com.valvorio.reader.tsdq.db.entity.ChapterContentDao;
import com.valvorio.reader.tsdq.view.home.ShelfFragment;
import com.valvorio.reader.tsdq.view.read.ReadConfigFragment;
import com.valvorio.reader.tsdq.view.ui.widget.BookBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.reader.config.PageColorTheme;
import app.reader.page.anim.NoneAnimation;
import app.reader.page.anim.SlideAnimation;
import app.reader.pages.ChapterSpan;
import app.reader.pages.AdSpan;
import app.reader.pages.TextSpan;
import app.store.BookShelfStore;
import app.store.db.ReaderStore;
import stubserver.BookServer;

/** Issue 14: book detail, chapter list and the reader, reached from HomeActivity, on the stand-in server's data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DetailAndReaderTest {

    /**
     * Depth-first: the root is checked before its children, and children are visited in index
     * order. Matches use isInstance, so subclasses count, and a matching group's matching
     * descendants are added too. The list passed in is returned, so a call can be indexed
     * directly.
     */
    static <T extends View> List<T> find(View root, Class<T> type, List<T> out) {
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) find(((ViewGroup) root).getChildAt(i), type, out);
        }
        return out;
    }

    static String text(Activity activity, int id) {
        // Casts the found view to TextView, so the id must belong to a TextView that exists in the
        // activity's layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Starts the activity the given one asked for (Robolectric records it without starting it). */
    static <A extends Activity> A follow(Activity from, Class<A> type) throws InterruptedException {
        // getNextStartedActivity removes the intent from the shadow's queue, so each follow
        // consumes one start, in the order the starts were made.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the recorded intent so it gets the same extras; setup runs it
        // through create, start and resume.
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        AppHarness.settle(300);
        return activity;
    }

    static DetailActivity detailFromStoreRow(HomeActivity home) throws InterruptedException {
        // The first BookBanner in tree order; the detail assertions below expect the server's
        // first store book.
        List<BookBanner> rows = find(home.getWindow().getDecorView(), BookBanner.class, new ArrayList<>());
        assertTrue("no book in the store rows", rows.size() > 0);
        rows.get(0).performClick();
        return follow(home, DetailActivity.class);
    }

    static ReadActivity reader(Activity from) throws InterruptedException {
        ReadActivity read = follow(from, ReadActivity.class);
        // Waits up to 5 s for the current page to be a TextSpan, so callers start on text rather
        // than on an ad page.
        assertTrue("no text page", AppHarness.waitUntil(() -> read.bookWidget.getCurrentPage() instanceof TextSpan, 5000));
        return read;
    }

    static ReadActivity readStoreBook(DetailActivity detail) throws InterruptedException {
        detail.findViewById(R.id.detail_nav_btn_3).performClick(); // 免费阅读
        return reader(detail);
    }

    static ChapterSpan page(ReadActivity read) {
        // The span on screen; its chapter index is zero-based.
        return read.bookWidget.getCurrentPage();
    }

    /** A finger from x0 to x1 low on the page (below an ad page's ad), then the settle animation's frames. */
    static void swipe(ReadActivity read, float x0, float x1) {
        long t = SystemClock.uptimeMillis();
        // At 90% of the height, the touch lands below any ad on an ad page, so it turns the page
        // instead of hitting the ad.
        float y = read.bookWidget.getHeight() * 0.9f;
        read.bookWidget.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 4; i++) {
            // Four moves 20 ms apart, each covering another quarter of the distance; for example,
            // swipe(read, 900, 200) moves through 725, 550 and 375 to 200.
            read.bookWidget.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y, 0));
        }
        read.bookWidget.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y, 0));
        // Moves the looper's clock 700 ms forward so the settle animation can finish before the
        // caller checks the page.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    static void tap(ReadActivity read, float xPart) {
        float x = read.bookWidget.getWidth() * xPart;
        // A tap is a swipe that starts and ends at the same x. The fraction picks the zone: the
        // tests use 0.9 for forward, 0.1 for back and 0.5 for the menu.
        swipe(read, x, x);
    }

    /** Draws the window (count times, one frame apart); with a name, also into target/screens/NAME.png. */
    static void draw(Activity activity, int count, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's size, so the window must already be laid out; a zero width
        // or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < count; i++) {
            // Each pass advances the looper by about one frame before drawing, so animations
            // driven from draw, such as the drawer's, move one step per pass.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(new Canvas(bitmap));
        }
        if (name == null) return;
        File file = new File("target/screens/" + name + ".png");
        // The path is relative to the working directory, and its parent directories are created on
        // first use.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void detailFromStoreRowShowsTheBookTogglesShelfAndStartsListening() throws Exception {
        try (BookServer ignored = AppHarness.startServer()) {
            // The controller is kept so the test can later replay the home activity's lifecycle.
            ActivityController<HomeActivity> controller = AppHarness.create();
            HomeActivity home = AppHarness.finishStart(controller);
            DetailActivity detail = detailFromStoreRow(home);
            assertEquals("青云剑歌", text(detail, R.id.detail_book_name));
            assertEquals("林听风", text(detail, R.id.detail_book_author));
            assertEquals("简介：少年陆青云在山门外拾得一柄断剑，从此踏上问剑之路。", text(detail, R.id.detail_book_intro));
            assertEquals("9.1", text(detail, R.id.detail_book_score));
            assertEquals("125万字", text(detail, R.id.detail_book_word_size));
            assertEquals("12", text(detail, R.id.detail_reader_count_value));
            assertEquals("8.8", text(detail, R.id.detail_reading_count_value));
            assertEquals("全部3章", text(detail, R.id.detail_book_chapter_count));
            assertNotNull(((android.widget.ImageView) detail.findViewById(R.id.detail_book_img)).getDrawable());

            View shelfButton = detail.findViewById(R.id.detail_nav_btn_1);
            shelfButton.performClick();
            // The first click puts the book on the shelf, and the button's label switches to the
            // remove text.
            assertEquals(1, (int) BookShelfStore.getBookRecord(detail.book).getIsInShelf());
            assertEquals(detail.getString(R.string.detail_btn_shelf_remove), ((TextView) shelfButton.findViewById(R.id.nav_btn_text)).getText().toString());
            // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
            // this fetches page 0 of the home pager.
            ShelfFragment shelf = (ShelfFragment) home.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.home_part_main_pager + ":0");
            // Replaying pause through resume makes home resume again; the assertions that follow
            // check that the shelf page then lists the book.
            controller.pause().stop().restart().resume(); // the user comes back to home
            assertEquals(1, shelf.displayBooks.size());
            assertEquals("1", shelf.displayBooks.get(0).bookId);
            // A second click takes the book off the shelf again.
            shelfButton.performClick();
            assertEquals(0, (int) BookShelfStore.getBookRecord(detail.book).getIsInShelf());

            detail.findViewById(R.id.detail_nav_btn_2).performClick();
            // The listen button starts PlayActivity, with the book passed as a string extra that
            // contains its title.
            Intent play = shadowOf(detail).getNextStartedActivity();
            assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
            assertTrue(play.getStringExtra("book").contains("青云剑歌"));
        }
    }

    @Test
    public void chapterListChoiceOpensTheReaderAtThatChapter() throws Exception {
        try (BookServer ignored = AppHarness.startServer()) {
            DetailActivity detail = detailFromStoreRow(AppHarness.startHome());
            detail.findViewById(R.id.detail_book_chapter_list).performClick();
            ChapterListActivity list = follow(detail, ChapterListActivity.class);
            RecyclerView rows = find(list.getWindow().getDecorView(), RecyclerView.class, new ArrayList<>()).get(0);
            // Waits until all three chapters of the server's book are listed.
            assertTrue(AppHarness.waitUntil(() -> rows.getAdapter().getItemCount() == 3, 5000));
            rows.findViewHolderForAdapterPosition(2).itemView.performClick();
            assertTrue(list.isFinishing());
            // The detail and list activities were built separately, so the list's result has to be
            // handed back by hand. receiveResult delivers the list's result code and intent to the
            // detail as the answer to the request it recorded.
            shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent,
                    shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
            ReadActivity read = reader(detail);
            // Row position 2 maps to chapter index 2, and that chapter is also saved as the book's
            // reading record.
            assertEquals(2, page(read).chapter);
            assertEquals(2, (int) BookShelfStore.getBookRecord(detail.book).getRecordChapter());
        }
    }

    @Test
    public void readerDrawsPagesTurnsAcrossChaptersAndResumes() throws Exception {
        // Declared outside the try so the same detail can open the reader again after the server
        // is closed.
        DetailActivity detail;
        try (BookServer ignored = AppHarness.startServer()) {
            detail = detailFromStoreRow(AppHarness.startHome());
            ReadActivity read = readStoreBook(detail);
            // Saves the first page to target/screens/reader.png.
            draw(read, 1, "reader");
            assertEquals(0, page(read).chapter);
            tap(read, 0.9f);          // right side: forward, onto the ad page at the chapter's end
            assertTrue(page(read) instanceof AdSpan);
            // The ad page's view has to be attached to the view currently shown.
            assertEquals(read.bookWidget.currentView, read.bookWidget.currentView.adView.getParent());
            assertEquals(1, read.bookWidget.currentView.adFrame.getChildCount()); // the stand-in's ad view
            tap(read, 0.9f);
            assertEquals(1, page(read).chapter);
            // The first drag goes from chapter 1 onto its ad page, the second onto chapter 2.
            swipe(read, 900, 200);    // drags to the left: forward, over the ad page
            swipe(read, 900, 200);
            assertEquals(2, page(read).chapter);
            assertTrue(page(read) instanceof TextSpan);
            // Going back, the first tap lands on the ad page between the chapters and the second
            // on chapter 1.
            tap(read, 0.1f);          // left side: back
            tap(read, 0.1f);
            assertEquals(1, page(read).chapter);
            assertTrue(page(read) instanceof TextSpan);
            assertEquals(1, (int) BookShelfStore.getBookRecord(read.pageManager.book).getRecordChapter());
            // The last chapter read is stored and marked in the drawer; finishing the reader
            // before the server closes ends this session.
            assertEquals(1, markedChapter(read));
            read.finish();
        }
        // the server is gone: chapter list and text come from the DB now
        assertEquals(1, page(readStoreBook(detail)).chapter);
    }

    /** Opens the chapter drawer: the row it marks in the accent colour, or -1. */
    static int markedChapter(ReadActivity read) throws Exception {
        // The row click in the other test closes the drawer, so frames are drawn first to let that
        // close finish before the drawer is reopened.
        draw(read, 40, null); // a drawer closed by a row click slides out first
        read.drawerLayout.openDrawer(Gravity.START);
        draw(read, 40, null);
        // findViewHolderForAdapterPosition needs every row bound, which holds for this book's
        // three chapters once the drawer is drawn open.
        for (int i = 0; i < read.chapterListView.getAdapter().getItemCount(); i++) {
            View row = read.chapterListView.findViewHolderForAdapterPosition(i).itemView;
            // The colour is compared as a full ARGB value, so the opaque alpha byte has to match
            // as well.
            if (((TextView) row.findViewById(R.id.read_activity_drawer_item_tv)).getCurrentTextColor() == 0xFFFF6F61) return i;
        }
        return -1;
    }

    static ReadConfigFragment menu(ReadActivity read) {
        // Taps the centre only when the menu is not already shown, so calling menu twice in a row
        // gives the same fragment.
        if (!(read.fragmentManager.findFragmentById(R.id.activity_read_root) instanceof ReadConfigFragment)) tap(read, 0.5f);
        shadowOf(getMainLooper()).idle();
        Fragment menu = read.fragmentManager.findFragmentById(R.id.activity_read_root);
        assertTrue("no reader menu after a centre tap", menu instanceof ReadConfigFragment);
        return (ReadConfigFragment) menu;
    }

    static void click(ReadConfigFragment menu, int id) {
        menu.getView().findViewById(id).performClick();
        // Runs the work posted by the click so that panels and pages are updated before the next
        // assertion.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void readerMenuDrawerProgressThemeFontAnimationAndListen() throws Exception {
        try (BookServer ignored = AppHarness.startServer()) {
            ReadActivity read = readStoreBook(detailFromStoreRow(AppHarness.startHome()));
            // The menu button opens the chapter drawer.
            click(menu(read), R.id.read_config_btn_menu);
            draw(read, 40, null); // the drawer slides in on drawn frames (DrawerLayout.computeScroll)
            assertTrue(read.drawerLayout.isDrawerOpen(Gravity.START));
            assertEquals(3, read.chapterListView.getAdapter().getItemCount());
            read.chapterListView.findViewHolderForAdapterPosition(2).itemView.performClick();
            assertTrue(AppHarness.waitUntil(() -> page(read) instanceof TextSpan && page(read).chapter == 2, 5000));

            ReadConfigFragment menu = menu(read);
            click(menu, R.id.read_config_btn_progress);
            SeekBar seek = menu.progressPanel.findViewById(R.id.lv2_progress_seed);
            // At chapter 2 of the three, the progress bar stands at 100.
            assertEquals(100, seek.getProgress());
            seek.setProgress(50);
            // setProgress does not call onStopTrackingTouch, and the jump happens there, so the
            // listener is called directly. Progress 50 moves the reader to chapter 1.
            shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
            shadowOf(getMainLooper()).idle();
            assertEquals(1, page(read).chapter);

            click(menu, R.id.read_config_btn_bg);
            menu.bgPanel.findViewById(R.id.lv2_bg_color_4).performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals(PageColorTheme.color4, read.pageConfig.pageColorTheme);
            // The theme is also stored by its name under page_color_theme.
            assertEquals("color4", ReaderStore.getString("page_color_theme", ""));

            click(menu, R.id.read_config_btn_text);
            // The part count and font size are taken before the font is enlarged, for the
            // comparisons below.
            int lines = ((TextSpan) page(read)).parts.size(), size = read.pageConfig.fontSize;
            for (int i = 0; i < 4; i++) menu.settingPanel.findViewById(R.id.lv2_read_setting_text_big).performClick();
            assertTrue(AppHarness.waitUntil(() -> page(read) instanceof TextSpan && ((TextSpan) page(read)).parts.size() > lines, 5000));
            // Each of the four clicks adds 3, so the size grows by 12.
            assertEquals(size + 4 * 3, read.pageConfig.fontSize);

            menu.settingPanel.findViewById(R.id.lv2_read_setting_animation_slide).performClick();
            shadowOf(getMainLooper()).idle();
            assertTrue(read.bookWidget.animation instanceof SlideAnimation);
            // Changing the animation puts the reader on chapter 2's first page, and that chapter
            // now has several pages.
            assertEquals(0, page(read).pageIndex);
            assertTrue(page(read).pageCount > 1); // the bigger font gives chapter 2 two pages
            swipe(read, 900, 200);
            assertEquals(1, page(read).chapter);
            assertEquals(1, page(read).pageIndex);
            // The menu is fetched again, with a tap only if it is not on screen.
            menu = menu(read);
            click(menu, R.id.read_config_btn_text);
            menu.settingPanel.findViewById(R.id.lv2_read_setting_animation_none).performClick();
            shadowOf(getMainLooper()).idle();
            assertTrue(read.bookWidget.animation instanceof NoneAnimation);
            // With no animation, a back tap moves from chapter 1's page 1 to its page 0.
            tap(read, 0.1f);
            assertEquals(1, page(read).chapter);
            assertEquals(0, page(read).pageIndex);

            // The listen button starts PlayActivity from the reader.
            click(menu(read), R.id.go_play_book);
            Intent play = shadowOf(read).getNextStartedActivity();
            assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
            assertEquals(1, markedChapter(read)); // after the jumps by drawer and progress bar
        }
    }

    @Test
    public void downloadAllRunsOnlyAfterARewardedVideo() throws Exception {
        try (BookServer ignored = AppHarness.startServer()) {
            ReadActivity read = readStoreBook(detailFromStoreRow(AppHarness.startHome()));
            ChapterContentDao contents = ReaderStore.daoSession.getChapterContentDao();
            for (int round = 0; round < 2; round++) {
                // Round 0 runs without a reward; round 1 arranges a reward for the next video
                // before the download is asked for.
                if (round == 1) TTRewardVideoAd.grantNextRewardForTest();
                ReadConfigFragment menu = menu(read);
                click(menu, R.id.read_config_book_download);
                // The download button asks for confirmation, and it is the confirmation dialog's
                // positive button that is clicked.
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                AppHarness.settle(1000);
                if (round == 0) {
                    // Without the reward, only two of the three chapter contents are stored for
                    // book "1".
                    assertEquals(2, contents.queryBuilder().where(ChapterContentDao.Properties.BookId.eq("1")).count());
                    tap(read, 0.5f); // closes the menu
                } else {
                    // With the reward, all three chapters get stored, and the button then shows
                    // its downloaded label.
                    assertTrue(AppHarness.waitUntil(() -> contents.queryBuilder()
                            .where(ChapterContentDao.Properties.BookId.eq("1")).count() == 3, 5000));
                    AppHarness.settle(300);
                    assertEquals("已下载", menu.downloadButton.getText().toString());
                }
            }
        }
    }

    @Test
    public void leavingABookNotOnTheShelfAsksToAddIt() throws Exception {
        try (BookServer ignored = AppHarness.startServer()) {
            ReadActivity read = readStoreBook(detailFromStoreRow(AppHarness.startHome()));
            // Leaving a book that is not on the shelf shows a dialog instead of finishing.
            read.onBackPressed();
            shadowOf(getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // Confirming adds the book to the shelf and finishes the reader.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
            assertTrue(read.isFinishing());
            assertEquals(1, (int) BookShelfStore.getBookRecord(read.pageManager.book).getIsInShelf());
        }
    }

    @Test
    public void adPagesStayUntilARewardedVideoBuysHalfAnHourWithout() throws Exception {
        try (BookServer ignored = AppHarness.startServer()) {
            ReadActivity read = readStoreBook(detailFromStoreRow(AppHarness.startHome()));
            tap(read, 0.9f);
            assertTrue(page(read) instanceof AdSpan);
            View tip = read.bookWidget.currentView.findViewById(R.id.read_page_reward_ad_tip);
            // The tip on the ad page starts a rewarded video.
            tip.performClick();       // the stand-in's video closes unrewarded
            AppHarness.settle(500);
            // Without a reward, read_without_ad stays 0 and the ad page stays.
            assertEquals(0L, ReaderStore.getLong("read_without_ad", 0L));
            assertTrue(page(read) instanceof AdSpan);

            TTRewardVideoAd.grantNextRewardForTest();
            tip.performClick();
            AppHarness.settle(500);
            // A reward stores a deadline about half an hour ahead; 29 minutes leaves slack for the
            // time the test itself takes.
            assertTrue(ReaderStore.getLong("read_without_ad", 0L) > System.currentTimeMillis() + 29 * 60_000L);
            // The ad page then gives way to the text of chapter 0.
            assertTrue(AppHarness.waitUntil(() -> page(read) instanceof TextSpan, 5000));
            assertEquals(0, page(read).chapter);
            tap(read, 0.9f);          // no ad page between the chapters now
            assertTrue(page(read) instanceof TextSpan);
            assertEquals(1, page(read).chapter);
        }
    }

    @Test
    public void detailFromSearchAndShelfThenTheShelfRowReopensTheBookWhereItWasLeft() throws Exception {
        try (BookServer ignored = AppHarness.startServer()) {
            ActivityController<HomeActivity> controller = AppHarness.create();
            HomeActivity home = AppHarness.finishStart(controller);
            home.findViewById(R.id.repo_btn_search).performClick();
            SearchActivity search = follow(home, SearchActivity.class);
            search.etSearchValue.setText("山海");
            search.tvSearch.performClick();
            // The result list is created only after the search answers, so the wait covers both
            // its creation and the binding of its first row.
            assertTrue(AppHarness.waitUntil(() -> search.listFragment.recyclerView != null
                    && search.listFragment.recyclerView.findViewHolderForAdapterPosition(0) != null, 5000));
            search.listFragment.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
            DetailActivity detail = follow(search, DetailActivity.class);
            assertEquals("山海异闻录", text(detail, R.id.detail_book_name));

            // The book is put on the shelf before reading, so leaving the reader asks nothing.
            detail.findViewById(R.id.detail_nav_btn_1).performClick();
            detail.findViewById(R.id.detail_nav_btn_3).performClick();
            ReadActivity read = reader(detail);
            // Two forward taps go from chapter 0 over its ad page onto chapter 1.
            tap(read, 0.9f);
            tap(read, 0.9f);
            assertEquals(1, page(read).chapter);
            read.onBackPressed();     // on the shelf: no question
            assertTrue(read.isFinishing());

            ShelfFragment shelf = (ShelfFragment) home.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.home_part_main_pager + ":0");
            controller.pause().stop().restart().resume(); // back on home
            // Shows the shelf tab, page 0, where the recommended book and the shelf rows are.
            home.viewPager.setCurrentItem(0);
            // Waits for the shelf's recommended book to load.
            assertTrue(AppHarness.waitUntil(() -> shelf.recommendBook != null, 3000));
            shelf.getView().findViewById(R.id.cv_recommend_book).performClick(); // the shelf's recommended book
            // follow consumes the detail started by the recommendation, so the next follow finds
            // the start made by the shelf row.
            assertEquals(shelf.recommendBook.getName(), text(follow(home, DetailActivity.class), R.id.detail_book_name));
            assertTrue(AppHarness.waitUntil(() -> shelf.recyclerView.findViewHolderForAdapterPosition(0) != null, 3000));
            // The first shelf row is the book put on the shelf above. Opening it from home resumes
            // at chapter 1, where reading stopped.
            shelf.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
            ReadActivity again = reader(home);
            assertEquals("山海异闻录", again.pageManager.book.getName());
            assertEquals(1, page(again).chapter);
        }
    }
}
