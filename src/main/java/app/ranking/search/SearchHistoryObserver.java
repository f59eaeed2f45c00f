/*
 * Mirrors each new search history list from LiveData into the fragment's history list and redraws
 * the history adapter.
 */
package app.ranking.search;

import androidx.lifecycle.Observer;

import com.valvorio.reader.tsdq.view.repo.search.SearchDefFragment;

import java.util.List;

public class SearchHistoryObserver implements Observer {
    public final SearchDefFragment fragment;
    public SearchHistoryObserver(SearchDefFragment _fragment){
        fragment = _fragment;
    }
    @Override
    public void onChanged(Object value) {
        List<SearchHistoryBean> historyItems = (List<SearchHistoryBean>)value;
        // The list is cleared and refilled in place, so the object returned by getHistoryItems
        // stays the same and the emitted list is never swapped in.
        SearchDefFragment.getHistoryItems(fragment).clear();
        SearchDefFragment.getHistoryItems(fragment).addAll(historyItems);
        fragment.historyAdapter.notifyDataSetChanged();
    }
}
