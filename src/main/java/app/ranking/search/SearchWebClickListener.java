/*
 * When the view is clicked, opens an in-app web page that runs a search on a public search engine
 * for the current keyword.
 */
package app.ranking.search;

import android.net.Uri;
import android.view.View;

import com.valvorio.reader.tsdq.view.WebBookActivity;
import com.valvorio.reader.tsdq.view.repo.search.SearchListFragment;

public class SearchWebClickListener implements View.OnClickListener {

    public final SearchListFragment fragment;

    public SearchWebClickListener(SearchListFragment _fragment) {
        fragment = _fragment;
    }

    @Override
    public void onClick(View v) {
        String keyword = fragment.viewModel.getKeywordLiveData().getValue();
        // A keyword that was never set gives an empty query instead of the text null in the
        // address.
        if (null == keyword) {
            keyword = "";
        }
        // Uri.encode escapes spaces and non-ASCII characters so the keyword stays a single query
        // value, and a fixed suffix is added after it.
        WebBookActivity.start(fragment.getContext(), "https://m.so.com/s?q=" + Uri.encode(keyword) + "-小说");
    }
}
