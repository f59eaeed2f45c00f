package app.tts.model;

import android.os.SystemClock;

import com.valvorio.reader.tsdq.bo.webimport.NetBookPart;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.db.entity.Chapter;
import com.valvorio.reader.tsdq.db.entity.ChapterContent;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.List;

/**
 * Emits chapters one by one, following each part's next URL. Each chapter is appended to the
 * shared lists before it is emitted.
 */
public class ChapterLoader implements ObservableOnSubscribe<Chapter> {
  public final Book book;
  public final SpeechPipeline queue;
  public final NetBookPart bookPart;
  public final List<NetBookPart> parts;
  public final List<Chapter> chapters;
  public final List<ChapterContent> contents;

  public ChapterLoader(SpeechPipeline queue, NetBookPart bookPart, List<NetBookPart> parts, List<Chapter> chapters, List<ChapterContent> contents, Book book) {
    this.queue = queue;
    this.bookPart = bookPart;
    this.parts = parts;
    this.chapters = chapters;
    this.contents = contents;
    this.book = book;
  }

  @Override
  public void subscribe(ObservableEmitter<Chapter> emitter) throws IOException {
    NetBookPart part = this.bookPart;
    if (part.getPartText() == null || part.getPartText().isEmpty()) {
      // a part kept with the book's record has its text blanked, so its page is read again
      part = part.picker.parse(part.url).blockingGet();
    }
    int i = 0;
    while (true) {
      if (emitter.isDisposed()) {
        break;
      }
      // wait until playback gets close to this chapter
      if (i > queue.currentPoint.getChapter() + 1 || queue.isBuffering()) {
        SystemClock.sleep(500);
        continue;
      }
      // i is the chapter order, and it advances only after the next part parses.
      Chapter chapter = part.getChapter();
      chapter.setChapterOrder(i);
      ChapterContent content = part.getContent();
      content.setChapterOrder(i);
      parts.add(part);
      chapters.add(chapter);
      contents.add(content);
      queue.listener.refresh(chapters, parts);
      emitter.onNext(chapter);
      String nextUrl = part.getNextUrl();
      if (nextUrl == null) {
        break;
      }
      try {
        // An interrupted read ends loading, and so does a next page the rules can't parse
        // (NullPointerException), so no chapter is added twice.
        part = part.picker.parse(nextUrl).blockingGet();
        i++;
      } catch (InterruptedIOException pe) {
        break;
      } catch (NullPointerException pe) {
        pe.printStackTrace();
        break;
      }
    }
    if (!emitter.isDisposed()) {
      emitter.onComplete();
    }
  }
}
