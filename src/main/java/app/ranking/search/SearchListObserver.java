/*
 * Starts a search in the list fragment each time the observed keyword changes, passing the new
 * keyword along.
 */
package app.ranking.search;

import androidx.lifecycle.Observer;

import com.valvorio.reader.tsdq.view.repo.search.SearchListFragment;

public class SearchListObserver implements Observer {
    public final SearchListFragment fragment;

    public SearchListObserver(SearchListFragment _fragment) {
        fragment = _fragment;
    }

    @Override
    public void onChanged(Object keyword) {
        // The value is cast to String, so the observed LiveData must hold strings.
        SearchListFragment.searchFor(fragment, (String) keyword);
    }
}
