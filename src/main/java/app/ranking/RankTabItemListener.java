/*
 * Pairs a RankFragment with the listener interface that the rank tab adapter accepts for tab
 * clicks.
 */
package app.ranking;

import com.valvorio.reader.tsdq.view.repo.RankFragment;
import com.valvorio.reader.tsdq.view.repo.RankTabRecycleAdapter;

public class RankTabItemListener implements RankTabRecycleAdapter.RankTabClickListener {

    public final RankFragment fragment;

    public RankTabItemListener(RankFragment _fragment) {
        fragment = _fragment;
    }

}
