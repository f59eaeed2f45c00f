/*
 * Receives a hot-book list from an RxJava stream and posts it to the view model's hot-book
 * LiveData.
 */
package app.ranking.search;

import com.valvorio.reader.tsdq.view.repo.search.SearchDefFragment;

import java.util.List;

public class SearchPostConsumer implements io.reactivex.functions.Consumer {
    public final SearchDefFragment fragment;
    public SearchPostConsumer(SearchDefFragment _fragment){
        fragment = _fragment;
    }
    @Override
    public void accept(Object value) {
        List hotBooks = (List) value;
        // postValue can be called off the main thread, and LiveData delivers the value to
        // observers later on the main thread.
        fragment.viewModel.getHotLiveData().postValue(hotBooks);
    }
}
