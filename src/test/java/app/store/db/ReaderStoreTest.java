/*
 * Builds an old-format main.db in the app's database directory with book, chapter, content and
 * history_read tables, then fills it with two books of two chapters each. It runs ReaderStore.init
 * and checks the result through ReaderStore.daoSession. Only the book whose history row has
 * inShelf 1 is copied over, together with its reading record, chapters and chapter texts. main.db
 * no longer exists afterwards.
 */
package app.store.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.db.entity.BookDao;
import com.valvorio.reader.tsdq.db.entity.BookRecord;
import com.valvorio.reader.tsdq.db.entity.BookRecordDao;
import com.valvorio.reader.tsdq.db.entity.ChapterContentDao;
import com.valvorio.reader.tsdq.db.entity.ChapterDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** J1 legacy import: the old version's databases/main.db goes into DBBase, then main.db is deleted. */
@RunWith(RobolectricTestRunner.class)
public class ReaderStoreTest {

    @Test
    public void legacyMainDbShelfIsImportedAndDeleted() {
        Application app = RuntimeEnvironment.getApplication();
        // The file goes into the app's own database directory, which is the path ReaderStore.init
        // is expected to read from.
        File mainDb = app.getDatabasePath("main.db");
        // In a fresh Robolectric sandbox the databases directory may not exist yet, and
        // openOrCreateDatabase needs the parent directory in place.
        mainDb.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(mainDb, null);
        // The full legacy column list is created, but only some columns are filled below, so the
        // import has to cope with NULL in the rest.
        old.execSQL("CREATE TABLE book (bookId TEXT, sourceType TEXT, sourceName TEXT, sourceId TEXT, name TEXT, categoryName TEXT, tagListStr TEXT, sectionListUrl TEXT, author TEXT, gender TEXT, intro TEXT, cover TEXT, serialStatus TEXT, latestTitle TEXT, copyright TEXT, copyDeadline INTEGER, wordSize INTEGER, encoding TEXT, chapterCount INTEGER, score INTEGER, readerFollow INTEGER, readerCount INTEGER, gmtCreateTime INTEGER, gmtUpdateTime INTEGER)");
        old.execSQL("CREATE TABLE chapter (bookId TEXT, chapterOrder INTEGER, sourceId TEXT, title TEXT, subTitle TEXT, vip INTEGER, price INTEGER, gmtCreateTime INTEGER, gmtUpdateTime INTEGER)");
        old.execSQL("CREATE TABLE content (bookId TEXT, chapterOrder INTEGER, bodyText TEXT)");
        old.execSQL("CREATE TABLE history_read (bookId TEXT, inShelf INTEGER, lastReadTime INTEGER, pointSection INTEGER, pointOffset INTEGER)");
        for (String id : new String[]{"101", "102"}) {   // 101 is on the shelf, 102 only in the history
            ContentValues b = new ContentValues();
            b.put("bookId", id);
            b.put("sourceType", "REPO");
            b.put("sourceName", "repo");
            b.put("sourceId", id);
            b.put("name", "Book " + id);
            b.put("latestTitle", "Chapter 2");
            b.put("copyDeadline", -1);
            b.put("wordSize", 5000);
            b.put("chapterCount", 2);
            old.insert("book", null, b);
            // Each book gets chapter orders 0 and 1, and each chapter gets a content row keyed by
            // the same bookId and chapterOrder.
            for (int order = 0; order < 2; order++) {
                ContentValues c = new ContentValues();
                c.put("bookId", id);
                c.put("chapterOrder", order);
                c.put("sourceId", id + "-" + order);
                c.put("title", "Chapter " + (order + 1));
                old.insert("chapter", null, c);
                ContentValues t = new ContentValues();
                t.put("bookId", id);
                t.put("chapterOrder", order);
                t.put("bodyText", "text " + order);
                old.insert("content", null, t);
            }
            ContentValues h = new ContentValues();
            h.put("bookId", id);
            h.put("inShelf", id.equals("101") ? 1 : 0);
            h.put("lastReadTime", 1700000000L);
            // pointSection 1 and pointOffset 42 come back below as recordChapter and recordOffset,
            // which shows how the columns map.
            h.put("pointSection", 1);
            h.put("pointOffset", 42);
            old.insert("history_read", null, h);
        }
        // Closed before init, so this handle no longer holds the file when init reads and removes
        // it.
        old.close();

        ReaderStore.init(app);   // what ReaderApplication.onCreate runs

        assertFalse(mainDb.exists());
        // unique() gives the single matching row, or null when there is none; greenDAO throws if
        // more than one row matches, so this also checks the book was imported once.
        Book book = ReaderStore.daoSession.getBookDao().queryBuilder().where(BookDao.Properties.BookId.eq("101")).unique();
        assertEquals("Book 101", book.getName());
        assertEquals("Chapter 2", book.getLatestTitle());
        BookRecord record = ReaderStore.daoSession.getBookRecordDao().queryBuilder().where(BookRecordDao.Properties.BookId.eq("101")).unique();
        assertEquals(1, record.getIsInShelf());
        assertEquals(1, record.getRecordChapter());
        assertEquals(42, record.getRecordOffset());
        // Both chapter rows and both content rows of book 101 came across, so the count is 2 each.
        assertEquals(2, ReaderStore.daoSession.getChapterDao().queryBuilder().where(ChapterDao.Properties.BookId.eq("101")).count());
        assertEquals(2, ReaderStore.daoSession.getChapterContentDao().queryBuilder().where(ChapterContentDao.Properties.BookId.eq("101")).count());
        // the history-only book stays behind
        assertNull(ReaderStore.daoSession.getBookDao().queryBuilder().where(BookDao.Properties.BookId.eq("102")).unique());
        // The chapters of book 102 are left behind along with the book itself.
        assertEquals(0, ReaderStore.daoSession.getChapterDao().queryBuilder().where(ChapterDao.Properties.BookId.eq("102")).count());
    }
}
