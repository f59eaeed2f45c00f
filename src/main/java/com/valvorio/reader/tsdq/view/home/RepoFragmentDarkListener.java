package com.valvorio.reader.tsdq.view.home;

import com.valvorio.reader.tsdq.view.ui.widget.RepoBackColor;

/**
 * RepoFragment's listener on its RepoBackColor header: RepoBackColor.setDark reaches the
 * fragment's tabs and search button through it to switch them between black and white.
 */
public class RepoFragmentDarkListener implements RepoBackColor.DarkListener {
    /**
     * The fragment whose tabs and search button get recoloured. It is final, so one listener
     * always serves the same fragment.
     */
    public final RepoFragment fragment;

    public RepoFragmentDarkListener(RepoFragment fragment) {
        this.fragment = fragment;
    }
}
