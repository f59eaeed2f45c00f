/*
 * Handles centre taps and page turns in the reading view. onCenterClick opens or closes the
 * reading menu in the root container. loadPages runs on each turn. It records the turn time and,
 * for point type 0, moves speech playback to the new page when the same book is playing elsewhere.
 * It also logs chapter changes, saves the reading position, loads the chapter and closes the menu.
 * It returns the previous, current and next pages. All the state it reads and writes lives on the
 * activity.
 */
package app.view.listener;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.bo.BookPoint;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.service.play.PlayService;
import com.valvorio.reader.tsdq.view.ReadActivity;
import com.valvorio.reader.tsdq.view.read.ReadConfigFragment;
import com.valvorio.reader.tsdq.view.ui.read.BookWidget;

import app.reader.pages.ChapterSpan;
import app.reader.pages.TextSpan;
import app.store.db.ReaderStore;
import app.tts.model.SpeechPlayer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ReadPageListener implements BookWidget.TouchListener {

    public final ReadActivity activity;

    public ReadPageListener(ReadActivity activity) {
        this.activity = activity;
    }


    /**
     * Does nothing for this listener.
     */
    @Override
    public void reset() {

    }

    /**
     * A tap in the middle of the page opens the reading menu, or closes it when it is open.
     */
    @Override
    public void onCenterClick() {
        if (activity.fragmentManager.findFragmentById(R.id.activity_read_root) instanceof ReadConfigFragment) {
            activity.hideConfigFragment();
        } else {
            activity.fragmentManager.beginTransaction().add(R.id.activity_read_root, activity.configFragment).commit();
        }
    }

    @NonNull
    @Override
    public BookWidget.PageRecord loadPages(ChapterSpan currentPage) {

        activity.lastPageTurnTime = System.currentTimeMillis();
        BookPoint bookPoint = currentPage.toPoint();
        // Only point type 0 is checked against playback.
        if (bookPoint.getPointType() == 1) {
        } else if (bookPoint.getPointType() == 0) {
            // The sticky status is the last one posted, or null if none has been posted. A status
            // for another book is ignored.
            SpeechPlayer.PlaybackStatus status = EventBus.getDefault().getStickyEvent(SpeechPlayer.PlaybackStatus.class);
            if (status != null && status.matchesBook(activity.pageManager.book)) {
                BookPoint playPoint = status.currentPosition();
                // When the spoken position is already on this page, playback goes on as it is;
                // otherwise PlayService is moved to this page's point.
                if (!currentPage.matchesPoint(playPoint)) {
                    String contentPiece = new Gson().toJson(playPoint);
                    contentPiece = "page change to :" + contentPiece;
                    PlayService.setBookPoint(activity, bookPoint);
                }
            }
        }
        if (currentPage instanceof TextSpan) {
            int chapterIndex = currentPage.chapter;
            // This compares against the previous point, which currentPoint still holds, so a
            // chapter is tracked once when it is entered rather than on every page.
            if (chapterIndex != activity.currentPoint.getChapter()) {
                Book book = activity.pageManager.book;
                ReaderStore.trackBookChapter(book.getSourceType(), book.getSourceName(), book.getBookId(), chapterIndex, book.getName());
            }
        }
        // The current point must be updated before loadChapter and findPagesAround, which read it.
        activity.currentPoint = bookPoint;
        // The record is saved on every turn, so it always follows the latest page.
        activity.pageManager.saveReadRecord(activity.currentPoint);
        activity.pageManager.loadChapter(activity.currentPoint.getChapter(), true, true);
        List<ChapterSpan> pages = activity.pageManager.findPagesAround(bookPoint);
        Fragment fragment = activity.fragmentManager.findFragmentById(R.id.activity_read_root);
        // Turning a page closes the reading menu if it is open.
        if (fragment instanceof ReadConfigFragment) {
            activity.fragmentManager.beginTransaction()
                    .remove(fragment).commit();
        }
        // Assumes findPagesAround returns at least three pages, in the order previous, current, next.
        return new BookWidget.PageRecord(pages.get(0), pages.get(1), pages.get(2));
    }

}
