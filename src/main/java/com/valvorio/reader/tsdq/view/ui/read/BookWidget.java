package com.valvorio.reader.tsdq.view.ui.read;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

import androidx.annotation.NonNull;

import com.valvorio.reader.mfxszsdq.R;

import app.ad.show.NativeExpressAdHelper;
import app.reader.config.PageAnimationType;
import app.reader.layout.PageLayout;
import app.reader.page.PageView;
import app.reader.page.anim.CoverAnimation;
import app.reader.page.anim.NoneAnimation;
import app.reader.page.anim.PageAnimation;
import app.reader.page.anim.SlideAnimation;
import app.reader.pages.ChapterSpan;
import executor.ThreadPools;

/**
 * The page turner: holds the previous, current and next PageView and turns pages by drag or tap
 * with the cover, slide or no animation of the PageLayout. A tap on the left third turns back, on
 * the right third forward, in the middle it is handed to the TouchListener.
 */
public class BookWidget extends FrameLayout {

    /**
     * One instance for the widget's lifetime. The page views and every animation get this same
     * object, so they all read the same direction, ends and target.
     */
    public final DragState dragState = new DragState();
    /**
     * Native ads for the ad pages, shared by the three page views.
     */
    public final NativeExpressAdHelper adPool;
    public final PageView preView, currentView, nextView;
    public final Scroller scroller;
    public final int touchSlop;

    public PageLayout pageLayout;
    public PageAnimation animation;
    public TouchListener touchListener;
    /**
     * Empty until the first updatePages. Until then hasPrev and hasNext stay false, so any turn
     * settles back on the current page.
     */
    public PageRecord pages = new PageRecord(null, null, null);

    /**
     * X of the last down. A drag starts once the finger moves more than touchSlop from it, and the
     * lift point is compared with it to decide the turn.
     */
    public float downX;
    public boolean moved;

    public BookWidget(Context context) {
        this(context, null);
    }

