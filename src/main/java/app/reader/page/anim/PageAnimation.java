/*
 * Base for page-turn effects, holding the page size, the shared drag state and the touch points.
 * Subclasses offset the canvas in drawPage from the distance between downPoint and movePoint, and
 * startAnimation starts a Scroller from that state.
 */
package app.reader.page.anim;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.widget.Scroller;

import app.reader.page.PageView;
import com.valvorio.reader.tsdq.view.ui.read.BookWidget;

public abstract class PageAnimation {
    public int pageWidth;
    public int pageHeight;
    public final BookWidget.DragState widget;
    /**
     * Final but mutable: callers update x and y in place and never replace the object.
     */
    public final PointF downPoint = new PointF();
    public final PointF movePoint = new PointF();

    public PageAnimation(int pageWidth, int pageHeight, BookWidget.DragState widget) {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.widget = widget;
    }

    public void setMovePoint(float x, float y) {
        movePoint.x = x;
        movePoint.y = y;
    }

    abstract public void drawPage(Canvas canvas, PageView.PagePosition position);

    abstract public void startAnimation(Scroller scroller);
}
