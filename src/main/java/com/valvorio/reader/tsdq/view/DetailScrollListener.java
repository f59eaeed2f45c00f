package com.valvorio.reader.tsdq.view;

import com.valvorio.reader.tsdq.view.ui.widget.DetailBgScrollView;

/**
 * Scroll listener of the detail page: DetailBgScrollView stores the last scroll progress here and
 * fades the activity's app bar with it.
 */
public class DetailScrollListener implements DetailBgScrollView.ScrollListener {
    public final DetailActivity activity;
    /**
     * Starts at 0, the progress before any scroll is reported.
     */
    public float lastProgress = 0;

    public DetailScrollListener(DetailActivity activity) {
        this.activity = activity;
    }
}
