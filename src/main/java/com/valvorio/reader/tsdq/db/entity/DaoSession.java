/*
 * Holds one DAO per entity type for a single session, each working on its own copy of the master's
 * config so that identity caches stay separate per session. The constructor clones each config and
 * initializes its identity scope with the requested type. It then builds the DAO on that config
 * and registers it under its entity class, so generic session calls reach the right DAO. clear()
 * empties the caches of all five configs without touching the database.
 */
package com.valvorio.reader.tsdq.db.entity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {
    
    public final DaoConfig bookCategoryDaoConfig;
    public final DaoConfig bookRecordDaoConfig;
    public final DaoConfig bookDaoConfig;
    public final DaoConfig chapterContentDaoConfig;
    public final DaoConfig chapterDaoConfig;

    public final BookCategoryDao bookCategoryDao;
    public final BookRecordDao bookRecordDao;
    public final BookDao bookDao;
    public final ChapterContentDao chapterContentDao;
    public final ChapterDao chapterDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);
        // Dao 表格变化 1
        bookCategoryDaoConfig = daoConfigMap.get(BookCategoryDao.class).clone();
        // The config is cloned because daoConfigMap belongs to the DaoMaster and is shared by
        // every session; initializing the scope on the shared copy would make sessions share
        // cached entities.
        bookCategoryDaoConfig.initIdentityScope(type);
        
        bookRecordDaoConfig = daoConfigMap.get(BookRecordDao.class).clone();
        bookRecordDaoConfig.initIdentityScope(type);
        
        bookDaoConfig = daoConfigMap.get(BookDao.class).clone();
        bookDaoConfig.initIdentityScope(type);
        
        chapterContentDaoConfig = daoConfigMap.get(ChapterContentDao.class).clone();
        chapterContentDaoConfig.initIdentityScope(type);
        
        chapterDaoConfig = daoConfigMap.get(ChapterDao.class).clone();
        chapterDaoConfig.initIdentityScope(type);

        // 2 Dao 表格变化
        bookCategoryDao = new BookCategoryDao(bookCategoryDaoConfig, this);
        // Each DAO is built only after its config's identity scope is set, since the DAO works
        // from that config.
        bookRecordDao = new BookRecordDao(bookRecordDaoConfig, this);
        bookDao = new BookDao(bookDaoConfig, this);
        chapterContentDao = new ChapterContentDao(chapterContentDaoConfig, this);
        chapterDao = new ChapterDao(chapterDaoConfig, this);

        // Maps each entity class to its DAO so that session-level calls taking an entity or class,
        // such as insert or load, find the right DAO.
        registerDao(BookCategory.class, bookCategoryDao);
        registerDao(BookRecord.class, bookRecordDao);
        registerDao(Book.class, bookDao);
        registerDao(ChapterContent.class, chapterContentDao);
        registerDao(Chapter.class, chapterDao);
    }
    
    public void clear() {
        // After this, later loads read fresh rows from the database; objects handed out earlier
        // remain usable but are no longer the cached instances.
        bookCategoryDaoConfig.clearIdentityScope();
        bookRecordDaoConfig.clearIdentityScope();
        bookDaoConfig.clearIdentityScope();
        chapterContentDaoConfig.clearIdentityScope();
        chapterDaoConfig.clearIdentityScope();
    }

    /**
     * The DAO fields are also public final, so these getters and the fields return the same single
     * instance for the session's lifetime.
     */
    public BookCategoryDao getBookCategoryDao() {
        return bookCategoryDao;
    }

    public BookRecordDao getBookRecordDao() {
        return bookRecordDao;
    }

    public BookDao getBookDao() {
        return bookDao;
    }

    public ChapterContentDao getChapterContentDao() {
        return chapterContentDao;
    }

    public ChapterDao getChapterDao() {
        return chapterDao;
    }

}
