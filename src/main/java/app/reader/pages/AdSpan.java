/*
 * Represents an ad slot in a chapter, located by the chapter and its position within it. It is
 * converted to and matched against a reading point of type 1.
 */
package app.reader.pages;

import com.valvorio.reader.tsdq.bo.BookPoint;

/**
 * Point是指游标，此类对应 pointType 为 1 的游标。
 */

public class AdSpan extends ChapterSpan {

    /**
     * 在章节的位置
     */
    public int offset;

    @Override
    public BookPoint toPoint() {
        // Point type 1 marks an ad position, and matchesPoint requires an exact offset, whereas
        // text spans match a range of offsets.
        return new BookPoint(chapter, offset, 1);
    }

    @Override
    public boolean matchesPoint(BookPoint point) {
        return point.getPointType() == 1
                && point.getChapter() == chapter
                && point.getOffset() == offset;
    }

    public AdSpan(String firstPageTitle, String pageTitle, int chapter, int chapterCount, int offset) {
        super(firstPageTitle, pageTitle, chapter, chapterCount);
        this.offset = offset;
    }
}
