/*
 * Runs BookRepository end to end against a BookServer. The server is started once for the class
 * and closed after it. Before each test, ReaderStore is set up with the Robolectric application
 * and BookRepository.PREF_BASE_URL is pointed at server.url(). Tests then call the repository's
 * services, either blocking or through await, and check both the returned books, chapters and
 * channel data and the rows left in the database through ReaderStore.daoSession.
 */
package app.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valvorio.reader.tsdq.bo.RepoChannelList;
import com.valvorio.reader.tsdq.bo.RltWrapper;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.db.entity.BookCategory;
import com.valvorio.reader.tsdq.db.entity.BookCategoryDao;
import com.valvorio.reader.tsdq.db.entity.BookDao;
import com.valvorio.reader.tsdq.db.entity.Chapter;
import com.valvorio.reader.tsdq.db.entity.ChapterContent;
import com.valvorio.reader.tsdq.db.entity.ChapterContentDao;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import app.model.BookStatus;
import app.model.Gender;
import app.store.db.ReaderStore;
import io.reactivex.Single;
import retrofit2.Response;
import stubserver.BookServer;

/** Issue 5: the real BookRepository against the stand-in book server (stubs/server) on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookRepositoryTest {

    /**
     * Static, so one server serves every test in the class.
     */
    private static BookServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BookServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ReaderStore.setApplication(app);
        ReaderStore.initPrefs(app);
        ReaderStore.init(app);
        // Written before each test, so every test starts with the base URL preference set to this
        // server.
        ReaderStore.putString(BookRepository.PREF_BASE_URL, server.url());
    }

    /** Waits for a result delivered on the main thread, running the main looper meanwhile. */
    private static <T> T await(Single<T> single) throws Exception {
        // The polling loop reads these while the subscriber callbacks write them.
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        single.subscribe(result::set, error::set);
        // Polls for up to 10 seconds. Each pass runs pending main-looper tasks, where results
        // posted to the main thread are delivered, then sleeps 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && error.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // An error is rethrown as an AssertionError; running out of time fails on the null result.
        if (error.get() != null) throw new AssertionError(error.get());
        assertNotNull("no result in time", result.get());
        return result.get();
    }

    private static List<String> ids(List<Book> books) {
        List<String> ids = new ArrayList<>();
        for (Book b : books) ids.add(b.getBookId());
        return ids;
    }

    @Test
    public void prepareFillsCategories() {
        BookRepository.getInstance().prepare();
        List<BookCategory> categories = ReaderStore.daoSession.getBookCategoryDao().queryBuilder()
                .orderDesc(BookCategoryDao.Properties.Score).list();
        // Ordered by score descending, so index 0 is the highest-scoring category; the server's
        // data must give six categories, three of them MALE.
        assertEquals(6, categories.size());
        int male = 0;
        for (BookCategory c : categories) if ("MALE".equals(c.getGender())) male++;
        assertEquals(3, male);
        assertEquals("玄幻", categories.get(0).getName());
        assertEquals(Integer.valueOf(2), categories.get(0).getBookNumber());
    }

    @Test
    public void channelListAndContentArriveAsRepoChannelList() throws Exception {
        BookRepository repository = BookRepository.getInstance();
        // The Observable and the Call are consumed synchronously here (blockingFirst, execute), so
        // await is not needed.
        RepoChannelList list = BookRepository.mapChannelList(repository.channelService.getChannelList(0).blockingFirst());
        assertEquals(2, list.getChannelList().size());
        RepoChannelList.ChannelInfo info = list.getChannelList().get(0);
        assertEquals("boy", info.getName());

        Response<RltWrapper<JsonArray>> response = repository.contentService
                .getChannelContent(info.getName(), info.getPublishTime()).execute();
        assertEquals(0, response.body().getCode());
        // Wraps the raw rows in a ChannelContent, then gathers the type of each row and of each
        // item in a row's data array.
        RepoChannelList.ChannelContent content = new RepoChannelList.ChannelContent();
        content.setChannelName(info.getName());
        content.setData(response.body().getData());
        Set<String> types = new HashSet<>();
        for (JsonElement row : content.getData()) {
            JsonObject o = row.getAsJsonObject();
            types.add(o.get("type").getAsString());
            if (o.has("data")) for (JsonElement b : o.getAsJsonArray("data")) types.add(b.getAsJsonObject().get("type").getAsString());
        }
        // The set must match exactly: a missing or extra type fails.
        assertEquals(new HashSet<>(Arrays.asList("banner_play", "banner", "list_normal", "list_24", "list_14", "category")), types);
    }

    @Test
    public void categoryBooksAreFilteredAndSorted() throws Exception {
        BookRepository repository = BookRepository.getInstance();
        // The same filters sorted two ways: readerFollow puts book 3 before 1, and score puts 1
        // before 3.
        assertEquals(Arrays.asList("3", "1"),
                ids(await(repository.getCategoryBooks(0, 10, Gender.MALE, 1, null, null, null, "readerFollow"))));
        assertEquals(Arrays.asList("1", "3"),
                ids(await(repository.getCategoryBooks(0, 10, Gender.MALE, 1, null, null, null, "score"))));
        // Adding BookStatus.UPDATING leaves only book 3, and passing 1000000 as the seventh
        // argument leaves only book 1.
        assertEquals(Arrays.asList("3"),
                ids(await(repository.getCategoryBooks(0, 10, Gender.MALE, 1, null, BookStatus.UPDATING, null, "score"))));
        assertEquals(Arrays.asList("1"),
                ids(await(repository.getCategoryBooks(0, 10, Gender.MALE, 1, null, null, 1000000, "score"))));
        // With FEMALE and no fourth argument, four books come back in score order.
        assertEquals(Arrays.asList("5", "8", "7", "6"),
                ids(await(repository.getCategoryBooks(0, 10, Gender.FEMALE, null, null, null, null, "score"))));
        // fetched books are kept in BOOK
        assertNotNull(ReaderStore.daoSession.getBookDao().queryBuilder().where(BookDao.Properties.BookId.eq("3")).unique());
    }

    @Test
    public void searchFindsBookByWordOfItsName() {
        // Chains the steps by hand: search, then saveSearch with the query and response, then
        // convert to books, blocking for the first emission.
        List<Book> books = BookRepository.getInstance().service.search("剑歌")
                .map(rsp -> BookRepository.saveSearch("剑歌", rsp))
                .map(BookRepository::convert)
                .blockingFirst();
        assertEquals(1, books.size());
        assertEquals("青云剑歌", books.get(0).getName());
    }

    @Test
    public void chaptersAndContentComeFromServerThenFromDb() throws Exception {
        BookRepository repository = BookRepository.getInstance();
        // The first book loaded for id 2 is the one whose chapters are read.
        Book book = await(repository.loadBooks(Arrays.asList(2))).get(0);
        List<Chapter> chapters = await(repository.getChapterList(book));
        assertEquals(3, chapters.size());
        assertEquals("第二章 灯塔", chapters.get(1).getTitle());

        ChapterContent content = await(repository.getChapterContent(book, chapters.get(1)));
        assertTrue(content.getBodyText().startsWith("那是一座悬浮在虚空中的塔"));

        // stored: change the stored text and read again - the DB's text comes back, not the server's
        ChapterContentDao dao = ReaderStore.daoSession.getChapterContentDao();
        // The row is found by book id "2" and chapter order 1, which must be the row for
        // chapters.get(1).
        ChapterContent stored = dao.queryBuilder().where(ChapterContentDao.Properties.BookId.eq("2"),
                ChapterContentDao.Properties.ChapterOrder.eq(1)).unique();
        stored.setBodyText("本地保存的正文");
        dao.update(stored);
        // detachAll clears the DAO's identity scope, so the next read loads the row from the
        // database instead of handing back a cached entity object.
        dao.detachAll();
        assertEquals("本地保存的正文", await(repository.getChapterContent(book, chapters.get(1))).getBodyText());
    }
}
