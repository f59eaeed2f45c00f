/*
 * Stores a reading record for a book, adding the book row only when no row with the same bookId
 * exists, so an existing book's stored fields are kept. It reads the shared session from
 * ReaderStore, so ReaderStore.init must run before call().
 */
package app.store.db;

import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.db.entity.BookDao;
import com.valvorio.reader.tsdq.db.entity.BookRecord;

import java.util.concurrent.Callable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

public final class InsertBookIfAbsentTask implements Callable<Long> {
    public final Book book;
    public final BookRecord bookRecord;

    public InsertBookIfAbsentTask(Book book, BookRecord bookRecord) {
        this.book = book;
        this.bookRecord = bookRecord;
    }

    @Override
    public Long call() {

        AbstractDao<Book, ?> bookDao = ReaderStore.daoSession.getBookDao();
        QueryBuilder<Book> queryBuilder = bookDao.queryBuilder();
        queryBuilder.where(BookDao.Properties.BookId.eq(book.getBookId()));

        // unique() gives null when no row matches, and only then is the passed book written.
        Book local = queryBuilder.unique();
        if (local == null) {
            bookDao.insertOrReplace(book);
        }
        // The result is the row id greenDAO returns for the written record.
        return ReaderStore.daoSession.getBookRecordDao().insertOrReplace(bookRecord);
    }
}
