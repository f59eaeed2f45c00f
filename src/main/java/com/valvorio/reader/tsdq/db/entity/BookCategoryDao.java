/*
 * Maps BookCategory objects to rows of the BOOK_CATEGORY table for greenDAO. createTable fixes the
 * order of the ten columns, and Properties gives each field its ordinal in that order. The two
 * bindValues methods write an entity into statement parameters at ordinal plus one, and readEntity
 * fills an entity from a cursor row starting at offset. The row key is the local autoincrement
 * _id, held in nonSenseId and set on the entity after each insert, not the server's category id.
 * Because these places share one column order, adding or moving a column means changing
 * createTable, Properties, both bindValues and readEntity together.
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
 * DAO for table "BOOK_CATEGORY" (entity BookCategory).
 * ID is the server's category id and UNIQUE, so a refresh from the server replaces the rows.
 */
public class BookCategoryDao extends AbstractDao<BookCategory, Long> {

    /**
     * Must match the quoted table name written into createTable and dropTable.
     */
    public static final String TABLENAME = "BOOK_CATEGORY";

    /**
     * Properties of entity BookCategory; each ordinal is the column position.
     */
    public static class Properties {
        /**
         * The only property flagged as primary key; _id is a local rowid in this database and has
         * nothing to do with the server id in ID.
         */
        public final static Property NonSenseId = new Property(0, Long.class, "nonSenseId", true, "_id");
        public final static Property Id = new Property(1, Long.class, "id", false, "ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        /**
         * Holds a Gender name(), not its tab title.
         */
        public final static Property Gender = new Property(3, String.class, "gender", false, "GENDER");
        public final static Property Alias = new Property(4, String.class, "alias", false, "ALIAS");
        public final static Property Description = new Property(5, String.class, "description", false, "DESCRIPTION");
        public final static Property Cover = new Property(6, String.class, "cover", false, "COVER");
        public final static Property BookNumber = new Property(7, Integer.class, "bookNumber", false, "BOOK_NUMBER");
        public final static Property Score = new Property(8, Integer.class, "score", false, "SCORE");
        /**
         * The only primitive type among these properties, matching the NOT NULL column, so this
         * value is never bound or read as null.
         */
        public final static Property GmtUpdateTime = new Property(9, long.class, "gmtUpdateTime", false, "GMT_UPDATE_TIME");
    }

    public BookCategoryDao(DaoConfig config) {
        super(config);
    }

    public BookCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true, the call does nothing when the table already exists; with false, creating an
        // existing table makes SQLite report an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID (server category id) is UNIQUE: one row per category.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_CATEGORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: nonSenseId
                "\"ID\" INTEGER UNIQUE ," + // 1: id
                "\"NAME\" TEXT," + // 2: name
                "\"GENDER\" TEXT," + // 3: gender
                "\"ALIAS\" TEXT," + // 4: alias
                "\"DESCRIPTION\" TEXT," + // 5: description
                "\"COVER\" TEXT," + // 6: cover
                "\"BOOK_NUMBER\" INTEGER," + // 7: bookNumber
                "\"SCORE\" INTEGER," + // 8: score
                "\"GMT_UPDATE_TIME\" INTEGER NOT NULL );"); // 9: gmtUpdateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_CATEGORY\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, BookCategory entity) {
        // The statement can be reused, and null fields are skipped below; clearing first makes a
        // skipped parameter NULL instead of keeping the value bound for the previous entity.
        stmt.clearBindings();

        // Parameter indexes are 1-based, one above the ordinal: nonSenseId (ordinal 0) goes to
        // parameter 1, and score (ordinal 8) goes to parameter 9.
        Long nonSenseId = entity.getNonSenseId();
        // A null nonSenseId leaves _id NULL, so SQLite assigns the next rowid; new categories get
        // their key this way.
        if (nonSenseId != null) {
            stmt.bindLong(1, nonSenseId);
        }

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(4, gender);
        }

        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(5, alias);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(7, cover);
        }

        Integer bookNumber = entity.getBookNumber();
        if (bookNumber != null) {
            stmt.bindLong(8, bookNumber);
        }

        Integer score = entity.getScore();
        if (score != null) {
            stmt.bindLong(9, score);
        }
        // No null check, matching the primitive long property and the NOT NULL column.
        stmt.bindLong(10, entity.getGmtUpdateTime());
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, BookCategory entity) {
        // Same mapping through greenDAO's statement wrapper; it must stay identical to the
        // SQLiteStatement version in order and indexes.
        stmt.clearBindings();

        Long nonSenseId = entity.getNonSenseId();
        if (nonSenseId != null) {
            stmt.bindLong(1, nonSenseId);
        }

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(4, gender);
        }

        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(5, alias);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(7, cover);
        }

        Integer bookNumber = entity.getBookNumber();
        if (bookNumber != null) {
            stmt.bindLong(8, bookNumber);
        }

        Integer score = entity.getScore();
        if (score != null) {
            stmt.bindLong(9, score);
        }
        stmt.bindLong(10, entity.getGmtUpdateTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 of this entity's block is _id; offset is where the block starts in the cursor
        // row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BookCategory readEntity(Cursor cursor, int offset) {
        BookCategory entity = new BookCategory();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BookCategory entity, int offset) {
        // Each nullable column is tested with isNull first so a NULL becomes null in the entity,
        // since Cursor's getLong and getInt cannot return null.
        entity.setNonSenseId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGender(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAlias(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDescription(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCover(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBookNumber(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setScore(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        // No isNull test, because the column is NOT NULL and always holds a value.
        entity.setGmtUpdateTime(cursor.getLong(offset + 9));
    }

    @Override
    public final Long updateKeyAfterInsert(BookCategory entity, long rowId) {
        // The inserted rowid becomes the entity's key, so later updates or deletes of the same
        // object reach this row.
        entity.setNonSenseId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BookCategory entity) {
        if (entity != null) {
            return entity.getNonSenseId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BookCategory entity) {
        // Unlike getKey, this needs a non-null entity. An entity without nonSenseId counts as
        // unsaved, so greenDAO's save() inserts it instead of updating it.
        return entity.getNonSenseId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Lets the three-argument readEntity refill an existing object in place, as greenDAO's
        // refresh does.
        return true;
    }
}
