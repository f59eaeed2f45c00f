/*
 * Drives the home screen's store, rankings and category pages under Robolectric against a local
 * BookServer, and checks what they show against the server's own query answers. server() builds
 * one patched data file for the whole class and points the server at it through a system property,
 * but only while the server starts. The helpers find pager pages by their switcher tags and force
 * RecyclerView rows to lay out. They also walk view trees for book cards and texts, follow clicks
 * to the activity they start, and fire load-more through the refresh layout's own listener. Each
 * test holds its server in try-with-resources, and the data file is deleted after the last test.
 */
package com.valvorio.reader.tsdq.view.repo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.AppHarness;
import com.valvorio.reader.tsdq.HomeActivity;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.view.DetailActivity;
import com.valvorio.reader.tsdq.view.MoreBookActivity;
import com.valvorio.reader.tsdq.view.category.CategoryDetailActivity;
import com.valvorio.reader.tsdq.view.category.CategoryFlowLayout;
import com.valvorio.reader.tsdq.view.home.CategoryFragment;
import com.valvorio.reader.tsdq.view.home.ChannelFragment;
import com.valvorio.reader.tsdq.view.home.RepoFragment;
import com.valvorio.reader.tsdq.view.ui.widget.BookBanner;
import com.valvorio.reader.tsdq.view.ui.widget.BookVertical;
import com.valvorio.reader.tsdq.view.ui.widget.RepoBackColor;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.util.BookRepository;
import app.store.db.ReaderStore;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.BookServer;

