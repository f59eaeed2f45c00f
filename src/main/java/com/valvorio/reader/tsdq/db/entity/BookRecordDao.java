/*
 * Maps BookRecord objects to rows of the BOOK_RECORD table for greenDAO. The static methods create
 * and drop the table. On writes, AbstractDao calls a bindValues overload to fill statement slots 1
 * to 7. On reads it calls readEntity with a cursor offset. Properties, the CREATE column list,
 * bind slots and cursor offsets must all follow one column order. After an insert,
 * updateKeyAfterInsert copies the new row id into nonSenseId, which getKey and hasKey then report.
 */
package com.valvorio.reader.tsdq.db.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "BOOK_RECORD".
*/
public class BookRecordDao extends AbstractDao<BookRecord, Long> {

    public static final String TABLENAME = "BOOK_RECORD";

    /**
     * Properties of entity BookRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, field name, primary-key flag and column
         * name; ordinal N is cursor column offset+N and bind slot N+1, so BookId (1) binds to slot
         * 2.
         */
        public final static Property NonSenseId = new Property(0, Long.class, "nonSenseId", true, "_id");
        public final static Property BookId = new Property(1, String.class, "bookId", false, "BOOK_ID");
        public final static Property IsInShelf = new Property(2, int.class, "isInShelf", false, "IS_IN_SHELF");
        public final static Property LastReadTime = new Property(3, Long.class, "lastReadTime", false, "LAST_READ_TIME");
        public final static Property RecordChapter = new Property(4, int.class, "recordChapter", false, "RECORD_CHAPTER");
        public final static Property RecordOffset = new Property(5, int.class, "recordOffset", false, "RECORD_OFFSET");
        public final static Property JsonExtra = new Property(6, String.class, "jsonExtra", false, "JSON_EXTRA");
    }


    public BookRecordDao(DaoConfig config) {
        super(config);
    }
    
    public BookRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // BOOK_ID is UNIQUE, so a plain insert of a second record with the same non-null bookId
        // fails, while several NULL bookIds can coexist; the int-backed columns are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: nonSenseId
                "\"BOOK_ID\" TEXT UNIQUE ," + // 1: bookId
                "\"IS_IN_SHELF\" INTEGER NOT NULL ," + // 2: isInShelf
                "\"LAST_READ_TIME\" INTEGER," + // 3: lastReadTime
                "\"RECORD_CHAPTER\" INTEGER NOT NULL ," + // 4: recordChapter
                "\"RECORD_OFFSET\" INTEGER NOT NULL ," + // 5: recordOffset
                "\"JSON_EXTRA\" TEXT);"); // 6: jsonExtra
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, BookRecord entity) {
        // Statements are reused, and a null field skips its bind call, so without clearing first
        // that slot would keep the previous entity's value instead of NULL.
        stmt.clearBindings();
 
        // A null id leaves slot 1 NULL, so SQLite assigns the next row id on insert.
        Long nonSenseId = entity.getNonSenseId();
        if (nonSenseId != null) {
            stmt.bindLong(1, nonSenseId);
        }
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(2, bookId);
        }
        // Primitive ints are always bound, so these NOT NULL columns never receive NULL.
        stmt.bindLong(3, entity.getIsInShelf());
 
        Long lastReadTime = entity.getLastReadTime();
        if (lastReadTime != null) {
            stmt.bindLong(4, lastReadTime);
        }
        stmt.bindLong(5, entity.getRecordChapter());
        stmt.bindLong(6, entity.getRecordOffset());
 
        String jsonExtra = entity.getJsonExtra();
        if (jsonExtra != null) {
            stmt.bindString(7, jsonExtra);
        }
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, BookRecord entity) {
        // Same slots as the SQLiteStatement overload; both must change together when columns
        // change.
        stmt.clearBindings();
 
        Long nonSenseId = entity.getNonSenseId();
        if (nonSenseId != null) {
            stmt.bindLong(1, nonSenseId);
        }
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(2, bookId);
        }
        stmt.bindLong(3, entity.getIsInShelf());
 
        Long lastReadTime = entity.getLastReadTime();
        if (lastReadTime != null) {
            stmt.bindLong(4, lastReadTime);
        }
        stmt.bindLong(5, entity.getRecordChapter());
        stmt.bindLong(6, entity.getRecordOffset());
 
        String jsonExtra = entity.getJsonExtra();
        if (jsonExtra != null) {
            stmt.bindString(7, jsonExtra);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first selected column; offset allows reading rows whose entity columns do
        // not start at index 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public BookRecord readEntity(Cursor cursor, int offset) {
        BookRecord entity = new BookRecord();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, BookRecord entity, int offset) {
        // Nullable columns are checked with isNull first so a NULL stays null in the Long and
        // String fields; int columns are NOT NULL and read directly.
        entity.setNonSenseId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBookId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsInShelf(cursor.getInt(offset + 2));
        entity.setLastReadTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setRecordChapter(cursor.getInt(offset + 4));
        entity.setRecordOffset(cursor.getInt(offset + 5));
        entity.setJsonExtra(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    @Override
    public final Long updateKeyAfterInsert(BookRecord entity, long rowId) {
        // Storing the assigned row id lets later updates or deletes of this object target its row.
        entity.setNonSenseId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(BookRecord entity) {
        if(entity != null) {
            return entity.getNonSenseId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BookRecord entity) {
        // Unlike getKey, this dereferences entity directly, so the argument must be non-null.
        return entity.getNonSenseId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
    
}
