package app.reader.pages;

/**
 * Chapter span that adds no state or behavior to ChapterSpan.
 */
public class LoadFailSpan extends ChapterSpan {

    public LoadFailSpan(String _chapterId, String _chapterTitle, int _length, int _chapter) {
        super(_chapterId, _chapterTitle, _length, _chapter);
    }
}
