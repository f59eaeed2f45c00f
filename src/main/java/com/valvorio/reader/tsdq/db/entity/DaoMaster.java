/*
 * Registers the five DAO classes against one database at schema version 2 and builds DaoSessions
 * from their configs. createAllTables and dropAllTables run each DAO's table statements in a fixed
 * order. OpenHelper creates every table when the database is first made. DevOpenHelper handles any
 * version change by dropping all tables and recreating them, so stored rows are lost.
 * newDevSession chains that helper, a writable database and a new master into a session with
 * session-wide identity scope.
 */
package com.valvorio.reader.tsdq.db.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 2): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this makes an existing database run onUpgrade on next open; with DevOpenHelper that
     * erases all stored data.
     */
    public static final int SCHEMA_VERSION = 2;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        BookCategoryDao.createTable(db, ifNotExists);
        BookRecordDao.createTable(db, ifNotExists);
        BookDao.createTable(db, ifNotExists);
        ChapterContentDao.createTable(db, ifNotExists);
        ChapterDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        BookCategoryDao.dropTable(db, ifExists);
        BookRecordDao.dropTable(db, ifExists);
        BookDao.dropTable(db, ifExists);
        ChapterContentDao.dropTable(db, ifExists);
        ChapterDao.dropTable(db, ifExists);
    }

    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true so that a table missing from the older schema does not make the
            // drop fail.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Plain CREATE TABLE (no IF NOT EXISTS) works here because this runs on a new database
            // or right after DevOpenHelper has dropped every table.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static DaoSession newDevSession(Context context, String name) {
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the Android SQLiteDatabase in greenDAO's StandardDatabase so both constructors
        // share one path.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration builds each DAO's DaoConfig into daoConfigMap, which DaoSession reads by
        // class; a DAO not registered here cannot be built by a session.
        registerDaoClass(BookCategoryDao.class);
        registerDaoClass(BookRecordDao.class);
        registerDaoClass(BookDao.class);
        registerDaoClass(ChapterContentDao.class);
        registerDaoClass(ChapterDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope caches loaded entities by key, so repeated loads in one session return the
        // same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Lets callers pick another scope, such as IdentityScopeType.None to turn off entity
        // caching.
        return new DaoSession(db, type, daoConfigMap);
    }

}
