/*
 * Copies each non-null hot-book list from LiveData into the fragment's hot-book list and refreshes
 * the hot adapter.
 */
package app.ranking.search;

import androidx.lifecycle.Observer;

import com.valvorio.reader.tsdq.view.repo.search.SearchDefFragment;

import java.util.List;

public class SearchHotObserver implements Observer {
    public final SearchDefFragment fragment;
    public SearchHotObserver(SearchDefFragment _fragment){
        fragment = _fragment;
    }
    @Override
    public void onChanged(Object value) {
        List hotBooks = (List)value;
        // A null emission leaves the current hot books and their display untouched.
        if (hotBooks != null) {
            SearchDefFragment.getHotBooks(fragment).clear();
            SearchDefFragment.getHotBooks(fragment).addAll(hotBooks);
            fragment.hotAdapter.notifyDataSetChanged();
        }

    }

}
