/*
 * Holds application-wide static state: the Application used for analytics events, the
 * SharedPreferences store and the greenDAO master and session that the task classes in this
 * package read. Each group needs its setup call first: setApplication before the track methods,
 * initPrefs before the get and put helpers, and init before any use of daoSession. init also
 * imports shelf books once from a main.db file if one exists. It reads four tables into memory,
 * keeps only the rows tied to shelf records, and writes them in one transaction.
 */
package app.store.db;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.db.entity.BookRecord;
import com.valvorio.reader.tsdq.db.entity.Chapter;
import com.valvorio.reader.tsdq.db.entity.ChapterContent;
import com.valvorio.reader.tsdq.db.entity.DaoMaster;
import com.valvorio.reader.tsdq.db.entity.DaoSession;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

import app.model.SourceType;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class ReaderStore {
    /**
     * Null until setApplication runs, and every track method passes it as the event context.
     */
    public static Application app;

    /**
     * Tries three sources in turn and stops at the first that gives a value: the public resource
     * id, the internal dimen class found by reflection, then a fixed 20dp estimate.
     */
    public static int getStatusBarHeight(Resources resources) {
        Integer statusBarHeight = null;
        // getIdentifier returns 0 when no such resource exists, so only a positive id is looked
        // up.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            statusBarHeight = resources.getDimensionPixelSize(id);
        }
        if (statusBarHeight == null) {
            try {
                // Any failure here, such as a missing class or field, is printed and leaves the
                // height null so the last fallback runs.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                field.setAccessible(true);
                int resourceId = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = resources.getDimensionPixelSize(resourceId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (statusBarHeight == null) {
            // Converts 20dp to pixels and truncates; a density of 2.625 gives 52.5, stored as 52.
            statusBarHeight = (int) (20 * resources.getDisplayMetrics().density);
        }
        return statusBarHeight;
    }

    public static void setApplication(Application app) {
        ReaderStore.app = app;
    }

    /**
     * Each track method builds a map of event attributes and sends it under a fixed event name;
     * app must be set first.
     */
    public static void trackAdAppInstall(String state, String appName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("state", state);
        map.put("appName", appName);
        MobclickAgent.onEvent(app, "AdAppInstall", map);
    }

    public static void trackAdUserResponse(String state) {
        HashMap<String, String> map = new HashMap<>();
        map.put("state", state);
        MobclickAgent.onEvent(app, "AdUserResponse", map);
    }

    public static void trackBookChapter(String sourceType, String sourceName, String bookId, Integer chapter, String bookName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("sourceType", sourceType);
        map.put("sourceName", sourceName);
        map.put("bookId", bookId);
        // A null chapter leaves the key out of the map rather than sending a null value.
        if (chapter != null) {
            map.put("chapter", chapter);
        }
        map.put("bookName", bookName);
        // onEventObject takes Object values, so chapter can be sent as an Integer and not as text.
        MobclickAgent.onEventObject(app, "book-chapter-times", map);
    }

    public static void trackTtsEnd(String vendor, String voiceCode, String result, String msg) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("vendor", vendor);
        map.put("voiceCode", voiceCode);
        map.put("result", result);
        // The msg attribute is likewise sent only when present.
        if (msg != null) {
            map.put("msg", msg);
        }
        MobclickAgent.onEventObject(app, "tts-end", map);
    }

    /**
     * Null until initPrefs runs; every getter and putter below dereferences it.
     */
    public static SharedPreferences prefs;

    public static void initPrefs(Application application) {
        prefs = application.getSharedPreferences("share_store", Context.MODE_PRIVATE);
    }


    public static String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so
        // the call does not block.
        prefs.edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public static float getFloat(String key, float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }


    /**
     * Delegates upgrades to DaoMaster.OpenHelper unchanged.
     */
    private static class ReaderOpenHelper extends DaoMaster.OpenHelper {

        private ReaderOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            super.onUpgrade(db, oldVersion, newVersion);
        }
    }


    public static DaoMaster daoMaster;
    public static DaoSession daoSession;

    /**
     * Opens or creates the "DBBase" database, builds the shared session, then runs the one-time
     * import from main.db.
     */
    public static void init(Application application) {
        DatabaseOpenHelper helper = new ReaderOpenHelper(application, "DBBase");
        // getWritableDb lets the helper create the schema or run onUpgrade before the session is
        // built.
        daoMaster = new DaoMaster(helper.getWritableDb());
        daoSession = daoMaster.newSession();
        daoMaster.newSession(IdentityScopeType.None);
        {
            // 检测到flutter版本的数据库文件，自动导入书架数据后删除
            final File path = application.getDatabasePath("main.db");
            // The import runs only when main.db exists; the finally block deletes it, so a later
            // start skips this.
            if (path.exists()) {
                SQLiteDatabase flutterDb = null;
                try {
                    flutterDb = SQLiteDatabase.openOrCreateDatabase(path, null);

                    // All four tables are read fully before anything is saved. A missing table
                    // makes rawQuery throw, which the catch below swallows, so nothing is
                    // imported.
                    final List<Book> books = readBooks(flutterDb);
                    final List<Chapter> chapters = readChapters(flutterDb);
                    final List<ChapterContent> chapterContents = readChapterContents(flutterDb);
                    final List<BookRecord> records = readBookRecords(flutterDb);
                    saveShelfData(records, books, chapters, chapterContents);
                } catch (Exception e) {
                    // 导入失败时忽略，旧数据库同样会被删除
                } finally {
                    // Runs whether the import succeeded or threw, so flutterDb is closed and "main.db"
                    // is deleted in both cases and the import is tried at most once.
                    if (flutterDb != null) flutterDb.close();
                    path.delete();
                }
            }
        }
    }


    /**
     * Reads every row of the book table into Book objects, keeping only sources of type FILE or
     * REPO.
     */
    public static List<Book> readBooks(SQLiteDatabase db) {
        final String[] columns = new String[]{"bookId", "sourceType", "sourceName", "sourceId", "name", "categoryName", "tagListStr", "sectionListUrl", "author", "gender", "intro", "cover", "serialStatus", "latestTitle", "copyright", "copyDeadline", "wordSize", "encoding", "chapterCount", "score", "readerFollow", "readerCount", "gmtCreateTime", "gmtUpdateTime"};
        final HashMap<String, Integer> fieldMap = new HashMap<>();
        final List<Book> records = new ArrayList<>();

        Cursor cursor = db.rawQuery("select * from book", null);
        for (String column : columns) {
            int idx = cursor.getColumnIndex(column);
            if (idx >= 0) {
                fieldMap.put(column, idx);
            }
        }
        // The names are distinct, so a size mismatch means some expected column is absent. The
        // whole table is then skipped with an empty list. sectionListUrl must be present for this
        // check even though its value is not copied.
        if (fieldMap.size() != columns.length) {
            cursor.close();
            return records;
        }
        Set<String> importTypes = new HashSet<>();
        importTypes.add(SourceType.FILE.name());
        importTypes.add(SourceType.REPO.name());
        while (cursor.moveToNext()) {
            // A row that fails to convert is printed and skipped, and later rows are still read.
            try {
                Book book = new Book();
                book.setBookId(cursor.getString(fieldMap.get("bookId")));
                book.setSourceType(cursor.getString(fieldMap.get("sourceType")));
                // The id and source type are read first so other source types are dropped before
                // the remaining columns are read.
                if (!importTypes.contains(book.getSourceType())) {
                    continue;
                }
                book.setSourceName(cursor.getString(fieldMap.get("sourceName")));
                book.setSourceId(cursor.getString(fieldMap.get("sourceId")));
                book.setName(cursor.getString(fieldMap.get("name")));
                book.setCategoryName(cursor.getString(fieldMap.get("categoryName")));
                book.setTagListStr(cursor.getString(fieldMap.get("tagListStr")));
                book.setAuthor(cursor.getString(fieldMap.get("author")));
                book.setGender(cursor.getString(fieldMap.get("gender")));
                book.setIntro(cursor.getString(fieldMap.get("intro")));
                book.setCover(cursor.getString(fieldMap.get("cover")));
                book.setSerialStatus(cursor.getString(fieldMap.get("serialStatus")));
                book.setLatestTitle(cursor.getString(fieldMap.get("latestTitle")));
                book.setCopyright(cursor.getString(fieldMap.get("copyright")));
                book.setCopyDeadline(cursor.getLong(fieldMap.get("copyDeadline")));
                book.setWordSize(cursor.getInt(fieldMap.get("wordSize")));
                book.setEncoding(cursor.getString(fieldMap.get("encoding")));
                book.setChapterCount(cursor.getInt(fieldMap.get("chapterCount")));
                book.setScore(cursor.getInt(fieldMap.get("score")));
                book.setReaderFollow(cursor.getInt(fieldMap.get("readerFollow")));
                book.setReaderCount(cursor.getInt(fieldMap.get("readerCount")));
                book.setGmtCreateTime(cursor.getLong(fieldMap.get("gmtCreateTime")));
                book.setGmtUpdateTime(cursor.getLong(fieldMap.get("gmtUpdateTime")));
                records.add(book);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return records;
    }

    /**
     * Reads the chapter table in the same way, with the same all-columns check and per-row
     * skipping, but with no source-type filter.
     */
    public static List<Chapter> readChapters(SQLiteDatabase db) {
        final String[] columns = new String[]{"bookId", "chapterOrder", "sourceId", "title", "subTitle", "vip", "price", "gmtCreateTime", "gmtUpdateTime"};
        final HashMap<String, Integer> fieldMap = new HashMap<>();
        final List<Chapter> records = new ArrayList<>();

        Cursor cursor = db.rawQuery("select * from chapter", null);
        for (String column : columns) {
            int idx = cursor.getColumnIndex(column);
            if (idx >= 0) {
                fieldMap.put(column, idx);
            }
        }
        if (fieldMap.size() != columns.length) {
            cursor.close();
            return records;
        }
        while (cursor.moveToNext()) {
            try {
                Chapter chapter = new Chapter();
                chapter.setBookId(cursor.getString(fieldMap.get("bookId")));
                chapter.setChapterOrder(cursor.getInt(fieldMap.get("chapterOrder")));
                chapter.setSourceId(cursor.getString(fieldMap.get("sourceId")));
                chapter.setTitle(cursor.getString(fieldMap.get("title")));
                chapter.setSubTitle(cursor.getString(fieldMap.get("subTitle")));
                chapter.setVip(cursor.getInt(fieldMap.get("vip")));
                chapter.setPrice(cursor.getInt(fieldMap.get("price")));
                chapter.setGmtCreateTime(cursor.getLong(fieldMap.get("gmtCreateTime")));
                chapter.setGmtUpdateTime(cursor.getLong(fieldMap.get("gmtUpdateTime")));
                records.add(chapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return records;
    }

    /**
     * Reads the content table, keyed by bookId and chapterOrder, holding each chapter's body text.
     */
    public static List<ChapterContent> readChapterContents(SQLiteDatabase db) {
        final String[] columns = new String[]{"bookId", "chapterOrder", "bodyText"};
        final HashMap<String, Integer> fieldMap = new HashMap<>();
        final List<ChapterContent> records = new ArrayList<>();

        Cursor cursor = db.rawQuery("select * from content", null);
        for (String column : columns) {
            int idx = cursor.getColumnIndex(column);
            if (idx >= 0) {
                fieldMap.put(column, idx);
            }
        }
        if (fieldMap.size() != columns.length) {
            cursor.close();
            return records;
        }
        while (cursor.moveToNext()) {
            try {
                ChapterContent content = new ChapterContent();
                content.setBookId(cursor.getString(fieldMap.get("bookId")));
                content.setChapterOrder(cursor.getInt(fieldMap.get("chapterOrder")));
                content.setBodyText(cursor.getString(fieldMap.get("bodyText")));
                records.add(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return records;
    }

    /**
     * Reads the history_read table into BookRecord objects; pointSection maps to the record's
     * chapter and pointOffset to its offset.
     */
    public static List<BookRecord> readBookRecords(SQLiteDatabase db) {
        final String[] columns = new String[]{"bookId", "inShelf", "lastReadTime", "pointSection", "pointOffset"};

        final HashMap<String, Integer> fieldMap = new HashMap<>();
        final List<BookRecord> records = new ArrayList<>();

        Cursor cursor = db.rawQuery("select * from history_read", null);
        for (String column : columns) {
            int idx = cursor.getColumnIndex(column);
            if (idx >= 0) {
                fieldMap.put(column, idx);
            }
        }
        if (fieldMap.size() != columns.length) {
            cursor.close();
            return records;
        }
        while (cursor.moveToNext()) {
            try {
                BookRecord bookRecord = new BookRecord();
                bookRecord.setBookId(cursor.getString(fieldMap.get("bookId")));
                // Kept as the raw int; saveShelfData imports only records where this is exactly 1.
                bookRecord.setIsInShelf(cursor.getInt(fieldMap.get("inShelf")));
                bookRecord.setLastReadTime(cursor.getLong(fieldMap.get("lastReadTime")));
                bookRecord.setRecordChapter(cursor.getInt(fieldMap.get("pointSection")));
                bookRecord.setRecordOffset(cursor.getInt(fieldMap.get("pointOffset")));

                records.add(bookRecord);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return records;
    }

    /**
     * Keeps the records that are on the shelf and have a non-empty bookId, then keeps only the
     * books, chapters and contents with one of those ids. For example, records for ids A (inShelf
     * 1), B (inShelf 0) and an empty id (inShelf 1) leave only A's rows. A record whose book was
     * dropped in readBooks is still written.
     */
    public static void saveShelfData(List<BookRecord> records, List<Book> books, List<Chapter> chapters, List<ChapterContent> chapterContents) {
        // A set, so duplicate records for one id still give one entry and each lookup below is a
        // hash check.
        Set<String> bookIdToImport = new HashSet<>();
        final List<BookRecord> importRecords = new ArrayList<>();
        for (BookRecord record : records) {
            if (record.getIsInShelf() != 1) {
                continue;
            }
            if (TextUtils.isEmpty(record.getBookId())) {
                continue;
            }
            importRecords.add(record);
            bookIdToImport.add(record.getBookId());
        }

        final List<Book> importBooks = new ArrayList<>();
        final List<Chapter> importChapters = new ArrayList<>();
        final List<ChapterContent> importChapterContents = new ArrayList<>();

        for (Book book : books) {
            if (bookIdToImport.contains(book.getBookId())) {
                importBooks.add(book);
            }
        }
        for (Chapter chapter : chapters) {
            if (bookIdToImport.contains(chapter.getBookId())) {
                importChapters.add(chapter);
            }
        }
        for (ChapterContent content : chapterContents) {
            if (bookIdToImport.contains(content.getBookId())) {
                importChapterContents.add(content);
            }
        }

        // All four batch writes run in one transaction, so a failure rolls all of them back. The
        // exception comes back as a runtime exception and is swallowed by the catch in init.
        daoSession.callInTxNoException(new Callable<Integer>() {
            @Override
            public Integer call() {
                daoSession.getBookDao().insertOrReplaceInTx(importBooks);
                daoSession.getChapterDao().insertOrReplaceInTx(importChapters);
                daoSession.getChapterContentDao().insertOrReplaceInTx(importChapterContents);
                daoSession.getBookRecordDao().insertOrReplaceInTx(importRecords);
                // The returned value is not used by the caller.
                return 1;
            }
        });
    }
}
