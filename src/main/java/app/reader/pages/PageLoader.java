/*
 * Loads a book's chapter list and chapter texts through BookRepository, lays each chapter out into
 * pages, and hands out the page before, at and after a reading position. Chapter text is kept in
 * contents, laid-out pages pass through pendingPages into loadedPages, and loadStates tracks each
 * chapter; all three maps are keyed by chapter order. loadChapter starts a load or reuses one,
 * cacheContent does the layout, marks the chapter LoadSuccess and notifies the listener, and
 * findPagesAround and getChapterPages read the result, filling gaps with loading or failure pages.
 * settings and textPaint must be assigned before any layout runs.
 */
package app.reader.pages;

import android.text.TextPaint;

import androidx.annotation.NonNull;

import com.valvorio.reader.tsdq.bo.BookPoint;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.db.entity.BookRecord;
import com.valvorio.reader.tsdq.db.entity.BookRecordDao;
import com.valvorio.reader.tsdq.db.entity.Chapter;
import com.valvorio.reader.tsdq.db.entity.ChapterContent;
import com.valvorio.reader.tsdq.db.entity.ChapterContentDao;
import com.umeng.analytics.MobclickAgent;

import app.core.util.BookRepository;
import app.reader.layout.PageLayout;
import app.store.BookShelfStore;
import app.store.db.ReaderStore;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class PageLoader {

    public final Book book;
    public final ChapterContentDao chapterContentDao;
    public final BookRecordDao bookRecordDao;
    public PageLayout settings;
    public final List<Chapter> chapters = new ArrayList<>();

    /**
     * An absent key reads as idle through getLoadState. applySettings clears this map, so finished
     * chapters count as unloaded again.
     */
    public final ConcurrentHashMap<Integer, LoadState> loadStates = new ConcurrentHashMap<>();
    /**
     * Holds raw chapter text. applySettings does not clear it, so a re-layout after a font change
     * can run from here without fetching again.
     */
    public final ConcurrentHashMap<Integer, ChapterContent> contents = new ConcurrentHashMap<>();

    /**
     * 已布局、等待转入 loadedPages 的章节页面
     */
    public final ConcurrentHashMap<Integer, List<ChapterSpan>> pendingPages = new ConcurrentHashMap<>();

    /**
     * 存放已布局的章节的实际页面
     */
    public final ConcurrentHashMap<Integer, List<ChapterSpan>> loadedPages = new ConcurrentHashMap<>();

    public TextPaint textPaint;
    public final PageLoaderListener listener;

    public enum LoadState {
        idle,
        Loading,
        LoadFail,
        LoadSuccess
    }

    public PageLoader(Book book, PageLoaderListener listener) {
        ReaderStore.daoSession.getBookDao();
        ReaderStore.daoSession.getChapterDao();
        this.chapterContentDao = ReaderStore.daoSession.getChapterContentDao();
        this.bookRecordDao = ReaderStore.daoSession.getBookRecordDao();
        this.book = book;
        this.listener = listener;
    }

    /**
     * 给定位置获取它前中后三页
     *
     * @param position 给定位置
     * @return 前中后三页的Span
     */
    public List<ChapterSpan> findPagesAround(BookPoint position) {
        // Joins the pages of the previous, target and next chapters so that the neighbours of the
        // found page can cross chapter boundaries. Example: the previous chapter has 3 pages (0-2)
        // and the match is the target's second page at index 4, so pages 3, 4 and 5 are returned.
        int targetChapter = position.getChapter();
        int lastInChapter = -1;
        List<ChapterSpan> chapterSpans = new ArrayList<>();

        List<ChapterSpan> beforeChapterSpans = getChapterPages(targetChapter - 1);
        chapterSpans.addAll(beforeChapterSpans);
        chapterSpans.addAll(getChapterPages(targetChapter));
        chapterSpans.addAll(getChapterPages(targetChapter + 1));

        int findIndex = -1;
        for (int i = 0; i < chapterSpans.size(); i++) {
            if (chapterSpans.get(i).matchesPoint(position)) {
                findIndex = i;
                break;
            }

            // Only spans before a match reach this check, so when nothing matches, lastInChapter
            // ends on the target chapter's last page and that page becomes current.
            if (chapterSpans.get(i).chapter == position.getChapter()) {
                lastInChapter = i;
            }
        }

        if (findIndex == -1) {
            findIndex = lastInChapter;
        }

        // Reached only when the target index is outside the chapter list, because getChapterPages
        // returns at least one span for any index inside it. A failure page is then placed between
        // the edge pages of the neighbouring chapters.
        if (findIndex == -1) {
            // 没找到对应的目标页
            Chapter ch = null;
            if (position.getChapter() >= 0 && position.getChapter() < chapters.size()) {
                ch = chapters.get(position.getChapter());
            }
            String title = ch == null ? null : ch.getTitle();
            List<ChapterSpan> spans = new ArrayList<>(3);

            List<ChapterSpan> beforeChapterPages = getChapterPages(position.getChapter() - 1);
            // 上一页
            spans.add(0, beforeChapterPages.size() > 0 ? beforeChapterPages.get(beforeChapterPages.size() - 1) : null);
            // 本章占位页
            spans.add(1, new LoadFailSpan(book.getName(), title, position.getChapter(), chapters.size()));
            // 下一页
            List<ChapterSpan> afterChapterPages = getChapterPages(position.getChapter() + 1);
            spans.add(2, afterChapterPages.size() > 0 ? afterChapterPages.get(0) : null);
            return spans;
        }

        // A missing neighbour at either end of the joined list becomes null, so the result always
        // has three slots.
        List<ChapterSpan> spans = new ArrayList<>(3);
        // 上一页
        spans.add(0, findIndex - 1 >= 0 ? chapterSpans.get(findIndex - 1) : null);
        // 当前页
        spans.add(1, chapterSpans.get(findIndex));
        // 下一页
        spans.add(2, findIndex + 1 < chapterSpans.size() ? chapterSpans.get(findIndex + 1) : null);

        return spans;
    }

    /**
     * Emits the cached content when there is one; otherwise the source completes empty and the
     * repository fetch follows, and firstOrError keeps the first item. chapters.get runs eagerly,
     * so an out-of-range index throws at call time.
     */
    public Single<ChapterContent> loadContent(int chapterIndex) {
        Chapter chapter = chapters.get(chapterIndex);
        return Observable.create((ObservableOnSubscribe<ChapterContent>) emitter -> {
            if (contents.containsKey(chapterIndex)) {
                emitter.onNext(contents.get(chapterIndex));
            }
            emitter.onComplete();
        }).concatWith(BookRepository.getInstance().getChapterContent(book, chapter)).firstOrError();
    }

    public String getBookName() {
        return book.getName();
    }

    /**
     * Returns true when the chapter's pages are ready now (already laid out, or laid out from
     * cached text) and false while a fetch is pending. An index past the end reports failure to
     * the listener but still returns true. Neighbours are requested with both flags off, so
     * preloading reaches only one chapter each way.
     */
    public boolean loadChapter(int chapterIndex, boolean loadNext, boolean loadPrev) {
        if (chapterIndex >= chapters.size()) {
            listener.onChapterLoaded(chapterIndex, false);
            return true;
        }

        boolean result = false;
        LoadState state = getLoadState(chapterIndex);
        if (state == LoadState.Loading) {
            // loading case
            result = false;
        } else if (state == LoadState.LoadSuccess) {
            // success case
            listener.onChapterLoaded(chapterIndex, true);
            result = true;
        } else {

            // 是否有缓存内容
            ChapterContent cachedContent = contents.get(chapterIndex);
            if (cachedContent == null) {
                // 无缓存内容，异步加载

                Chapter chapter = chapters.get(chapterIndex);
                // The chapter is marked Loading before subscribing. A repeat call during the fetch
                // then takes the Loading branch instead of starting a second fetch, and
                // getChapterPages shows a loading page.
                loadStates.put(chapterIndex, LoadState.Loading);
                BookRepository.getInstance().getChapterContent(book, chapter)
                        .subscribe(chapterContent -> {
                            if (chapterContent != null) {
                                // The success state and the listener call come from cacheContent.
                                cacheContent(chapterContent);
                            } else {
                                loadStates.put(chapterIndex, LoadState.LoadFail);
                                listener.onChapterLoaded(chapterIndex, false);
                            }
                        }, throwable -> {
                            loadStates.put(chapterIndex, LoadState.LoadFail);
                            listener.onChapterLoaded(chapterIndex, false);
                            Throwable error = new Throwable("get content fail[" + book.getBookId() + ", " + chapter + "]", throwable);
                            MobclickAgent.reportError(ReaderStore.app, error);
                        });
                result = false;
            } else {
                // 有缓存内容，进行布局操作
                cacheContent(cachedContent);
                result = true;
            }
        }

        if (chapterIndex > 0 && loadPrev) {
            loadChapter(chapterIndex - 1, false, false);
        }

        if (chapterIndex + 1 < chapters.size() && loadNext) {
            loadChapter(chapterIndex + 1, false, false);
        }

        return result;
    }

    public LoadState getLoadState(int chapterIndex) {
        if (loadStates.containsKey(chapterIndex)) {
            return loadStates.get(chapterIndex);
        } else {
            return LoadState.idle;
        }
    }

    /**
     * Appends the fetched list to chapters without clearing it first. The outcome arrives only
     * through the listener; the return value is always false.
     */
    public boolean fetchChapters() {
        BookRepository.getInstance().getChapterList(book).subscribe(rsp -> {
            if (rsp != null) {
                chapters.addAll(rsp);
                listener.onChaptersLoaded();
            } else {
                listener.onChaptersFailed();
            }
        });
        return false;
    }

    /**
     * Uses the held chapter list when it is non-empty; otherwise the repository result replaces
     * the list's contents and is then emitted.
     */
    public Single<List<Chapter>> loadChapters() {
        return Observable.create((ObservableOnSubscribe<List<Chapter>>) emitter -> {
            if (chapters.size() != 0) {
                emitter.onNext(chapters);
            }
            emitter.onComplete();
        }).concatWith(BookRepository.getInstance().getChapterList(book).doOnSuccess(chs -> {
            chapters.clear();
            chapters.addAll(chs);
        })).firstOrError();
    }

    public void saveReadRecord(BookPoint position) {
        // Only points of type 0 are stored. The record is overwritten with the chapter, the offset
        // and the current time in whole seconds.
        if (position.getPointType() == 0) {
            BookRecord record = BookShelfStore.getBookRecord(book);
            record.setRecordChapter(position.getChapter());
            record.setRecordOffset(position.getOffset());
            record.setLastReadTime(System.currentTimeMillis() / 1000L);
            bookRecordDao.insertOrReplace(record);
        }
    }

    public void applySettings(boolean fontChanged) {
        // Discards every layout and load state but keeps contents. The next loadChapter for each
        // index therefore takes the cached-text branch and lays the chapter out again at the new
        // size.
        if (fontChanged) {
            textPaint.setTextSize(settings.fontSize);
            pendingPages.clear();
            loadedPages.clear();
            loadStates.clear();
        }
    }

    public boolean isInShelf() {
        BookRecord record = BookShelfStore.getBookRecord(book);
        return record.getIsInShelf() != 0;
    }

    public interface PageLoaderListener {
        void onChapterLoaded(int chapterIndex, boolean success);

        void onChaptersLoaded();

        void onChaptersFailed();
    }

    /**
     * 缓存章节内容
     */
    public final void cacheContent(ChapterContent content) {
        contents.put(content.getChapterOrder(), content);

        /**
         * 1. 将内容进行布局
         * 2. 加入缓存列表
         * 3. 逐个键值做 pendingPages -> loadedPages
         */
        String title;
        Chapter chapter = chapters.get(content.getChapterOrder());
        if (chapter != null && chapter.getTitle() != null) {
            title = chapter.getTitle();
        } else {
            // The fallback title uses the one-based chapter number; for example, order 4 gives 第5.
            title = "第" + (content.getChapterOrder() + 1);
        }

        List<ChapterSpan> spans = new ArrayList<>();
        List<ReadLine> layout = ReadLine.layoutText(title, content.getBodyText(), textPaint, settings.getContentWidth());

        // 单页行数
        int perPageCount = settings.getContentHeight() / settings.lineHeight;

        int itemCount = (int) Math.ceil(layout.size() * 1.0f / perPageCount);
        for (int i = 0; i < itemCount; i++) {
            List<ReadLine> pageLines = layout.subList(i * perPageCount, Math.min((i + 1) * perPageCount, layout.size()));
            if (pageLines.size() == 0) {
                // 此情况应该不可能出现
                break;
            }

            int pageStart = pageLines.get(0).textStart;
            int pageEnd = pageLines.get(pageLines.size() - 1).textEnd;

            TextSpan span = new TextSpan(book.getName(), title, content.getChapterOrder(), chapters.size(), pageStart, pageEnd, pageLines);
            spans.add(span);
        }

        // The stored value is compared with the current time in milliseconds. With the default of
        // 0, the ad page is always added when there are text pages.
        long startLimit = ReaderStore.getLong("read_without_ad", 0L);
        // 免广告时段之外，章末加一页广告
        if (System.currentTimeMillis() > startLimit && spans.size() > 0) {
            // The ad page takes the last text page's end offset, so it sits after all of the
            // chapter's text.
            int chapterEnd = ((TextSpan) spans.get(spans.size() - 1)).endOffset;
            spans.add(new AdSpan(book.getName(), title, content.getChapterOrder(), chapters.size(), chapterEnd));
        }
        // Numbering includes the ad page, so pageCount and pageIndex cover every span of the
        // chapter.
        for (int i = 0; i < spans.size(); i++) {
            ChapterSpan span = spans.get(i);
            span.pageCount = spans.size();
            span.pageIndex = i;
        }

        pendingPages.put(content.getChapterOrder(), spans);

        // 将已布局的章节转入 loadedPages
        int count = 0;
        // Every pending chapter is moved, not only this one. Each is marked LoadSuccess and
        // announced to the listener.
        for (Integer chapterIndex : ((AbstractMap<Integer, List<ChapterSpan>>) pendingPages).keySet()) {
            List<ChapterSpan> pages = pendingPages.remove(chapterIndex);
            if (pages != null) {
                loadedPages.put(chapterIndex, pages);
                loadStates.put(chapterIndex, LoadState.LoadSuccess);
                count++;
                listener.onChapterLoaded(chapterIndex, true);
            }
        }
    }

    @NonNull
    public final List<ChapterSpan> getChapterPages(int chIndex) {
        // An out-of-range index yields an empty list, which findPagesAround relies on at the first
        // and last chapter.
        if (chIndex < 0 || chIndex >= chapters.size()) {
            return new ArrayList<>();
        }
        Chapter chapter = chapters.get(chIndex);
        List<ChapterSpan> pages = loadedPages.get(chIndex);
        // A chapter without layout becomes one placeholder page: a LoadingSpan while fetching, and
        // a LoadFailSpan when the load failed or has not started. LoadSuccess with no pages is
        // treated as an error.
        if (pages == null) {
            pages = new ArrayList<>();
            LoadState state = getLoadState(chIndex);
            ChapterSpan span;
            if (state == LoadState.Loading) {
                // 本章内容正在加载中
                span = new LoadingSpan(book.getName(), chapter.getTitle(), chIndex, chapters.size());
            } else if (state == LoadState.LoadFail) {
                // 加载失败
                span = new LoadFailSpan(book.getName(), chapter.getTitle(), chIndex, chapters.size());
            } else if (state == LoadState.idle) {
                // 未开始加载
                span = new LoadFailSpan(book.getName(), chapter.getTitle(), chIndex, chapters.size());
            } else {
                throw new RuntimeException("阅读页面加载异常");
            }
            pages.add(span);
        }
        return pages;
    }
}
