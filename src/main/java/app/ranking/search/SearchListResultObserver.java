/*
 * Shows one page of search results in the list fragment. It switches between the results list and
 * the empty-state image and text, then replaces the fragment's book list with the page and redraws
 * the adapter.
 */
package app.ranking.search;

import android.view.View;

import androidx.lifecycle.Observer;

import com.valvorio.reader.tsdq.view.repo.search.SearchListFragment;

import java.util.List;

public class SearchListResultObserver implements Observer {

    public final SearchListFragment fragment;

    public SearchListResultObserver(SearchListFragment _fragment) {
        fragment = _fragment;
    }

    @Override
    public void onChanged(Object value) {
        List booksPage = (List) value;
        // A null page changes neither the visibility of the views nor the book list.
        if (booksPage != null) {
            // An empty page hides the list and shows both no-data views, while one or more books
            // does the reverse.
            if (booksPage.size() > 0) {
                fragment.recyclerView.setVisibility(View.VISIBLE);
                fragment.imgNodata.setVisibility(View.GONE);
                fragment.tvNodata.setVisibility(View.GONE);
            } else {
                fragment.recyclerView.setVisibility(View.GONE);
                fragment.imgNodata.setVisibility(View.VISIBLE);
                fragment.tvNodata.setVisibility(View.VISIBLE);
            }

            // The previous results are dropped, so each page replaces the list rather than adding
            // to it.
            SearchListFragment.getBooks(fragment).clear();
            SearchListFragment.getBooks(fragment).addAll(booksPage);
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
