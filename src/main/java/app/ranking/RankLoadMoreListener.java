/*
 * Loads the next page of ranking data when the refresh layout fires load-more, by bumping the
 * fragment's page counter and then calling its loader.
 */
package app.ranking;

import androidx.annotation.NonNull;

import com.valvorio.reader.tsdq.view.repo.RankFragment;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

public class RankLoadMoreListener implements OnLoadMoreListener {

    public final RankFragment fragment;

    public RankLoadMoreListener(RankFragment _fragment) {
        fragment = _fragment;
    }


    @Override
    public void onLoadMore(@NonNull RefreshLayout layout) {
        // 最多再加载到第 4 页
        if (!fragment.noMoreData && fragment.page <= 3) {
            // The check runs before the increment, so page 3 passes and becomes 4, while page 4
            // stops; once noMoreData is set, a pull only ends the load-more state.
            fragment.page++;
            fragment.loadData();
            layout.finishLoadMore();
        } else {
            // Load-more is still finished here, so the layout leaves its loading state even when
            // no request is made.
            layout.finishLoadMore();
        }
    }
}