/**
 * Issue 12, from HomeActivity against the stand-in server: store page (J5), rankings (J6),
 * categories and category detail (J7). The server's data gets 55 more 古言 books (so the lists
 * page), a "分类" entry on the girl channel's category row and a jpg cover for 古言.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StorePagesTest {

    /**
     * Shared by every test in the class and null until the first server() call writes it, so the
     * patched data is built only once.
     */
    private static File dataFile;

    @AfterClass
    public static void dropData() {
        // Null when no test got as far as starting a server, hence the check.
        if (dataFile != null) dataFile.delete();
    }

    /**
     * Starts a server on the patched data, writing that data the first time and reusing the same
     * file afterwards.
     */
    private static BookServer server() throws IOException {
        if (dataFile == null) {
            // Reads the default data as UTF-8 so that the Chinese names and tags survive the round
            // trip through Gson.
            JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(
                    new File(BookServer.DEFAULT_DATA_FILE).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray books = data.getAsJsonArray("books");
            // Makes 55 copies with ids "101" to "155". Tags alternate by parity, and every i
            // divisible by 3 is WRITE_OVER, which gives 19 finished books. Word size grows by
            // 23000 a book: i=13 gives 499000 and i=14 gives 522000. Score stays in 500..899
            // (i=11: 407 % 400 = 7, so 507). Follows stay in 1000..90999 (i=2: 15838, so 16838).
            for (int i = 0; i < 55; i++) {
                // deepCopy keeps each added book independent of the source and of the other
                // copies.
                JsonObject b = books.get(4).getAsJsonObject().deepCopy(); // 长安月下, FEMALE, category 4
                b.addProperty("bookId", String.valueOf(101 + i));
                b.addProperty("name", "古言" + i);
                JsonArray tag = new JsonArray();
                tag.add(i % 2 == 0 ? "宫廷" : "种田");
                b.add("tag", tag);
                b.addProperty("serialStatus", i % 3 == 0 ? "WRITE_OVER" : "UPDATING");
                b.addProperty("wordSize", 200000 + i * 23000);
                b.addProperty("score", 500 + (i * 37) % 400);
                b.addProperty("readerFollow", 1000 + (i * 7919) % 90000);
                books.add(b);
            }
            // The category at index 3 gets a jpg cover path.
            data.getAsJsonArray("categories").get(3).getAsJsonObject().addProperty("cover", "/cover/category-4.jpg");
            // Three titled entries and then two category ids replace the category list of every
            // row in the channel at index 1 that has one.
            JsonArray entries = JsonParser.parseString(
                    "[{\"title\":\"排行\"},{\"title\":\"完本\"},{\"title\":\"分类\"},{\"categoryId\":4},{\"categoryId\":5}]").getAsJsonArray();
            for (JsonElement row : data.getAsJsonArray("channels").get(1).getAsJsonObject().getAsJsonArray("rows")) {
                if (row.getAsJsonObject().has("categories")) row.getAsJsonObject().add("categories", entries);
            }
            dataFile = File.createTempFile("books-store", ".json");
            Files.write(dataFile.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The property is set only for the length of the start call, and the finally block clears
        // it even if the start throws.
        System.setProperty("bookserver.data", dataFile.getPath());
        try {
            return AppHarness.startServer();
        } finally {
            System.clearProperty("bookserver.data");
        }
    }

    /**
     * Asks the server's query endpoint directly and returns the bookIds of data.content in the
     * server's order, which the tests use as the expected order. The response is closed by
     * try-with-resources.
     */
    private static List<String> serverIds(BookServer server, String query) throws IOException {
        Request request = new Request.Builder().url(server.url() + "api/book/query?" + query).build();
        try (okhttp3.Response rsp = new OkHttpClient().newCall(request).execute()) {
            List<String> ids = new ArrayList<>();
            for (JsonElement b : JsonParser.parseString(rsp.body().string()).getAsJsonObject()
                    .getAsJsonObject("data").getAsJsonArray("content")) {
                ids.add(b.getAsJsonObject().get("bookId").getAsString());
            }
            return ids;
        }
    }

    /**
     * Turns books into ids in list order, so they compare directly with serverIds.
     */
    private static List<String> ids(List<Book> books) {
        List<String> ids = new ArrayList<>();
        for (Book b : books) ids.add(b.getBookId());
        return ids;
    }

    /**
     * Uses the tag a FragmentPagerAdapter gives its pages, "android:switcher:<pager
     * id>:<position>". The result is null until the pager has created that page.
     */
    private static Fragment pagerFragment(FragmentManager fm, int pagerId, int index) {
        return fm.findFragmentByTag("android:switcher:" + pagerId + ":" + index);
    }

    private static RepoFragment repo(HomeActivity activity) {
        // The store page sits at position 1 of the home pager.
        return (RepoFragment) pagerFragment(activity.getSupportFragmentManager(), R.id.home_part_main_pager, 1);
    }

    private static ChannelFragment channel(RepoFragment repo, int index) {
        // Channel pages are nested, so they live in the store fragment's child manager, not the
        // activity's.
        return (ChannelFragment) pagerFragment(repo.getChildFragmentManager(), R.id.repo_channel_pages, index);
    }

    /** The view of row i of a channel, scrolled into place. */
    private static View row(ChannelFragment channel, int i) {
        RecyclerView rv = channel.recyclerView;
        // scrollToPosition only requests the scroll. The exact measure and layout at the current
        // size run the pass that places the row, and idling runs any work it posted.
        rv.scrollToPosition(i);
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        shadowOf(getMainLooper()).idle();
        // Returns null when the row was not laid out, which the assertion reports with the row
        // index.
        View view = rv.getLayoutManager().findViewByPosition(i);
        assertNotNull("row " + i, view);
        return view;
    }

    /** Ids of the books the visible book cards of a row show, in view order. */
    private static List<String> shownBooks(View view, List<String> out) {
        // Hidden subtrees add nothing, so cards set to INVISIBLE or GONE are not counted.
        if (view.getVisibility() != View.VISIBLE) return out;
        Book b = view instanceof BookBanner ? ((BookBanner) view).book : view instanceof BookVertical ? ((BookVertical) view).book : null;
        // Cards are leaves. A card whose book is not bound yet adds null, and callers wait until
        // no null is left. Other groups are walked depth-first, which yields view order.
        if (view instanceof BookBanner || view instanceof BookVertical) {
            out.add(b == null ? null : b.getBookId());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) shownBooks(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private static View childWithText(View view, String text) {
        // Needs an exact match of the whole text and returns the first match in depth-first order.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = childWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The clickable item (category entry, tag) around the text. */
    private static void clickText(View root, String text) {
        View v = childWithText(root, text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static Intent nextStarted(HomeActivity activity, Class<?> target) throws InterruptedException {
        // Polls for up to 3000 ms. The peek leaves the intent in place, and getNextStartedActivity
        // then consumes it, so the next call sees the activity started after it.
        assertTrue(AppHarness.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 3000));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void loadMore(SmartRefreshLayout layout) throws Exception {
        // Reads the private mLoadMoreListener by reflection and calls it directly. This runs the
        // page's own load-more code without a drag gesture on the layout.
        java.lang.reflect.Field f = SmartRefreshLayout.class.getDeclaredField("mLoadMoreListener");
        f.setAccessible(true);
        ((OnLoadMoreListener) f.get(layout)).onLoadMore(layout);
    }

    @Test
    public void storePageChannelsRowsAndHeaderColour() throws Exception {
        try (BookServer ignored = server()) {
            HomeActivity activity = AppHarness.startHome();
            RepoFragment repo = repo(activity);
            // Both channels must have content before anything is checked, and the wait allows up
            // to 5 s.
            assertTrue(AppHarness.waitUntil(() -> channel(repo, 0) != null && channel(repo, 0).channelContent != null
                    && channel(repo, 1) != null && channel(repo, 1).channelContent != null, 5000));
            assertNotNull(childWithText(repo.tabIndicator, "男生"));
            assertNotNull(childWithText(repo.tabIndicator, "女生"));
            // The channel list is also stored as JSON under "channel_list", including the girl
            // channel.
            assertTrue(ReaderStore.getString("channel_list", "").contains("\"girl\""));

            // every row type, with the server's books
            ChannelFragment boy = channel(repo, 0);
            // The boy channel has six rows, and their types appear in this order: 0, 3, 2, 5, 1,
            // 4.
            int[] types = new int[boy.rowBuilder.rows.size()];
            for (int i = 0; i < types.length; i++) types[i] = boy.rowBuilder.rows.get(i).getType();
            assertEquals("[0, 3, 2, 5, 1, 4]", Arrays.toString(types));
            View play = row(boy, 0);
            assertEquals(2, ((ViewPager) play.findViewById(R.id.row_play_banner_pager)).getAdapter().getCount());
            assertNotNull(play.findViewById(R.id.row_play_banner_pager_indicator));
            // Book cards are bound after their data arrives, so this waits until rows 1, 3 and 5
            // show no unbound card. Each row() call lays the row out again.
            assertTrue(AppHarness.waitUntil(() -> !shownBooks(row(boy, 1), new ArrayList<>()).contains(null)
                    && !shownBooks(row(boy, 3), new ArrayList<>()).contains(null)
                    && !shownBooks(row(boy, 5), new ArrayList<>()).contains(null), 5000));
            // The expected lists follow each row's own order, not id order.
            assertEquals(Arrays.asList("1", "3", "2"), shownBooks(row(boy, 1), new ArrayList<>()));
            assertEquals(Arrays.asList("3", "1", "4", "2", "5", "8", "6", "7"), shownBooks(row(boy, 3), new ArrayList<>()));
            assertEquals(Arrays.asList("2", "3", "4", "1", "8"), shownBooks(row(boy, 5), new ArrayList<>()));
            assertNotNull(row(boy, 4).findViewById(R.id.row_banner_img));
            for (String title : new String[]{"排行", "完本", "玄幻", "都市", "科幻"}) assertNotNull(childWithText(row(boy, 2), title));

            // a book opens its detail page, "more" the list of the row's ids
            View list = row(boy, 1);
            ((ViewGroup) list.findViewById(R.id.row_list_container)).getChildAt(0).performClick();
            Intent detail = nextStarted(activity, DetailActivity.class);
            assertEquals("青云剑歌", JsonParser.parseString(detail.getStringExtra("book")).getAsJsonObject().get("name").getAsString());
            list.findViewById(R.id.row_list_subtitle).performClick();
            Intent more = nextStarted(activity, MoreBookActivity.class);
            // The row shows three books, but the "more" intent carries four ids joined by "-", and
            // the new activity loads all four in that order.
            assertEquals("1-3-2-4", more.getStringExtra("bookIdJoins"));
            assertEquals("热门推荐", more.getStringExtra("title"));
            MoreBookActivity moreBooks = Robolectric.buildActivity(MoreBookActivity.class, more).setup().get();
            assertTrue(AppHarness.waitUntil(() -> ids(moreBooks.books).equals(Arrays.asList("1", "3", "2", "4")), 5000));

            // the header takes the colour of the banner shown, tabs and search turn white on it
            RepoBackColor header = (RepoBackColor) repo.rootView;
            ViewPager banners = row(boy, 0).findViewById(R.id.row_play_banner_pager);
            // Switching pages without smooth scroll and then idling is enough for the header
            // colour to follow the banner now shown. Page 1 also sets the dark flag.
            banners.setCurrentItem(1, false);
            shadowOf(getMainLooper()).idle();
            assertEquals(-16751002, header.waveState.color);
            assertTrue(header.dark);
            banners.setCurrentItem(0, false);
            shadowOf(getMainLooper()).idle();
            assertEquals(-13421671, header.waveState.color);

            // the girl channel: its own banner colour; its "分类" entry leads to the categories page
            clickText(repo.tabIndicator, "女生");
            // The tab click starts a smooth scroll, which needs time on the looper before the
            // pager can be moved on.
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
            repo.viewPager.computeScroll(); // the drawing pass that moves the pager along
            shadowOf(getMainLooper()).idle();
            assertEquals(1, repo.viewPager.getCurrentItem());
            ChannelFragment girl = channel(repo, 1);
            // Either girl banner page may be current, so the expected colour is picked by its
            // index.
            int girlBanner = ((ViewPager) row(girl, 0).findViewById(R.id.row_play_banner_pager)).getCurrentItem();
            assertEquals(new int[]{-6737050, -10066279}[girlBanner], header.waveState.color);
            // The chosen channel is stored as "channelIndex", which the next start reads.
            assertEquals(1, ReaderStore.getInt("channelIndex", 0));
            // This "分类" entry switches the home pager to its categories page at position 2 instead
            // of starting an activity.
            clickText(row(girl, 2), "分类");
            assertEquals(2, activity.viewPager.getCurrentItem());
        }
    }

    @Test
    public void failedChannelListShowsRetryThenCacheServesNextStart() throws Exception {
        try (BookServer server = server()) {
            // A base URL the test expects to fail, so the first channel-list request shows the
            // failure view over the status layer.
            ReaderStore.putString(BookRepository.PREF_BASE_URL, "http://127.0.0.1:9/");
            ActivityController<HomeActivity> first = AppHarness.create();
            HomeActivity activity = AppHarness.finishStart(first);
            RepoFragment repo = repo(activity);
            assertTrue(AppHarness.waitUntil(() -> repo.loadFailView.getVisibility() == View.VISIBLE, 5000));
            assertEquals(View.VISIBLE, repo.statusLayer.getVisibility());

            ReaderStore.putString(BookRepository.PREF_BASE_URL, server.url());
            // The reload uses the base URL from ReaderStore, which now points at the running
            // server.
            repo.reloadButton.performClick();
            assertTrue(AppHarness.waitUntil(() -> repo.statusLayer.getVisibility() == View.GONE
                    && channel(repo, 0) != null && channel(repo, 0).channelContent != null, 5000));
            // Picking the girl tab stores channelIndex 1, which the second start below must
            // restore.
            clickText(repo.tabIndicator, "女生");
            // The whole lifecycle is run so the second start is a fresh activity with fresh
            // fragments.
            first.pause().stop().destroy();

            // next start, server out of reach: tabs and the boy channel's rows come from the cache,
            // the girl channel (cache dropped) shows its retry layer until the server is back
            ReaderStore.putString(BookRepository.PREF_BASE_URL, "http://127.0.0.1:9/");
            // commit writes synchronously, so the next start is sure to find no cached girl
            // channel.
            ReaderStore.prefs.edit().remove("ChannelData_girl").commit();
            HomeActivity again = AppHarness.startHome();
            RepoFragment repo2 = repo(again);
            assertTrue(AppHarness.waitUntil(() -> channel(repo2, 0) != null && channel(repo2, 0).channelContent != null, 5000));
            assertEquals(View.GONE, repo2.statusLayer.getVisibility());
            assertNotNull(childWithText(repo2.tabIndicator, "女生"));
            assertEquals(1, repo2.viewPager.getCurrentItem()); // the tab chosen last time
            // The boy channel still has its six rows with the server out of reach, because they
            // come from the cache.
            assertEquals(6, channel(repo2, 0).rowBuilder.rows.size());
            ChannelFragment girl = channel(repo2, 1);
            // The failure view is attached in place of the list, and a successful reload swaps the
            // list back into the container.
            assertTrue(AppHarness.waitUntil(() -> girl.failView.getParent() == girl.container, 5000));
            ReaderStore.putString(BookRepository.PREF_BASE_URL, server.url());
            girl.failView.findViewById(R.id.repo_fail_reload).performClick();
            assertTrue(AppHarness.waitUntil(() -> girl.recyclerView.getParent() == girl.container, 5000));
            assertEquals(6, girl.rowBuilder.rows.size());
        }
    }

    @Test
    public void rankingsOpenOnGenderPageInServerOrderAndStopAfterPage4() throws Exception {
        try (BookServer server = server()) {
            HomeActivity activity = AppHarness.startHome();
            RepoFragment repo = repo(activity);
            repo.viewPager.setCurrentItem(1, false);
            assertTrue(AppHarness.waitUntil(() -> channel(repo, 0) != null && channel(repo, 0).channelContent != null
                    && channel(repo, 1) != null && channel(repo, 1).channelContent != null, 5000));
            // From the boy channel, "完本" opens the rankings on that tab with currentIndex 0.
            clickText(row(channel(repo, 0), 2), "完本");
            Intent male = nextStarted(activity, RankingActivity.class);
            assertEquals("完本", male.getStringExtra("tabType"));
            assertEquals(0, male.getIntExtra("currentIndex", -1));
            clickText(row(channel(repo, 1), 2), "排行");
            Intent intent = nextStarted(activity, RankingActivity.class);
            RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class, intent).setup().get();
            // The girl channel's "排行" opens the rankings on pager page 1.
            assertEquals(1, ranking.viewPager.getCurrentItem());
            RankFragment female = ranking.femaleFragment;
            // The first page holds 10 books, in the same order as the server's score-sorted female
            // query.
            assertTrue(AppHarness.waitUntil(() -> female.books.size() == 10, 5000));
            assertEquals(serverIds(server, "gender=FEMALE&sort=score&page=0&pageSize=10"), ids(female.books));
            assertNotNull(childWithText(female.recycleDetail, female.books.get(0).getName()));

            female.recycleTab.getChildAt(2).performClick(); // 完本榜
            // Tab 2 filters by WRITE_OVER status with the default order.
            List<String> finished = serverIds(server, "gender=FEMALE&status=WRITE_OVER&page=0&pageSize=10");
            assertTrue(AppHarness.waitUntil(() -> ids(female.books).equals(finished), 5000));

            female.recycleTab.getChildAt(0).performClick(); // 大热榜
            // One 50-item page gives the full expected list, and the first load must match its
            // first 10 ids.
            List<String> hot = serverIds(server, "gender=FEMALE&sort=readerFollow&page=0&pageSize=50");
            assertTrue(AppHarness.waitUntil(() -> ids(female.books).equals(hot.subList(0, 10)), 5000));
            // Expected sizes go 20, 30, 40, 50, 50, 50. min caps the last two, so loads 5 and 6
            // must add nothing.
            for (int i = 1; i <= 6; i++) {
                loadMore(female.refreshLayout);
                int expected = Math.min(10 * (i + 1), 50);
                assertTrue("load more " + i, AppHarness.waitUntil(() -> female.books.size() == expected, 5000));
            }
            // The short settle lets any late response land before the final checks. Pages 0 to 4
            // make the 50 books, so the page counter ends at 4.
            AppHarness.settle(300);
            assertEquals(4, female.page);
            assertEquals(hot, ids(female.books));
        }
    }

    @Test
    public void categoriesFromDbThenDetailFiltersAndPaging() throws Exception {
        try (BookServer server = server()) {
            HomeActivity activity = AppHarness.startHome();
            ((LinearLayout) activity.findViewById(R.id.home_part_nav)).getChildAt(2).performClick();
            shadowOf(getMainLooper()).idle();
            CategoryFragment categories = (CategoryFragment) pagerFragment(activity.getSupportFragmentManager(), R.id.home_part_main_pager, 2);
            assertNotNull(childWithText(categories.tabRecycler, "男生"));
            assertNotNull(childWithText(categories.contentRecycler, "玄幻"));
            categories.tabRecycler.getChildAt(1).performClick(); // 女生
            shadowOf(getMainLooper()).idle();
            // After the tab switch, the first three categories shown are those of the girl
            // channel, in this order.
            assertEquals(Arrays.asList("古言", "现言", "悬疑"), Arrays.asList(categories.bookCategories.get(0).getName(),
                    categories.bookCategories.get(1).getName(), categories.bookCategories.get(2).getName()));
            clickText(categories.contentRecycler, "古言");
            Intent intent = nextStarted(activity, CategoryDetailActivity.class);

            CategoryDetailActivity detail = Robolectric.buildActivity(CategoryDetailActivity.class, intent).setup().get();
            // Each filter appends to this query, so the expected list is always the server's first
            // page of 10 for all the filters chosen so far.
            String base = "gender=FEMALE&categoryId=4&pageSize=10&page=0";
            // One 20-item page is the reference: its first 10 after the first load, and all 20
            // after a single load-more.
            List<String> all = serverIds(server, "gender=FEMALE&categoryId=4&pageSize=20&page=0");
            assertTrue(AppHarness.waitUntil(() -> ids(detail.books).equals(all.subList(0, 10)), 5000));
            loadMore(detail.refreshLayout);
            assertTrue(AppHarness.waitUntil(() -> ids(detail.books).equals(all), 5000));

            String[] tags = {"宫廷", "完结", "50万字+", "按评分"};
            String[] query = {"&keyword=宫廷", "&status=WRITE_OVER", "&minWordCount=500000", "&sort=score"};
            CategoryFlowLayout[] rows = {detail.categoryFlowLayout, detail.statusFlowLayout, detail.textNumFlowLayout, detail.scoreFlowLayout};
            for (int i = 0; i < 4; i++) {
                base += query[i];
                List<String> expected = serverIds(server, base);
                // The list must differ from what the filter will give, otherwise the wait below
                // could pass without the click doing anything.
                assertNotEquals(ids(detail.books), expected);
                clickText(rows[i], tags[i]);
                assertTrue(tags[i], AppHarness.waitUntil(() -> ids(detail.books).equals(expected), 5000));
            }

            // a tag deleted in delete mode: the rebuilt row selects its first tag only
            rows[1].setDeleteMode(true);
            // The status row still has "完结" selected from the loop when "连载" is deleted.
            clickText(rows[1], "连载");
            assertEquals(Arrays.asList("全部"), rows[1].selectedTags);

            // rows taller than the view drag; a drag partly back stays where the finger leaves it
            CategoryFlowLayout flow = rows[0];
            // A width of one and a half tags puts each tag on its own line. The unspecified height
            // lets contentHeight reach its full value.
            int narrow = View.MeasureSpec.makeMeasureSpec(flow.getChildAt(0).getWidth() * 3 / 2, View.MeasureSpec.EXACTLY);
            flow.measure(narrow, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); // a tag a row
            // The view is 40 px shorter than its content, so it can scroll by up to 40 px. Both
            // drags below stay within that: 30, then back to 10.
            int height = flow.contentHeight - 40;
            flow.measure(narrow, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            flow.layout(flow.getLeft(), flow.getTop(), flow.getLeft() + flow.getMeasuredWidth(), flow.getTop() + height);
            drag(flow, 30);
            assertEquals(30, flow.getScrollY());
            drag(flow, -20);
            assertEquals(10, flow.getScrollY());
        }
    }

    /** A finger on the first tag moved up by dy (down if negative), past the 10 px slop first. */
    private static void drag(View view, int dy) {
        // Aims at the centre of the first tag. The current scroll is subtracted so the finger
        // lands where the tag is now on screen.
        View tag = ((ViewGroup) view).getChildAt(0);
        float x = tag.getLeft() + tag.getWidth() / 2f;
        int y = tag.getTop() + tag.getHeight() / 2 - view.getScrollY(), slop = Integer.signum(dy) * 15;
        // Down and a move at rest, then 15 px in dy's direction to cross the slop, then the full
        // dy. For dy=30 this gives y, y, y-15, y-15, y-45. The tests expect a scroll of exactly
        // dy, so crossing the slop must move nothing.
        int[] ys = {y, y, y - slop, y - slop, y - slop - dy};
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, ys[i], 0));
        }
        // The finger lifts 100 ms after the down, at the last position.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
    }
}
