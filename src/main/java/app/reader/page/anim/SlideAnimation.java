/*
 * Implements a slide page turn in which the neighbouring page and the current page move side by
 * side with the drag. drawPage parks the previous and next pages one width to either side, then
 * shifts every page by the same clamped drag offset. startAnimation completes or cancels the turn
 * just as the cover animation does.
 */
package app.reader.page.anim;

import android.graphics.Canvas;
import android.widget.Scroller;

import app.reader.page.PageView;
import com.valvorio.reader.tsdq.view.ui.read.BookWidget;

public class SlideAnimation extends PageAnimation {

    public SlideAnimation(int pageWidth, int pageHeight, BookWidget.DragState widget) {
        super(pageWidth, pageHeight, widget);
    }

    @Override
    public void drawPage(Canvas canvas, PageView.PagePosition position) {
        // The pages sit side by side at -pageWidth, 0 and +pageWidth before the drag offset is
        // added.
        if (position == PageView.PagePosition.pre) canvas.translate(-pageWidth, 0);
        else if (position == PageView.PagePosition.next) canvas.translate(pageWidth, 0);
        float x;
        // Unlike the cover turn, every position receives the offset, so all the pages slide
        // together; without an available neighbour, nothing moves.
        if (widget.direction == BookWidget.Direction.pre && widget.hasPrev) {
            x = movePoint.x - downPoint.x;
            if (x < 0) x = 0;
            if (x > pageWidth) x = pageWidth;
        } else if (widget.direction == BookWidget.Direction.next && widget.hasNext) {
            x = movePoint.x - downPoint.x;
            if (x > 0) x = 0;
            if (x < -pageWidth) x = -pageWidth;
        } else return;
        canvas.translate(x, 0);
    }

    @Override
    public void startAnimation(Scroller scroller) {
        int dx = 0;
        if (widget.direction.equals(BookWidget.Direction.next)) {
            if (widget.target == BookWidget.PageTarget.currentPage) {
                dx = (int) (downPoint.x - movePoint.x);
                if (dx < 0) dx = 0;
            } else if (widget.target == BookWidget.PageTarget.nextPage) {
                // With pageWidth 1080, a down x of 800 and a move x of 500, dx is -780, which
                // moves the pages until the next page is fully shown.
                dx = -(int) (pageWidth - (downPoint.x - movePoint.x));
            }
        } else if (widget.direction == BookWidget.Direction.pre) {
            if (widget.target == BookWidget.PageTarget.currentPage) {
                dx = (int) (movePoint.x - downPoint.x);
                if (dx < 0) dx = 0;
                dx = -dx;
            } else if (widget.target == BookWidget.PageTarget.prePage) {
                dx = (int) (pageWidth - (movePoint.x - downPoint.x));
            }
        }
        // The duration is proportional to the remaining distance, at most 365 ms; dx stays 0 when
        // direction and target do not match.
        int duration = (400 - 35) * Math.abs(dx) / pageWidth;
        scroller.startScroll((int) movePoint.x, 0, dx, 0,duration);
    }
}
