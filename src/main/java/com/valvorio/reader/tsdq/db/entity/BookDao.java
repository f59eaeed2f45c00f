/*
 * Maps Book objects to rows of the BOOK table for greenDAO, in the same shape as the category
 * table but with 24 columns. createTable sets the column order, and Properties names each field
 * with its ordinal. Both bindValues methods write an entity as statement parameters at ordinal
 * plus one, and readEntity fills an entity from a cursor row starting at offset. The row key is
 * the local _id held in nonSenseId, which updateKeyAfterInsert sets back after an insert; the
 * book's own identity is the string bookId. Any column change has to be made in createTable,
 * Properties, both bindValues and readEntity together, or values land in neighbouring columns.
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
 * DAO for table "BOOK" (entity Book).
 * BOOK_ID is UNIQUE (as BOOK_RECORD.BOOK_ID), so insertOrReplace of a Book without nonSenseId replaces
 * the row of that bookId, and queries on BookId with unique() find at most one row.
 * SOURCE_TYPE/SOURCE_NAME may be NULL (Book.fromId leaves sourceName unset); they are read into the
 * fields directly because the Lombok setters of these @NonNull fields reject null.
 */
public class BookDao extends AbstractDao<Book, Long> {

    /**
     * Must match the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "BOOK";

    /**
     * Properties of entity Book; each ordinal is the column position.
     */
    public static class Properties {
        /**
         * The only primary-key property; _id is a local rowid, separate from bookId.
         */
        public final static Property NonSenseId = new Property(0, Long.class, "nonSenseId", true, "_id");
        public final static Property BookId = new Property(1, String.class, "bookId", false, "BOOK_ID");
        /**
         * Holds a SourceType name(): REPO, FILE or NET.
         */
        public final static Property SourceType = new Property(2, String.class, "sourceType", false, "SOURCE_TYPE");
        public final static Property SourceName = new Property(3, String.class, "sourceName", false, "SOURCE_NAME");
        public final static Property SourceId = new Property(4, String.class, "sourceId", false, "SOURCE_ID");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property CategoryName = new Property(6, String.class, "categoryName", false, "CATEGORY_NAME");
        public final static Property TagListStr = new Property(7, String.class, "tagListStr", false, "TAG_LIST_STR");
        public final static Property Author = new Property(8, String.class, "author", false, "AUTHOR");
        /**
         * Holds a Gender name(), as in the category table.
         */
        public final static Property Gender = new Property(9, String.class, "gender", false, "GENDER");
        public final static Property Intro = new Property(10, String.class, "intro", false, "INTRO");
        public final static Property Cover = new Property(11, String.class, "cover", false, "COVER");
        /**
         * Holds a BookStatus name(), WRITE_OVER or UPDATING, not the label that is shown.
         */
        public final static Property SerialStatus = new Property(12, String.class, "serialStatus", false, "SERIAL_STATUS");
        public final static Property LatestTitle = new Property(13, String.class, "latestTitle", false, "LATEST_TITLE");
        public final static Property Copyright = new Property(14, String.class, "copyright", false, "COPYRIGHT");
        /**
         * The only primitive property of Book, matching its NOT NULL column. The two time columns
         * below are boxed Long and may be NULL.
         */
        public final static Property CopyDeadline = new Property(15, long.class, "copyDeadline", false, "COPY_DEADLINE");
        public final static Property WordSize = new Property(16, Integer.class, "wordSize", false, "WORD_SIZE");
        public final static Property Encoding = new Property(17, String.class, "encoding", false, "ENCODING");
        public final static Property ChapterCount = new Property(18, Integer.class, "chapterCount", false, "CHAPTER_COUNT");
        public final static Property Score = new Property(19, Integer.class, "score", false, "SCORE");
        public final static Property ReaderFollow = new Property(20, Integer.class, "readerFollow", false, "READER_FOLLOW");
        public final static Property ReaderCount = new Property(21, Integer.class, "readerCount", false, "READER_COUNT");
        public final static Property GmtCreateTime = new Property(22, Long.class, "gmtCreateTime", false, "GMT_CREATE_TIME");
        public final static Property GmtUpdateTime = new Property(23, Long.class, "gmtUpdateTime", false, "GMT_UPDATE_TIME");
    }

    public BookDao(DaoConfig config) {
        super(config);
    }

