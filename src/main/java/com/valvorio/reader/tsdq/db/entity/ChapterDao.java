/*
 * Maps Chapter objects to rows of the CHAPTER SQLite table for greenDAO. createTable and dropTable
 * manage the schema, bindValues writes an entity into statement parameters 1 to 10, and readEntity
 * reads it back from cursor columns offset+0 to offset+9. All of these must keep the same column
 * order, and the Properties ordinals mirror it. The _id column is the key: inserting with a null
 * id lets SQLite assign one, and updateKeyAfterInsert copies it back into the entity. The unique
 * bookChapter index allows a given bookId to hold each chapterOrder at most once.
 */
package com.valvorio.reader.tsdq.db.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ChapterDao extends AbstractDao<Chapter, Long> {

    public static final String TABLENAME = "CHAPTER";

    public ChapterDao(DaoConfig config) {
        super(config);
    }

    public ChapterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the table and its unique index.
     * @param db the database
     * @param exists whether to add IF NOT EXISTS
     */
    public static void createTable(Database db, boolean exists) {
        // With the flag true, IF NOT EXISTS goes on both the table and the index, so a second call
        // on an existing schema does nothing; with false, a second call fails because the table
        // already exists.
        String sql = "CREATE TABLE " + (exists ? "IF NOT EXISTS " : "") +
                "\"CHAPTER\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +  // 0: nonSenseId
                "\"BOOK_ID\" TEXT NOT NULL ," +  // 1: bookId
                "\"CHAPTER_ORDER\" INTEGER NOT NULL ," +  // 2: chapterOrder
                "\"SOURCE_ID\" TEXT NOT NULL ," +  // 3: sourceId
                "\"TITLE\" TEXT," +  // 4: title
                "\"SUB_TITLE\" TEXT," +  // 5: subTitle
                "\"VIP\" INTEGER," +  // 6: vip
                "\"PRICE\" INTEGER," +  // 7: price
                "\"GMT_CREATE_TIME\" INTEGER," +  // 8: gmtCreateTime
                "\"GMT_UPDATE_TIME\" INTEGER);";  // 9: gmtUpdateTime
        db.execSQL(sql);
        // Because the index is unique, inserting a second row with bookId "b1" and chapterOrder 3
        // when such a row already exists fails with a constraint error.
        db.execSQL("CREATE UNIQUE INDEX "
                + (exists ? "IF NOT EXISTS " : "")
                + "bookChapter ON \"CHAPTER\""
                + " (\"BOOK_ID\" ASC,\"CHAPTER_ORDER\" ASC);");

    }

    /**
     * drop table
     * @param db the database
     * @param ifExists whether to add IF EXISTS
     */
    public static void dropTable(Database db, boolean ifExists) {
        // In SQLite, dropping the table also drops the bookChapter index, so no separate index
        // drop is needed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAPTER\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, Chapter entity) {
        // Statements are reused across entities, so bindings are cleared first; otherwise a null
        // field would silently keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        Long nonSenseId = entity.getNonSenseId();
        // A null id leaves parameter 1 unbound (NULL), so SQLite's AUTOINCREMENT picks the next
        // id.
        if (nonSenseId != null) {
            stmt.bindLong(1, nonSenseId);
        }
        // bookId, chapterOrder and sourceId are bound without a null check, matching their NOT
        // NULL columns, so callers must set bookId and sourceId before writing.
        stmt.bindString(2, entity.getBookId());
        stmt.bindLong(3, entity.getChapterOrder());
        stmt.bindString(4, entity.getSourceId());
 
        // Each optional column is skipped when its field is null, and after clearBindings it is
        // stored as NULL.
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        String subTitle = entity.getSubTitle();
        if (subTitle != null) {
            stmt.bindString(6, subTitle);
        }
 
        Integer vip = entity.getVip();
        if (vip != null) {
            stmt.bindLong(7, vip);
        }
 
        Integer price = entity.getPrice();
        if (price != null) {
            stmt.bindLong(8, price);
        }
 
        Long gmtCreateTime = entity.getGmtCreateTime();
        if (gmtCreateTime != null) {
            stmt.bindLong(9, gmtCreateTime);
        }
 
        Long gmtUpdateTime = entity.getGmtUpdateTime();
        if (gmtUpdateTime != null) {
            stmt.bindLong(10, gmtUpdateTime);
        }
    }

    /**
     * Same binding as the SQLiteStatement overload, but through greenDAO's DatabaseStatement
     * wrapper; the parameter indexes in the two overloads must stay identical.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, Chapter entity) {
        stmt.clearBindings();

        Long nonSenseId = entity.getNonSenseId();
        if (nonSenseId != null) {
            stmt.bindLong(1, nonSenseId);
        }
        stmt.bindString(2, entity.getBookId());
        stmt.bindLong(3, entity.getChapterOrder());
        stmt.bindString(4, entity.getSourceId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        String subTitle = entity.getSubTitle();
        if (subTitle != null) {
            stmt.bindString(6, subTitle);
        }
 
        Integer vip = entity.getVip();
        if (vip != null) {
            stmt.bindLong(7, vip);
        }
 
        Integer price = entity.getPrice();
        if (price != null) {
            stmt.bindLong(8, price);
        }
 
        Long gmtCreateTime = entity.getGmtCreateTime();
        if (gmtCreateTime != null) {
            stmt.bindLong(9, gmtCreateTime);
        }
 
        Long gmtUpdateTime = entity.getGmtUpdateTime();
        if (gmtUpdateTime != null) {
            stmt.bindLong(10, gmtUpdateTime);
        }
    }

    @Override
    public Long getKey(Chapter entity) {
        if(entity != null) {
            return entity.getNonSenseId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Chapter entity) {
        // Unlike getKey, this reads the id directly, so the entity must not be null.
        return entity.getNonSenseId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows by their _id key.
        return true;
    }
    
    @Override
    public Chapter readEntity(Cursor cursor, int offset) {
        Chapter entity = new Chapter();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Chapter entity, int offset) {
        // The offset lets a cursor hold other columns before the chapter's, as in joined queries;
        // column offset+i must be Properties ordinal i.
        entity.setNonSenseId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // The three NOT NULL columns are read without a null check.
        entity.setBookId(cursor.getString(offset + 1));
        entity.setChapterOrder(cursor.getInt(offset + 2));
        entity.setSourceId(cursor.getString(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSubTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setVip(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setPrice(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setGmtCreateTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setGmtUpdateTime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
     }
    
    @Override
    public final Long updateKeyAfterInsert(Chapter entity, long rowId) {
        // Since _id is INTEGER PRIMARY KEY, the SQLite rowId is the id itself; for example,
        // inserting with a null id into row 42 sets nonSenseId to 42.
        entity.setNonSenseId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only column 0, the key, without building an entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Query descriptors for each column; ordinal i is both the cursor column offset+i and bind
     * parameter i+1, so Title with ordinal 4 is read at offset+4 and bound at index 5.
     */
    public static class Properties {
        /**
         * 序号是属性的唯一标识
         * Java属性和数据库列 应该对应的上
         */
        public static final Property NonSenseId = new Property(0, Long.class, "nonSenseId", true, "_id");
        public static final Property BookId = new Property(1, String.class, "bookId", false, "BOOK_ID");
        public static final Property ChapterOrder = new Property(2, int.class, "chapterOrder", false, "CHAPTER_ORDER");
        public static final Property SourceId = new Property(3, String.class, "sourceId", false, "SOURCE_ID");
        public static final Property Title = new Property(4, String.class, "title", false, "TITLE");
        public static final Property SubTitle = new Property(5, String.class, "subTitle", false, "SUB_TITLE");
        public static final Property Vip = new Property(6, Integer.class, "vip", false, "VIP");
        public static final Property Price = new Property(7, Integer.class, "price", false, "PRICE");
        public static final Property GmtCreateTime = new Property(8, Long.class, "gmtCreateTime", false, "GMT_CREATE_TIME");
        public static final Property GmtUpdateTime = new Property(9, Long.class, "gmtUpdateTime", false, "GMT_UPDATE_TIME");
    }


}
