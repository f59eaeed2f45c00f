/*
 * One ranking page for a single gender, with a tab list of three rankings and a list of books
 * fetched page by page from BookRepository. onCreate reads the "sex" and "tabType" arguments, maps
 * tabType to a sort key and book status, and starts the first load. onCreateView then hands the
 * same tabTitles and books lists to the two adapters, so the load callback's notifyDataSetChanged
 * shows new books. Tab and row clicks reach this fragment through listener objects that hold it. A
 * tab click rewrites sort, bookStatus and page in place and calls loadData again.
 */
package com.valvorio.reader.tsdq.view.repo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.umeng.analytics.MobclickAgent;

import app.core.util.BookRepository;
import app.model.BookStatus;
import app.model.Gender;
import app.ranking.RankListItemListener;
import app.ranking.RankLoadMoreListener;
import app.ranking.RankTabItemListener;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class RankFragment extends Fragment {

  public RecyclerView recycleTab;
  public RecyclerView recycleDetail;
  public SmartRefreshLayout refreshLayout;
  public List<String> tabTitles = new ArrayList<>();
  public RankTabRecycleAdapter tabAdapter;
  public RankListRecycleAdapter detailAdapter;
  public String tabType;
  /**
   * The first page is 0, and only a page-0 result replaces books; any other page appends.
   */
  public int page = 0;
  public int pageSize = 10;
  public Gender gender;
  /**
   * This default matches the "热度" tab and stays in force when tabType is null or matches no
   * branch.
   */
  public String sort = "readerFollow";
  public BookStatus bookStatus;
  public List<Book> books = new ArrayList<>();
  /**
   * Each completed load sets this to true when fewer than 10 books arrived.
   */
  public boolean noMoreData = false;
  public Disposable disposable;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle arguments = getArguments();
    if (arguments != null) {
      String sex = arguments.getString("sex");
      // Any other value, including a missing argument, gives FEMALE; with no arguments at all,
      // gender and tabType stay null.
      gender = ("男".equals(sex)) ? Gender.MALE : Gender.FEMALE;
      tabType = arguments.getString("tabType");
    }

    tabTitles.add("大热榜");
    tabTitles.add("高分榜");
    tabTitles.add("完本榜");
    // When tabType matches none of these, sort stays "readerFollow" and bookStatus stays null.
    if ("热度".equals(tabType)) {
      sort = "readerFollow";
      bookStatus = null;
    } else if ("排行".equals(tabType)) {
      sort = "score";
      bookStatus = null;
    } else if ("完本".equals(tabType)) {
      sort = null;
      bookStatus = BookStatus.WRITE_OVER;
    }
    loadData();
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    LinearLayout frgView = (LinearLayout) inflater.inflate(R.layout.fragment_rank, null);
    // This fills recycleTab, recycleDetail and refreshLayout through RankFragment_ViewBinding, so
    // it must run before the lines below use them.
    ButterKnife.bind(this, frgView);
    recycleTab.setLayoutManager(new LinearLayoutManager(getActivity()));
    tabAdapter = new RankTabRecycleAdapter(getActivity(), tabTitles);
    recycleTab.setAdapter(tabAdapter);
    tabAdapter.setOnItemClickListener(new RankTabItemListener(this));

    recycleDetail.setLayoutManager(new LinearLayoutManager(getActivity()));
    // The adapter shares this fragment's books list, so loadData's clear and addAll show up once
    // it is notified.
    detailAdapter = new RankListRecycleAdapter(getActivity(), books);
    recycleDetail.setAdapter(detailAdapter);
    detailAdapter.setOnItemClickListener(new RankListItemListener(this));

    // Pull-to-refresh is off, and only load-more stays active.
    refreshLayout.setEnableRefresh(false);
    refreshLayout.setOnLoadMoreListener(new RankLoadMoreListener(this));
    // 选中哪个
    if ("热度".equals(tabType)) {
      // The selected tab and the rank type follow the same mapping as onCreate: 0 for
      // readerFollow, 1 for score and 2 for finished books.
      tabAdapter.setSelectedIndex(0);
      detailAdapter.setRankType(0);
    } else if ("排行".equals(tabType)) {
      tabAdapter.setSelectedIndex(1);
      detailAdapter.setRankType(1);
    } else if ("完本".equals(tabType)) {
      tabAdapter.setSelectedIndex(2);
      detailAdapter.setRankType(2);
    }

    tabAdapter.notifyDataSetChanged();
    detailAdapter.notifyDataSetChanged();

    return frgView;
  }

  /**
   * The two arguments written here are read back in onCreate.
   */
  public static RankFragment newInstance(String sex, String tabType) {
    RankFragment myFragment = new RankFragment();
    Bundle args = new Bundle();
    args.putString("sex", sex);
    args.putString("tabType", tabType);
    myFragment.setArguments(args);
    return myFragment;
  }

  public final void loadData() {
    // Only a success consumer is given, and the Disposable is kept so that onDestroy can cancel
    // the request.
    disposable =
        BookRepository.getInstance()
            .getCategoryBooks(page, pageSize, gender, null, null, bookStatus, null, sort)
            .subscribe(
                new io.reactivex.functions.Consumer() {
                  @Override
                  public void accept(Object result) {
                    List<Book> bookList = (List<Book>) result;
                    // A page-0 result replaces the list, as after a tab switch; later pages are
                    // appended.
                    if (page == 0) {
                      books.clear();
                    }
                    books.addAll(bookList);
                    detailAdapter.notifyDataSetChanged();
                    // The test uses the literal 10, not pageSize. A page of 7 books sets the flag
                    // to true, while a full page of 10 leaves it false.
                    noMoreData = bookList.size() == 0 || bookList.size() < 10;
                  }
                });
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Disposing stops a late result from touching this fragment's lists and adapter after
    // destruction.
    if (disposable != null && !disposable.isDisposed()) {
      disposable.dispose();
    }
  }

  @Override
  public void onPause() {
    // The page end is reported before super.onPause, and its matching start in onResume comes
    // after super.onResume, using the same page name.
    MobclickAgent.onPageEnd("RepoRanking");
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onPageStart("RepoRanking");
  }

  public static int getPage(RankFragment fragment) {
    return fragment.page;
  }
}
