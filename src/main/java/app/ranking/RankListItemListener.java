/*
 * Holds a RankFragment and registers as the click listener type that the rank list adapter
 * accepts.
 */
package app.ranking;

import com.valvorio.reader.tsdq.view.repo.RankFragment;
import com.valvorio.reader.tsdq.view.repo.RankListRecycleAdapter;

public class RankListItemListener implements RankListRecycleAdapter.RankItemClickListener {

    public final RankFragment fragment;

    public RankListItemListener(RankFragment _fragment) {
        fragment = _fragment;
    }

}
