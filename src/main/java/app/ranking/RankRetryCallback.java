package app.ranking;

import androidx.annotation.NonNull;

import com.valvorio.reader.tsdq.view.repo.RankFragment;

import e.g.a.a.e.i_2;

public class RankRetryCallback implements e.g.a.a.k.b {

    public final RankFragment fragment;

    public RankRetryCallback(RankFragment _fragment) {
        fragment = _fragment;
    }


    /**
     * Loads the next page while more data remains and the page is at most 3, so the last page
     * loaded is 4.
     */
    @Override
    public void b(@NonNull i_2 layout) {
        // 最多再加载到第 4 页
        if (!fragment.noMoreData && fragment.page <= 3) {
            fragment.page++;
            fragment.loadData();
            // The layout is finished on both branches so its load state is always cleared.
            layout.a();
        } else {
            layout.a();
        }
    }
}