    public BookWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        adPool = new NativeExpressAdHelper(context, context.getString(R.string.ad_chshj_read_page_native));
        // Filled ahead, so the first ad page already has an ad to show.
        ThreadPools.fixedPool.execute(adPool.loadAdRunnable);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        preView = new PageView(context, dragState, adPool);
        currentView = new PageView(context, dragState, adPool);
        nextView = new PageView(context, dragState, adPool);
        preView.setFramePosition(PageView.PagePosition.pre);
        currentView.setFramePosition(PageView.PagePosition.current);
        nextView.setFramePosition(PageView.PagePosition.next);
        // Drawn bottom to top: a cover turn slides the current page off the next one and the
        // previous page over the current one.
        addView(nextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(currentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(preView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Hides pre and next from the start, so at rest only the current page is visible and
        // receives taps.
        setDirection(Direction.none);
    }

    /**
     * Any animation type other than slide or none falls back to cover. Each call makes a new
     * animation and gives it to all three views, so they draw the same turn.
     */
    public void setPageSize(PageLayout layout) {
        this.pageLayout = layout;
        if (layout.pageAnimation == PageAnimationType.slide) {
            animation = new SlideAnimation(layout.pageWidth, layout.pageHeight, dragState);
        } else if (layout.pageAnimation == PageAnimationType.none) {
            animation = new NoneAnimation(layout.pageWidth, layout.pageHeight, dragState);
        } else {
            animation = new CoverAnimation(layout.pageWidth, layout.pageHeight, dragState);
        }
        for (PageView view : new PageView[]{preView, currentView, nextView}) {
            view.setAnimationProvider(animation);
            view.setPageSize(layout);
        }
        invalidatePages();
    }

    public void setTouchListener(TouchListener listener) {
        this.touchListener = listener;
    }

    /**
     * True while no page is being dragged or turned, so the pages may be replaced.
     */
    public boolean allPagesNormal() {
        return dragState.direction == Direction.none && scroller.isFinished();
    }

    public void updatePages(PageRecord record) {
        this.pages = record;
        preView.setPage(record.pre);
        currentView.setPage(record.current);
        nextView.setPage(record.next);
        // Set together with the views from the same record. A null neighbour marks an end of the
        // book, and a turn toward it settles back.
        dragState.hasPrev = record.pre != null;
        dragState.hasNext = record.next != null;
        invalidatePages();
    }

    public ChapterSpan getCurrentPage() {
        return pages.current;
    }

    public void invalidatePage() {
        currentView.invalidate();
    }

    /**
     * Applies changed settings (theme, animation). A font change (refresh) makes new pages, which
     * arrive through updatePages once the chapter is laid out again.
     */
    public void refreshPages(boolean refresh) {
        setPageSize(pageLayout);
    }

    public final void invalidatePages() {
        preView.invalidate();
        currentView.invalidate();
        nextView.invalidate();
        invalidate();
    }

    /**
     * Only the pages taking part in a turn are shown, so at rest taps reach the current page.
     */
    public final void setDirection(Direction direction) {
        dragState.direction = direction;
        preView.setVisibility(direction == Direction.pre ? VISIBLE : INVISIBLE);
        nextView.setVisibility(direction == Direction.next ? VISIBLE : INVISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Down is passed to onTouchEvent here because a child that consumes it would keep it from
        // this view. Returning false still lets the child get the tap.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            onTouchEvent(ev);
            return false;
        }
        // A drag is taken from the page's child views (reload button, ad).
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Until both setPageSize and setTouchListener have run, a down returns false, so the rest
        // of the gesture is not delivered here.
        if (animation == null || touchListener == null) return false;
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch during a turn finishes that turn first.
                if (!scroller.isFinished()) {
                    // abortAnimation jumps the scroller to its end, so finishTurn applies the
                    // pending target before the new touch begins.
                    scroller.abortAnimation();
                    finishTurn();
                }
                downX = x;
                moved = false;
                animation.downPoint.set(x, ev.getY());
                // Down and move points start equal, so the animation begins with no offset.
                animation.setMovePoint(x, ev.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                // The direction is fixed once, at the first move past the slop: leftward means
                // next, rightward means pre. Later moves only shift the point. Example: with slop
                // 16 and down at 300, a move to 280 picks next.
                if (!moved && Math.abs(x - downX) > touchSlop) {
                    moved = true;
                    setDirection(x < downX ? Direction.next : Direction.pre);
                }
                if (moved) {
                    animation.setMovePoint(x, ev.getY());
                    invalidatePages();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!moved) {
                    // A cancel without a drag neither turns a page nor counts as a centre tap.
                    if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) return true;
                    // Tap zones are thirds. On a 1080-wide view, x below 360 goes back, above 720
                    // goes forward, and anything between is the centre.
                    if (x < getWidth() / 3f) {
                        setDirection(Direction.pre);
                    } else if (x > getWidth() * 2 / 3f) {
                        setDirection(Direction.next);
                    } else {
                        touchListener.onCenterClick();
                        return true;
                    }
                }
                // The turn goes through when the finger ends on the side it was moving to.
                if (dragState.direction == Direction.next) {
                    // At the last page hasNext is false, so even a full drag settles back and
                    // loadPages is not called.
                    dragState.target = dragState.hasNext && x <= downX ? PageTarget.nextPage : PageTarget.currentPage;
                } else {
                    dragState.target = dragState.hasPrev && x >= downX ? PageTarget.prePage : PageTarget.currentPage;
                }
                // The scroller is started before the first frame is posted. settleStep then drives
                // every frame until the scroller finishes.
                animation.startAnimation(scroller);
                postOnAnimation(settleStep);
                return true;
        }
        return true;
    }

    /**
     * One frame of the settle scroll after the finger is lifted; the last one ends the turn.
     */
    public final Runnable settleStep = new Runnable() {
        @Override
        public void run() {
            // False once the scroll has ended or been aborted, and the chain stops there. After an
            // abort, the down handler calls finishTurn itself.
            if (!scroller.computeScrollOffset()) return;
            animation.setMovePoint(scroller.getCurrX(), scroller.getCurrY());
            if (scroller.isFinished()) {
                finishTurn();
            } else {
                invalidatePages();
                postOnAnimation(this);
            }
        }
    };

    /**
     * Ends a turn: the pages come to rest and, when the turn went through, the listener supplies
     * the pages around the new current page.
     */
    public final void finishTurn() {
        // Target and direction are reset before the listener runs, so allPagesNormal already
        // returns true inside loadPages or reset.
        PageTarget target = dragState.target;
        dragState.target = PageTarget.currentPage;
        setDirection(Direction.none);
        if (target == PageTarget.nextPage) {
            // The page that was next becomes the current page of the new record.
            updatePages(touchListener.loadPages(pages.next));
        } else if (target == PageTarget.prePage) {
            updatePages(touchListener.loadPages(pages.pre));
        } else {
            touchListener.reset();
        }
        invalidatePages();
    }

    /**
     * The previous, current and next page; previous or next is null at the ends of the book.
     */
    public static class PageRecord {
        public final ChapterSpan pre;
        public final ChapterSpan current;
        public final ChapterSpan next;

        public PageRecord(ChapterSpan pre, ChapterSpan current, ChapterSpan next) {
            this.pre = pre;
            this.current = current;
            this.next = next;
        }
    }

    /**
     * Called on the UI thread, from touch handling and animation frames.
     */
    public interface TouchListener {
        /**
         * A drag or tap ended without turning the page.
         */
        void reset();

        /**
         * A turn landed on currentPage; returns the pages around it.
         */
        @NonNull
        PageRecord loadPages(ChapterSpan currentPage);

        /**
         * A tap in the middle of the page.
         */
        void onCenterClick();
    }

    /**
     * The state of a drag, shared with the page views and the animation.
     */
    public static class DragState {
        public Direction direction = Direction.none;
        public boolean hasPrev;
        public boolean hasNext;
        /**
         * Reset to currentPage after every turn, so a target never carries over into the next
         * gesture.
         */
        public PageTarget target = PageTarget.currentPage;
    }

    /**
     * none means at rest. pre and next also name which neighbour view is visible.
     */
    public enum Direction {
        none, pre, next
    }

    /**
     * Where a turn comes to rest.
     */
    public enum PageTarget {
        currentPage, nextPage, prePage
    }
}
