package app.home.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller put into a ViewPager (field mScroller) so that page changes of the rotating banner
 * take longer: every scroll duration is multiplied by the given factor.
 */
public class FixedSpeedScroller extends Scroller {
    public final float durationFactor;

    public FixedSpeedScroller(Context context, Interpolator interpolator, float durationFactor) {
        super(context, interpolator);
        this.durationFactor = durationFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The cast drops fractions: 250 ms with factor 2.5 gives 625 ms.
        super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // 250 ms is Scroller's default duration, so factor 4 makes it 1000 ms.
        super.startScroll(startX, startY, dx, dy, (int) (250 * durationFactor));
    }
}
