/*
 * Shows the default search screen: a two-column grid of hot books and a list of past searches.
 * Both are drawn from lists this fragment owns and passes to its adapters by reference. It takes
 * the activity-scoped SearchViewModel, so the history and hot LiveData it observes are the same
 * instances the list fragment sees. It also subscribes to the repository's hot stream while its
 * view exists. A tap on a hot book opens its detail page, a tap on a history entry is posted on
 * the EventBus, and the delete icon clears the history through the view model.
 */
package com.valvorio.reader.tsdq.view.repo.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.view.DetailActivity;
import com.umeng.analytics.MobclickAgent;

import app.core.util.BookRepository;
import app.ranking.search.SearchHistoryBean;
import app.ranking.search.SearchHistoryObserver;
import app.ranking.search.SearchHotObserver;
import app.ranking.search.SearchPostConsumer;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class SearchDefFragment extends Fragment implements SearchHotRecycleAdapter.HotItemClickListener, SearchHistoryRecycleAdapter.HistoryItemClickListener {

    public RecyclerView recyclerView;
    public ImageView imgDel;
    public RecyclerView recyclerViewHistory;

    public SearchHotRecycleAdapter hotAdapter;
    /**
     * This is the same list instance the hot adapter renders, so code that changes it must also
     * notify hotAdapter before the grid redraws.
     */
    public List<Book> hotBooks = new ArrayList<>();
    /**
     * This is shared by reference with historyAdapter in the same way as hotBooks.
     */
    public List<SearchHistoryBean> historyItems = new ArrayList<>();
    public SearchHistoryRecycleAdapter historyAdapter;
    /**
     * Holds the subscription to the repository's hot stream; it is created in each onCreateView
     * and disposed in onDestroyView.
     */
    public Disposable hotDisposable;

    public SearchDefFragment() {
    }

    public SearchViewModel viewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LinearLayout rootView = (LinearLayout) inflater.inflate(
                R.layout.fragment_search_def, null);
        // Binding must come before the setup below, because it assigns the recyclerView, imgDel
        // and recyclerViewHistory that the next lines dereference.
        ButterKnife.bind(this, rootView);

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),2));
        hotAdapter = new SearchHotRecycleAdapter(getActivity(),hotBooks );
        recyclerView.setAdapter(hotAdapter);
        hotAdapter.setClickListener(this);

        recyclerViewHistory.setLayoutManager(new LinearLayoutManager((getActivity())));
        historyAdapter = new SearchHistoryRecycleAdapter(getActivity(),historyItems );
        recyclerViewHistory.setAdapter(historyAdapter);
        historyAdapter.setClickListener(this);

        // The model is scoped to the activity, not this fragment, so every fragment of the same
        // activity gets one shared instance; requireNonNull throws if the fragment is not
        // attached.
        viewModel = new ViewModelProvider(Objects.requireNonNull(getActivity()), new ViewModelProvider.NewInstanceFactory()).get(SearchViewModel.class);
        // The observers are tied to the view's lifecycle, so they stop getting updates once the
        // view is destroyed and do not pile up when the view is recreated.
        viewModel.historyLiveData.observe(getViewLifecycleOwner(),new SearchHistoryObserver(this));
        viewModel.getHotLiveData().observe(getViewLifecycleOwner(), new SearchHotObserver(this));

        hotDisposable = BookRepository.getInstance().hot()
            .subscribe(new SearchPostConsumer(this));

        return rootView;
    }

    /**
     * These static accessors let code that holds only a fragment reference reach the lists the
     * adapters render.
     */
    public static List<SearchHistoryBean> getHistoryItems(SearchDefFragment fragment) {
        return fragment.historyItems;
    }

    public static List<Book> getHotBooks(SearchDefFragment fragment) {
        return fragment.hotBooks;
    }

    @Override
    public void onPause() {
        // The page name must match the one used in onResume so the analytics service can pair the
        // start and end of each visit.
        MobclickAgent.onPageEnd("SearchDefault");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SearchDefault");
    }

    /**
     * The binding class wires this to the delete icon; clearHistory also stores the empty list.
     */
    public void onClick() {
        viewModel.clearHistory();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing here ends the hot subscription together with the view it feeds, and the next
        // onCreateView makes a new one.
        if (null != hotDisposable && !hotDisposable.isDisposed()) {
            hotDisposable.dispose();
        }
    }

    @Override
    public void onHotItemClick(View view, int position) {
        // getAdapterPosition can report -1 for a holder that is no longer bound, and the list may
        // have changed since the tap. With 3 books only positions 0 to 2 pass, and an empty list
        // rejects every position.
        if (position <0 || position > hotBooks.size()-1)
            return;
        Book book = hotBooks.get(position);
        DetailActivity.start(getActivity(), book);
    }

    @Override
    public void onItemClick(View view, int position) {
        // This uses the same bounds guard as the hot grid, checked against the history list.
        if (position < 0 || position > historyItems.size()-1)
            return;
        SearchHistoryBean bean = historyItems.get(position);
        // Any subscriber on the default bus for SearchHistoryBean receives the chosen entry; this
        // fragment does not start the search itself.
        EventBus.getDefault().post(bean);
    }
}
