package app.store;

import android.app.Activity;
import android.view.WindowManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.db.entity.BookRecord;
import com.valvorio.reader.tsdq.db.entity.BookRecordDao;

import app.store.db.InsertBookIfAbsentTask;
import app.store.db.InsertBookRecordTask;
import app.store.db.ReaderStore;

/**
 * The shelf/reading record of a book (BOOK_RECORD, one row per bookId) and its save together with
 * the BOOK row, plus the small JSON getters the channel rows and TTS tasks use.
 */
public final class BookShelfStore {

    private BookShelfStore() {
    }

    /**
     * The stored record of the book, or a new unsaved one with the book's id (not on the shelf,
     * chapter 0, offset 0) when there is none; callers use the result without a null check.
     */
    public static BookRecord getBookRecord(Book book) {
        // unique() throws if more than one row matches; the UNIQUE BOOK_ID keeps this to at most
        // one.
        BookRecord record = ReaderStore.daoSession.getBookRecordDao().queryBuilder()
                .where(BookRecordDao.Properties.BookId.eq(book.bookId))
                .unique();
        if (record == null) {
            record = new BookRecord();
            // Not inserted here; the record reaches the table only through saveBookRecord or
            // updateBook.
            record.bookId = book.bookId;
        }
        return record;
    }

    public static boolean isInShelf(String bookId) {
        BookRecord record = ReaderStore.daoSession.getBookRecordDao().queryBuilder()
                .where(BookRecordDao.Properties.BookId.eq(bookId))
                .unique();
        // Any nonzero isInShelf counts as on the shelf; a missing record counts as off.
        return record != null && record.isInShelf != 0;
    }

    /** Saves the record; the book is stored only when no BOOK row has its id yet. */
    public static void saveBookRecord(Book book, BookRecord bookRecord) {
        // One transaction, so the book and the record are written together. A checked exception
        // from the task comes back unchecked.
        ReaderStore.daoSession.callInTxNoException(new InsertBookIfAbsentTask(book, bookRecord));
    }

    /** Saves both the book (overwriting its stored row) and the record. */
    public static void updateBook(Book book, BookRecord bookRecord) {
        ReaderStore.daoSession.callInTxNoException(new InsertBookRecordTask(book, bookRecord));
    }

    /** Shows (true) or hides (false) the status bar of the activity's window. */
    public static void setBarVisible(Activity activity, boolean visible) {
        if (visible) {
            // FLAG_FULLSCREEN hides the status bar, and clearing it shows the bar again.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** The member as a string, or null when it is absent or JSON null. */
    public static String getString(JsonObject jsonObject, String key) {
        JsonElement element = jsonObject.get(key);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        // getAsString also turns numbers and booleans into text; an object member throws.
        return element.getAsString();
    }

    /** The member as an Integer, or null when it is absent or JSON null. */
    public static Integer getInt(JsonObject jsonObject, String key) {
        JsonElement element = jsonObject.get(key);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        // A numeric string is parsed too, while a decimal is truncated, e.g. 2.7 gives 2. Text
        // that is not a number throws NumberFormatException.
        return element.getAsInt();
    }
}
