/*
 * Marks a chapter whose content failed to load, and carries only the shared chapter span fields.
 */
package app.reader.pages;

public class LoadFailSpan extends ChapterSpan {

    public LoadFailSpan(String firstPageTitle, String pageTitle, int chapter, int chapterCount) {
        super(firstPageTitle, pageTitle, chapter, chapterCount);
    }
}
