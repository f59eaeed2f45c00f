/*
 * Writes the book and its reading record, each replacing any row with the same key, without
 * checking what is already stored.
 */
package app.store.db;

import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.db.entity.BookRecord;

import java.util.concurrent.Callable;

public final class InsertBookRecordTask implements Callable<Long> {
    public final Book book;
    public final BookRecord bookRecord;

    public InsertBookRecordTask(Book book, BookRecord bookRecord) {
        this.book = book;
        this.bookRecord = bookRecord;
    }

    @Override
    public Long call() {
        ReaderStore.daoSession.getBookDao().insertOrReplace(book);
        ReaderStore.daoSession.getBookRecordDao().insertOrReplace(bookRecord);

        // Returns 1 whatever was written, not a row id.
        return 1L;
    }
}
