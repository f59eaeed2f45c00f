/*
 * Runs keyword searches and shows the matching books in a vertical list, and a tap on a book opens
 * its detail page. A search calls the repository's service off the main thread, then is saved and
 * converted on the main thread. The results go to the result LiveData of the activity-scoped
 * SearchViewModel, not straight into this fragment; the keyword and result observers registered in
 * onCreateView are built with this fragment. Only one search runs at a time, and a running one is
 * disposed when the fragment is destroyed.
 */
package com.valvorio.reader.tsdq.view.repo.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.view.DetailActivity;
import com.umeng.analytics.MobclickAgent;

import app.core.util.BookRepository;
import app.ranking.search.SearchListObserver;
import app.ranking.search.SearchListResultObserver;
import app.ranking.search.SearchWebClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SearchListFragment extends Fragment implements SearchListRecycleAdapter.BookItemClickListener{
    public RecyclerView recyclerView;
    public ImageView imgNodata;
    public TextView tvNodata;
    public TextView vBtnSearchByNet;

    public Disposable disposable;
    public SearchViewModel viewModel;
    public SearchListRecycleAdapter adapter;
    /**
     * This is the same list instance the adapter renders, so a change to it needs a notify on
     * adapter before it shows.
     */
    public List<Book> books = new ArrayList<>();

    public SearchListFragment() {
    }

    /**
     * Empty or null keywords return before any earlier search is cancelled, so they leave the
     * current results in place.
     */
    public final void search(String keyword) {
        if (TextUtils.isEmpty(keyword))
            return;
        // An earlier search still running is disposed of first, so its late results cannot
        // overwrite this one's.
        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // subscribeOn runs the network call on the io scheduler. Because observeOn comes before
        // both maps, saveSearch and convert run on the main thread.
        disposable = BookRepository.getInstance().service.search(keyword)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(it -> BookRepository.saveSearch(keyword, it))
            .map(BookRepository::convert)
            .onErrorReturnItem(new ArrayList<>())
            .subscribe(
                new Consumer<List<Book>>() {
                    // onErrorReturnItem sits after both maps, so a failure in the request, in
                    // saveSearch or in convert arrives here as an empty list. No error handler is
                    // needed, and the screen gets an empty result.
                    @Override
                    public void accept(List<Book> beans) throws Exception {
                        // The result goes to the shared view model, where the result observer
                        // registered in onCreateView picks it up.
                        viewModel.getResultLiveData().postValue(beans);
                    }
                }
            );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search_list, null);
        // Bind first, because the lines after it use the views that binding assigns.
        ButterKnife.bind(this, root);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SearchListRecycleAdapter(getActivity(),books);
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(this);
        vBtnSearchByNet.setOnClickListener(new SearchWebClickListener(this));

        // Activity scope makes this the same model the default fragment uses, so a keyword set
        // anywhere in the activity reaches the observer registered next.
        viewModel = new ViewModelProvider(Objects.requireNonNull(getActivity()), new ViewModelProvider.NewInstanceFactory()).get(SearchViewModel.class);
        viewModel.getKeywordLiveData().observe(getViewLifecycleOwner(),new SearchListObserver(this));
        viewModel.getResultLiveData().observe(getViewLifecycleOwner(), new SearchListResultObserver(this));

        return root;
    }

    /**
     * These static helpers give code that holds only a fragment reference access to its view model
     * and its list, and a way to start a search.
     */
    public static SearchViewModel getViewModel(SearchListFragment fragment) {
        return fragment.viewModel;
    }

    public static void searchFor(SearchListFragment fragment, String keyword) {
        fragment.search(keyword);
    }

    public static List<Book> getBooks(SearchListFragment fragment) {
        return fragment.books;
    }

    @Override
    public void onPause() {
        // The page name must match the one in onResume so the analytics service can pair each
        // visit.
        MobclickAgent.onPageEnd("SearchList");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SearchList");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This ends a search still in flight when the fragment goes away; otherwise its result
        // would still be posted to the activity-scoped LiveData.
        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void onBookItemClick(View view, int position) {
        // This rejects -1 and positions past the end; with an empty list every position fails the
        // check.
        if (position < 0 || position > books.size()-1)
            return;
        Book book = books.get(position);
        DetailActivity.start(getActivity(), book);
    }
}
