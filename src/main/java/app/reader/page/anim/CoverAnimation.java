/*
 * Implements a cover page turn in which only the moving page slides over a page that stays still,
 * with a soft shadow at its edge. drawPage offsets the canvas from the drag distance (movePoint
 * minus downPoint), and startAnimation starts a Scroller that finishes or cancels the turn from
 * the current touch x.
 */
package app.reader.page.anim;

import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.widget.Scroller;

import app.reader.page.PageView;
import com.valvorio.reader.tsdq.view.ui.read.BookWidget;

public class CoverAnimation extends PageAnimation {
    public GradientDrawable shadow;

    public CoverAnimation(int pageWidth, int pageHeight, BookWidget.DragState widget) {
        super(pageWidth, pageHeight, widget);
        // Fades from translucent black to transparent, left to right.
        shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0x66000000, 0x00000000});
        shadow.setGradientType(GradientDrawable.RECTANGLE);
    }

    @Override
    public void drawPage(Canvas canvas, PageView.PagePosition position) {
        // The previous page is parked one width to the left, off-screen.
        if (position == PageView.PagePosition.pre) {
            canvas.translate(-pageWidth, 0);
        }
        float x;
        if (widget.direction == BookWidget.Direction.pre) {
            // A backward drag moves only the previous page, clamped between 0 and pageWidth so
            // that it ends fully shown.
            if (position != PageView.PagePosition.pre || !widget.hasPrev) return;
            x = movePoint.x - downPoint.x;
            if (x < 0) x = 0;
            if (x > pageWidth) x = pageWidth;
        } else if (widget.direction == BookWidget.Direction.next) {
            // A forward drag moves only the current page, clamped between -pageWidth and 0, which
            // uncovers the next page beneath it.
            if (position != PageView.PagePosition.current || !widget.hasNext) return;
            x = movePoint.x - downPoint.x;
            if (x > 0) x = 0;
            if (x < -pageWidth) x = -pageWidth;
        } else return;
        canvas.translate(x, 0);
        int l = pageWidth;
        // A 14 px shadow is drawn just past the moving page's right edge.
        int r = l + 14;
        shadow.setBounds(l, 0, r, pageHeight);
        shadow.draw(canvas);
    }

    @Override
    public void startAnimation(Scroller scroller) {
        int dx = 0;
        if (widget.direction.equals(BookWidget.Direction.next)) {
            if (widget.target == BookWidget.PageTarget.currentPage) {
                // Cancels a forward turn: with a down x of 800 and a move x of 500, dx is 300, so
                // the scroll runs back to 800.
                dx = (int) (downPoint.x - movePoint.x);
                if (dx < 0) dx = 0;
            } else if (widget.target == BookWidget.PageTarget.nextPage) {
                // Completes a forward turn: with pageWidth 1080 and the same drag, dx is -(1080 -
                // 300) = -780, which leaves the page one full width left.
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
        // Duration scales with distance, up to 365 ms for a full width; 780 px of 1080 gives 263
        // ms. pageWidth must not be zero, since this division is integer division.
        int duration = (400 - 35) * Math.abs(dx) / pageWidth;
        scroller.startScroll((int) movePoint.x, 0, dx, 0,duration);
    }
}
