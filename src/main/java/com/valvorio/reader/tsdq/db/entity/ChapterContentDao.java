/*
 * Maps ChapterContent objects to the CHAPTER_CONTENT table for greenDAO, in the same way the
 * book-record mapping does. Static methods create the table with its index and drop it. On writes,
 * bindValues fills slots 1 to 4. On reads, readEntity fills fields from a cursor offset, and
 * updateKeyAfterInsert stores the new row id. Properties ordinals, the CREATE column list, bind
 * slots and cursor offsets share one column order.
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
 * DAO for table "CHAPTER_CONTENT".
*/
public class ChapterContentDao extends AbstractDao<ChapterContent, Long> {

    public static final String TABLENAME = "CHAPTER_CONTENT";

    /**
     * Properties of entity ChapterContent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * CHAPTER_ORDER has ordinal 2, so it is cursor column offset+2 and bind slot 3; any
         * reorder must change all of these together.
         */
        public final static Property NonSenseId = new Property(0, Long.class, "nonSenseId", true, "_id");
        public final static Property BookId = new Property(1, String.class, "bookId", false, "BOOK_ID");
        public final static Property ChapterOrder = new Property(2, int.class, "chapterOrder", false, "CHAPTER_ORDER");
        public final static Property BodyText = new Property(3, String.class, "bodyText", false, "BODY_TEXT");
    }


    public ChapterContentDao(DaoConfig config) {
        super(config);
    }
    
    public ChapterContentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is reused for the index, so a repeat call with ifNotExists true skips
        // both the table and the index.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHAPTER_CONTENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: nonSenseId
                "\"BOOK_ID\" TEXT," + // 1: bookId
                "\"CHAPTER_ORDER\" INTEGER NOT NULL ," + // 2: chapterOrder
                "\"BODY_TEXT\" TEXT);"); // 3: bodyText
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_CHAPTER_CONTENT_BOOK_ID_CHAPTER_ORDER ON \"CHAPTER_CONTENT\"" +
                " (\"BOOK_ID\" ASC,\"CHAPTER_ORDER\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAPTER_CONTENT\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, ChapterContent entity) {
        // bookId or bodyText may be null and skip binding, so a stale value from an earlier entity
        // would otherwise be written.
        stmt.clearBindings();
 
        Long nonSenseId = entity.getNonSenseId();
        if (nonSenseId != null) {
            stmt.bindLong(1, nonSenseId);
        }
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(2, bookId);
        }
        // chapterOrder is a primitive and always bound; an unset field is stored as chapter 0.
        stmt.bindLong(3, entity.getChapterOrder());
 
        String bodyText = entity.getBodyText();
        if (bodyText != null) {
            stmt.bindString(4, bodyText);
        }
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, ChapterContent entity) {
        // Mirrors the SQLiteStatement overload slot for slot.
        stmt.clearBindings();
 
        Long nonSenseId = entity.getNonSenseId();
        if (nonSenseId != null) {
            stmt.bindLong(1, nonSenseId);
        }
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(2, bookId);
        }
        stmt.bindLong(3, entity.getChapterOrder());
 
        String bodyText = entity.getBodyText();
        if (bodyText != null) {
            stmt.bindString(4, bodyText);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ChapterContent readEntity(Cursor cursor, int offset) {
        ChapterContent entity = new ChapterContent();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ChapterContent entity, int offset) {
        // A NULL BODY_TEXT becomes a null bodyText, not an empty string.
        entity.setNonSenseId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBookId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setChapterOrder(cursor.getInt(offset + 2));
        entity.setBodyText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    public final Long updateKeyAfterInsert(ChapterContent entity, long rowId) {
        // With its row id set, a later update of the same object targets that row.
        entity.setNonSenseId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ChapterContent entity) {
        if(entity != null) {
            return entity.getNonSenseId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChapterContent entity) {
        // Returns false for an entity with no id yet, so greenDAO's save inserts it rather than
        // updating.
        return entity.getNonSenseId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
    
}
