package app.reader.pages;

import com.valvorio.reader.tsdq.bo.BookPoint;

/**
 * One page of a chapter. The subclasses are a laid-out text page (TextSpan), the "loading"
 * (LoadingSpan) and "load failed / not loaded" (LoadFailSpan) placeholders and an ad page
 * (AdSpan).
 */
public class ChapterSpan {
    /**
     * Header shown on the first page of a chapter (the book name).
     */
    public final String firstPageTitle;
    /**
     * Header shown on the other pages (the chapter title).
     */
    public final String pageTitle;
    /**
     * Index of the chapter in the book, as in BookPoint.
     */
    public final int chapter;
    /**
     * Total number of chapters in the book, carried on every page of it.
     */
    public final int chapterCount;
    /**
     * Position of this page within its chapter. pageCount is the chapter's page total and starts
     * at 1, so a placeholder fills one page.
     */
    public int pageIndex;
    public int pageCount = 1;

    public ChapterSpan(String firstPageTitle, String pageTitle, int chapter, int chapterCount) {
        this.firstPageTitle = firstPageTitle;
        this.pageTitle = pageTitle;
        this.chapter = chapter;
        this.chapterCount = chapterCount;
    }

    /**
     * A placeholder page stands for the start of its chapter.
     */
    public BookPoint toPoint() {
        // Two-argument BookPoint at offset 0; AdSpan uses the three-argument form with type 1.
        return new BookPoint(chapter, 0);
    }

    /**
     * A placeholder page holds no text, so no point is on it.
     */
    public boolean matchesPoint(BookPoint point) {
        return false;
    }
}
