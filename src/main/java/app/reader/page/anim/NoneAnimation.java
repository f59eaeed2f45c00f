/*
 * Implements page turning without motion: the previous page is kept one width off-screen, and each
 * turn runs a 10 ms Scroller step instead of a drag-driven slide.
 */
package app.reader.page.anim;

import android.graphics.Canvas;
import android.widget.Scroller;

import app.reader.page.PageView;
import com.valvorio.reader.tsdq.view.ui.read.BookWidget;

public class NoneAnimation extends PageAnimation{
    public NoneAnimation(int pageWidth, int pageHeight, BookWidget.DragState widget) {
        super(pageWidth, pageHeight, widget);
    }

    @Override
    public void drawPage(Canvas canvas, PageView.PagePosition position) {
        if (position == PageView.PagePosition.pre) canvas.translate(-pageWidth, 0);
    }

    @Override
    public void startAnimation(Scroller scroller) {
        // A 1 px move over 10 ms lets the scroller finish almost at once.
        scroller.startScroll(0, 0, 1, 1, 10);
    }
}