    public BookDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true, an existing table is left alone; with false, creating it again makes SQLite
        // report an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // BOOK_ID is UNIQUE: one row per book.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: nonSenseId
                "\"BOOK_ID\" TEXT UNIQUE ," + // 1: bookId
                "\"SOURCE_TYPE\" TEXT," + // 2: sourceType
                "\"SOURCE_NAME\" TEXT," + // 3: sourceName
                "\"SOURCE_ID\" TEXT," + // 4: sourceId
                "\"NAME\" TEXT," + // 5: name
                "\"CATEGORY_NAME\" TEXT," + // 6: categoryName
                "\"TAG_LIST_STR\" TEXT," + // 7: tagListStr
                "\"AUTHOR\" TEXT," + // 8: author
                "\"GENDER\" TEXT," + // 9: gender
                "\"INTRO\" TEXT," + // 10: intro
                "\"COVER\" TEXT," + // 11: cover
                "\"SERIAL_STATUS\" TEXT," + // 12: serialStatus
                "\"LATEST_TITLE\" TEXT," + // 13: latestTitle
                "\"COPYRIGHT\" TEXT," + // 14: copyright
                "\"COPY_DEADLINE\" INTEGER NOT NULL ," + // 15: copyDeadline
                "\"WORD_SIZE\" INTEGER," + // 16: wordSize
                "\"ENCODING\" TEXT," + // 17: encoding
                "\"CHAPTER_COUNT\" INTEGER," + // 18: chapterCount
                "\"SCORE\" INTEGER," + // 19: score
                "\"READER_FOLLOW\" INTEGER," + // 20: readerFollow
                "\"READER_COUNT\" INTEGER," + // 21: readerCount
                "\"GMT_CREATE_TIME\" INTEGER," + // 22: gmtCreateTime
                "\"GMT_UPDATE_TIME\" INTEGER);"); // 23: gmtUpdateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, Book entity) {
        // The statement can be reused, and null fields below are skipped rather than bound.
        // Clearing first makes every skipped parameter NULL instead of carrying over the previous
        // book's value.
        stmt.clearBindings();

        // Indexes are the ordinal plus one: bookId (ordinal 1) is parameter 2, and gmtUpdateTime
        // (ordinal 23) is parameter 24.
        Long nonSenseId = entity.getNonSenseId();
        // Left unbound when null, so _id is NULL and SQLite assigns a fresh rowid for a new book.
        if (nonSenseId != null) {
            stmt.bindLong(1, nonSenseId);
        }

        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(2, bookId);
        }

        String sourceType = entity.getSourceType();
        // A null source type or name is stored as NULL, not as an empty string; readEntity reads
        // it back into the field without the setter.
        if (sourceType != null) {
            stmt.bindString(3, sourceType);
        }

        String sourceName = entity.getSourceName();
        if (sourceName != null) {
            stmt.bindString(4, sourceName);
        }

        String sourceId = entity.getSourceId();
        if (sourceId != null) {
            stmt.bindString(5, sourceId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }

        String categoryName = entity.getCategoryName();
        if (categoryName != null) {
            stmt.bindString(7, categoryName);
        }

        String tagListStr = entity.getTagListStr();
        if (tagListStr != null) {
            stmt.bindString(8, tagListStr);
        }

        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(9, author);
        }

        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(10, gender);
        }

        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(11, intro);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(12, cover);
        }

        String serialStatus = entity.getSerialStatus();
        if (serialStatus != null) {
            stmt.bindString(13, serialStatus);
        }

        String latestTitle = entity.getLatestTitle();
        if (latestTitle != null) {
            stmt.bindString(14, latestTitle);
        }

        String copyright = entity.getCopyright();
        if (copyright != null) {
            stmt.bindString(15, copyright);
        }
        stmt.bindLong(16, entity.getCopyDeadline());

        Integer wordSize = entity.getWordSize();
        if (wordSize != null) {
            // Integer values are bound with bindLong, which widens them; SQLite statements have no
            // int-sized bind.
            stmt.bindLong(17, wordSize);
        }

        String encoding = entity.getEncoding();
        if (encoding != null) {
            stmt.bindString(18, encoding);
        }

        Integer chapterCount = entity.getChapterCount();
        if (chapterCount != null) {
            stmt.bindLong(19, chapterCount);
        }

        Integer score = entity.getScore();
        if (score != null) {
            stmt.bindLong(20, score);
        }

        Integer readerFollow = entity.getReaderFollow();
        if (readerFollow != null) {
            stmt.bindLong(21, readerFollow);
        }

        Integer readerCount = entity.getReaderCount();
        if (readerCount != null) {
            stmt.bindLong(22, readerCount);
        }

        Long gmtCreateTime = entity.getGmtCreateTime();
        if (gmtCreateTime != null) {
            stmt.bindLong(23, gmtCreateTime);
        }

        Long gmtUpdateTime = entity.getGmtUpdateTime();
        if (gmtUpdateTime != null) {
            // 24 is the highest index, one for each of the 24 columns in createTable, including
            // _id.
            stmt.bindLong(24, gmtUpdateTime);
        }
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, Book entity) {
        // Mirrors the SQLiteStatement version through greenDAO's wrapper; both must keep the same
        // indexes and null rules.
        stmt.clearBindings();

        Long nonSenseId = entity.getNonSenseId();
        if (nonSenseId != null) {
            stmt.bindLong(1, nonSenseId);
        }

        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(2, bookId);
        }

        String sourceType = entity.getSourceType();
        if (sourceType != null) {
            stmt.bindString(3, sourceType);
        }

        String sourceName = entity.getSourceName();
        if (sourceName != null) {
            stmt.bindString(4, sourceName);
        }

        String sourceId = entity.getSourceId();
        if (sourceId != null) {
            stmt.bindString(5, sourceId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }

        String categoryName = entity.getCategoryName();
        if (categoryName != null) {
            stmt.bindString(7, categoryName);
        }

        String tagListStr = entity.getTagListStr();
        if (tagListStr != null) {
            stmt.bindString(8, tagListStr);
        }

        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(9, author);
        }

        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(10, gender);
        }

        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(11, intro);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(12, cover);
        }

        String serialStatus = entity.getSerialStatus();
        if (serialStatus != null) {
            stmt.bindString(13, serialStatus);
        }

        String latestTitle = entity.getLatestTitle();
        if (latestTitle != null) {
            stmt.bindString(14, latestTitle);
        }

        String copyright = entity.getCopyright();
        if (copyright != null) {
            stmt.bindString(15, copyright);
        }
        stmt.bindLong(16, entity.getCopyDeadline());

        Integer wordSize = entity.getWordSize();
        if (wordSize != null) {
            stmt.bindLong(17, wordSize);
        }

        String encoding = entity.getEncoding();
        if (encoding != null) {
            stmt.bindString(18, encoding);
        }

        Integer chapterCount = entity.getChapterCount();
        if (chapterCount != null) {
            stmt.bindLong(19, chapterCount);
        }

        Integer score = entity.getScore();
        if (score != null) {
            stmt.bindLong(20, score);
        }

        Integer readerFollow = entity.getReaderFollow();
        if (readerFollow != null) {
            stmt.bindLong(21, readerFollow);
        }

        Integer readerCount = entity.getReaderCount();
        if (readerCount != null) {
            stmt.bindLong(22, readerCount);
        }

        Long gmtCreateTime = entity.getGmtCreateTime();
        if (gmtCreateTime != null) {
            stmt.bindLong(23, gmtCreateTime);
        }

        Long gmtUpdateTime = entity.getGmtUpdateTime();
        if (gmtUpdateTime != null) {
            stmt.bindLong(24, gmtUpdateTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block; offset is where the block begins in
        // the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Book readEntity(Cursor cursor, int offset) {
        // Fills the new object through the three-argument overload, so a fresh read and a refresh
        // share one column mapping.
        Book entity = new Book();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Book entity, int offset) {
        // Nullable columns are checked with isNull first so NULL stays null in the entity;
        // Cursor's getLong, getInt and getString are not relied on for that.
        entity.setNonSenseId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBookId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.sourceType = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.sourceName = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.setSourceId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCategoryName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTagListStr(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAuthor(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setGender(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setIntro(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCover(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSerialStatus(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setLatestTitle(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCopyright(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        // No isNull test, because the column is NOT NULL. At offset 0 this reads column 15, the
        // same position bindValues wrote as parameter 16.
        entity.setCopyDeadline(cursor.getLong(offset + 15));
        // Integer columns written with bindLong are read back with getInt.
        entity.setWordSize(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setEncoding(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setChapterCount(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setScore(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setReaderFollow(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setReaderCount(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setGmtCreateTime(cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22));
        // The last column of the block. An entity read at offset k spans columns k to k+23, for
        // example 0 to 23 when offset is 0.
        entity.setGmtUpdateTime(cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23));
    }

    @Override
    public final Long updateKeyAfterInsert(Book entity, long rowId) {
        // The rowid SQLite gave the inserted row becomes nonSenseId, so later updates or deletes
        // of this object reach this row.
        entity.setNonSenseId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Book entity) {
        if (entity != null) {
            return entity.getNonSenseId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Book entity) {
        // Needs a non-null entity, unlike getKey. A Book with no nonSenseId counts as unsaved, so
        // greenDAO's save() inserts it. A plain insert of such a book, when its bookId is already
        // stored, is rejected by the UNIQUE constraint.
        return entity.getNonSenseId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Lets the three-argument readEntity refill an existing Book in place, as greenDAO's
        // refresh does.
        return true;
    }
}
