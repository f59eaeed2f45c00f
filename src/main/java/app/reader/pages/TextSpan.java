/*
 * Represents one page of chapter text, made of the lines shown on it and the chapter offsets they
 * cover. It is converted to and matched against reading points of type 0.
 */
package app.reader.pages;

import com.valvorio.reader.tsdq.bo.BookPoint;

import java.util.List;

//文字的Spans
public class TextSpan extends ChapterSpan {
    /**
     * startOffset is inclusive and endOffset is exclusive, which is how matchesPoint checks them.
     */
    public final int startOffset;
    public final int endOffset;

    public final List<ReadLine> parts;

    public TextSpan(String firstPageTitle, String pageTitle, int chapter, int chapterCount, int startOffset, int endOffset, List<ReadLine> parts) {
        super(firstPageTitle, pageTitle, chapter, chapterCount);
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.parts = parts;
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            stringBuilder.append(parts.get(i).rawData);
        }
        stringBuilder.toString();
    }

    @Override
    public BookPoint toPoint() {
        // The point is placed at the start of the span, so restoring it reopens this page from its
        // first line.
        return new BookPoint(chapter, startOffset);
    }

    @Override
    public boolean matchesPoint(BookPoint point) {
        // Example: a span covering 100 to 250 matches type 0 points at offsets 100 through 249 of
        // its own chapter, and a point at 250 does not match.
        return chapter == point.getChapter() &&
                point.getOffset() >= startOffset &&
                point.getOffset() < endOffset &&
                point.getPointType() == 0;
    }

}
