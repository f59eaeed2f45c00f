package app.core.download;

import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.db.entity.Chapter;

import java.util.ArrayList;
import java.util.List;

import app.core.util.BookRepository;
import app.core.util.TaskExecutor;

/**
 * Downloads the content of every chapter of a book into CHAPTER_CONTENT, reporting progress in
 * percent.
 */
public class ChapterDownloadTask extends TaskExecutor.Task {
    public final Book book;
    public final List<Chapter> chapters;

    public ChapterDownloadTask(Book book, List<Chapter> chapters) {
        this.book = book;
        // A copy, because the reader may replace the items of its list meanwhile.
        this.chapters = new ArrayList<>(chapters);
    }

    public static String makeTag(String bookId) {
        return "chapter_download_" + bookId;
    }

    /**
     * Must run off the main thread. blockingGet waits for a result that getChapterContent delivers
     * on the main thread.
     */
    @Override
    public void run() {
        executor.start();
        int failed = 0;
        // A failed chapter is counted and the loop goes on. With 3 chapters, progress reads 33,
        // 66, 100. With none, no progress is sent and the task finishes as a success.
        for (int i = 0; i < chapters.size(); i++) {
            try {
                // The repository keeps fetched content in CHAPTER_CONTENT.
                BookRepository.getInstance().getChapterContent(book, chapters.get(i)).blockingGet();
            } catch (Exception e) {
                failed++;
            }
            executor.progress((i + 1) * 100 / chapters.size());
        }
        executor.finish(failed == 0, failed == 0 ? "已下载" : "下载失败");
    }
}
