/*
 * Turns AppBarLayout offset changes into top and bottom flags and forwards them to the held
 * callback's onCoordinatorUpdate.
 */
package app.reader.offset;

import com.google.android.material.appbar.AppBarLayout;

import app.reader.listener.ScrollCallback;
import com.scwang.smart.refresh.layout.wrapper.RefreshContentWrapper;

/**
 * 头尾偏移监听器
 * ***/
public final class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener{


    public final ScrollCallback callback;

    public AppBarOffsetListener(ScrollCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // An offset of 0 means the bar is fully expanded.
        boolean atTop = verticalOffset >= 0;
        // Offsets run from 0 down to minus the total range; with range 200, offset -200 gives 0
        // and marks bottom.
        boolean atBottom = appBarLayout.getTotalScrollRange() + verticalOffset <= 0;
        // The callback must be a RefreshContentWrapper, or this cast throws a ClassCastException.
        ((RefreshContentWrapper) callback).onCoordinatorUpdate(atTop, atBottom);
    }
}
