/*
 * Saves a book with its chapters and their contents, and puts it on the shelf by writing a fresh
 * reading record with inShelf set to 1. The chapters map holds each chapter as a key and its
 * content as the value.
 */
package app.store.db;

import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.db.entity.BookRecord;
import com.valvorio.reader.tsdq.db.entity.Chapter;
import com.valvorio.reader.tsdq.db.entity.ChapterContent;

import java.util.HashMap;
import java.util.concurrent.Callable;

public final class SaveBookChaptersTask implements Callable<Integer> {
    public final Book book;
    public final HashMap<Chapter, ChapterContent> chapters;

    public SaveBookChaptersTask(Book book, HashMap<Chapter, ChapterContent> chapters) {
        this.book = book;
        this.chapters = chapters;
    }

    @Override
    public Integer call() {
        BookRecord record = new BookRecord();
        record.setBookId(book.getBookId());
        record.setIsInShelf(1);
        // Stored in seconds, not milliseconds: 5999 ms becomes 5.
        record.setLastReadTime(System.currentTimeMillis() / 1000);
        ReaderStore.daoSession.getBookDao().insertOrReplace(book);
        // Replaces any existing record for this key, so only the fields set above are stored.
        ReaderStore.daoSession.getBookRecordDao().insertOrReplace(record);
        // Each batch call runs in its own transaction, so the four writes here are not one atomic
        // unit.
        ReaderStore.daoSession.getChapterDao().insertOrReplaceInTx(chapters.keySet());
        ReaderStore.daoSession.getChapterContentDao().insertOrReplaceInTx(chapters.values());
        // Returns the number of chapter entries in the map.
        return chapters.size();
    }
}
