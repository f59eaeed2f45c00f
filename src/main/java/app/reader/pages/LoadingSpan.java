/*
 * Marks a chapter that is still loading, and carries only the shared chapter span fields.
 */
package app.reader.pages;

public class LoadingSpan extends ChapterSpan {

    public LoadingSpan(String firstPageTitle, String pageTitle, int chapter, int chapterCount) {
        super(firstPageTitle, pageTitle, chapter, chapterCount);
    }



}
