/*
 * Shows the home bookshelf: the shelf list is rebuilt from the local database, ordered by last
 * read time, and published through an activity-scoped view model whose observers drive the list
 * and the recommended-book card. Taps on a book either toggle its selection or open it, depending
 * on the select mode. setSelectMode flips the header icons, resets every item's isShow and
 * isSelect flags and announces the change on the event bus. Event bus registration spans onStart
 * to onStop, and a refresh event reloads the shelf. Background fetches from onCreate and
 * pull-to-refresh hand their results to a refresh consumer, and their handles are disposed in
 * onDestroy.
 */
package com.valvorio.reader.tsdq.view.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.bo.webimport.NetBookPart;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.db.entity.BookDao;
import com.valvorio.reader.tsdq.db.entity.BookRecord;
import com.valvorio.reader.tsdq.db.entity.BookRecordDao;
import com.valvorio.reader.tsdq.db.entity.Chapter;
import com.valvorio.reader.tsdq.db.entity.ChapterDao;
import com.valvorio.reader.tsdq.view.DetailActivity;
import com.valvorio.reader.tsdq.view.FileImportActivity;
import com.valvorio.reader.tsdq.view.ReadActivity;
import com.valvorio.reader.tsdq.view.SearchActivity;
import com.valvorio.reader.tsdq.view.WebBookActivity;
import com.valvorio.reader.tsdq.view.shelf.ShelfListRecycleAdapter;
import com.valvorio.reader.tsdq.view.shelf.ShelfViewModel;
import com.umeng.analytics.MobclickAgent;

import app.store.db.ReaderStore;
import app.model.SourceType;
import app.core.util.BookRepository;
import app.home.row.RecommendObserver;
import app.home.row.ShelfListObserver;
import app.home.row.ShelfRefreshConsumer;
import app.shelf.AddBookEvent;
import app.shelf.ShelfBookBean;
import app.shelf.ShelfMoreDialog;
import app.core.common.base.ui.scale.ScreenScale;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.greendao.query.QueryBuilder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class ShelfFragment extends Fragment implements ShelfListRecycleAdapter.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    public ImageView shelfIconMore;
    public ImageView shelfIconSearch;
    public ImageView shelfIconSignIn;
    public ImageView imgRecomCover;
    public TextView  tvRecomTitle;
    public TextView  tvRecomIntroduce;
    public TextView  tvSure;
    public RecyclerView          recyclerView;
    public SwipeRefreshLayout    swipeRefresh;
    public FrameLayout           systemBarPadding;
    public ShelfListRecycleAdapter shelfListAdapter;

    /**
     * Result of the last record query in loadShelfBooks, including records that are not on the
     * shelf.
     */
    public        List<BookRecord>   bookRecords = new ArrayList<>();
    /**
     * List the adapter is built over; the shelf-manager menu item checks it before entering select
     * mode.
     */
    public        List<ShelfBookBean>shelfBooks = new ArrayList<>();
    /**
     * Rows rebuilt by loadShelfBooks and published to the view model; onItemClick indexes into
     * this list, so positions must match what was last published.
     */
    public        List<ShelfBookBean>displayBooks= new ArrayList<>();
    public        int                selectMode  = 0;        //书籍选择模式，1为选择模式，0为非选择模式
    public        int                pendingPosition = 0;
    public Disposable loadDisposable, refreshDisposable;

    public ShelfViewModel shelfViewModel;
    public Book recommendBook;

    public ShelfFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, not the fragment, so the same ShelfViewModel instance is
        // returned for every fragment of that activity.
        shelfViewModel = new ViewModelProvider(Objects.requireNonNull(getActivity()),new ViewModelProvider.NewInstanceFactory()).get(ShelfViewModel.class);
        // The handle is kept so onRefresh can dispose of this fetch if it is still running and
        // onDestroy can dispose of it.
        refreshDisposable = BookRepository.getInstance().fetchShelfData().subscribe(new ShelfRefreshConsumer(this));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_shelf, null);
        ButterKnife.bind(this, root);
        // Sizes the spacer view to the status bar height so the header sits below the system bar.
        systemBarPadding.getLayoutParams().height = ScreenScale.statusBarHeight;
        swipeRefresh.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        //书籍列表
        shelfListAdapter = new ShelfListRecycleAdapter(getActivity(), shelfBooks);
        recyclerView.setAdapter(shelfListAdapter);
        shelfListAdapter.setItemClickListener(this);

        // Observers are tied to the view lifecycle, so they stop receiving data when the view is
        // destroyed, even while the fragment itself lives on.
        shelfViewModel.getBookData().observe(getViewLifecycleOwner(),new RecommendObserver(this));
        shelfViewModel.getBooksData().observe(getViewLifecycleOwner(), new ShelfListObserver(this));
        return root;
    }

    /**
     * Receives every click that the view binding wires up and dispatches on the view id.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shelf_sure:
                // 确认时跳出选择模式
                setSelectMode(0);
                break;
            case R.id.linera_add_book:
                // Adding a book is ignored while items are being selected.
                if(selectMode ==0){
                    AddBookEvent event = new AddBookEvent("addBook");
                    EventBus.getDefault().post(event);
                }
                break;
            case R.id.shelf_icon_search:
                SearchActivity.start(getActivity());
                break;
            case R.id.shelf_icon_more:
                ShelfMoreDialog dialog = new ShelfMoreDialog(view.getContext());
                View menu = LayoutInflater.from(view.getContext()).inflate(R.layout.menu_shelf_more, null);
                View.OnClickListener listener = v -> {
                    menuClickListener.onClick(v);
                    dialog.cancel();
                };
                menu.findViewById(R.id.linear_local_import).setOnClickListener(listener);
                menu.findViewById(R.id.linear_shelf_manager).setOnClickListener(listener);
                // Both margins start at -1 and are then derived from the tapped icon, so the menu
                // lands 20 px below the icon with its end edge under the icon's right edge; for
                // example, an icon with bottom 120 and right 1000 on a 1080 px screen gives
                // topMargin 140 and end margin 80.
                int marginTop = -1;
                int marginLR = -1;
                if (marginTop == -1) {
                    marginTop = view.getBottom() + 20;
                }
                if (marginLR == -1) {
                    marginLR = view.getRight();
                }
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (marginTop != -1) {
                    layoutParams.topMargin = marginTop;
                }
                if (marginLR != -1) {
                    layoutParams.setMarginEnd(ScreenScale.screenWidth - marginLR);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                }
                dialog.container.addView(menu, layoutParams);
                dialog.show();
                break;
            case R.id.cv_recommend_book:
                if (selectMode == 0){
                    // The card does nothing until a recommended book has been delivered.
                    if (recommendBook == null) return;
                    DetailActivity.start(getActivity(), recommendBook);
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // An earlier fetch still running (e.g. the one from onCreate) is disposed of before the
        // handle is replaced, so only the latest fetch is left for onDestroy.
        if (refreshDisposable != null && !refreshDisposable.isDisposed())
            refreshDisposable.dispose();
        refreshDisposable = BookRepository.getInstance().fetchShelfData().subscribe(new ShelfRefreshConsumer(this));
    }

    // 刷新自己
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void shelfBookEventbus(AddBookEvent event) {
        // Runs on the main thread because it touches views and calls LiveData.setValue; event
        // types other than "refreshShelf" are ignored.
        if(event==null)
            return;
        if ("refreshShelf".equals(event.eventType)) {
            loadShelfBooks();
            setSelectMode(0);
        }
    }

    //书架更多菜单中的功能选项
    public final View.OnClickListener menuClickListener = new View.OnClickListener() {
        // Each menu click is forwarded here and the dialog is then cancelled by the wrapper
        // listener in onClick.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.linear_shelf_manager:
                    // Select mode is only entered when shelfBooks has at least one entry.
                    if (shelfBooks == null || shelfBooks.size() == 0) return;
                    setSelectMode(1);
                    break;

                case R.id.linear_local_import:
                    FileImportActivity.start(getActivity());
                    break;
            }
        }
    };

    @Override
    public void onItemClick(View view, int position) {
        // Out-of-range positions are ignored, which guards against clicks arriving after
        // displayBooks has shrunk.
        if (position > -1 && position < displayBooks.size()) {
            // In select mode (isShow) a tap anywhere on the row toggles it, and outside select
            // mode only a tap on the select icon does; republishing the same list makes the
            // observer redraw the checkmarks.
            if (view.getId() == R.id.img_select || displayBooks.get(position).isShow) {
                boolean isSelected = displayBooks.get(position).isSelect;
                displayBooks.get(position).isSelect = !isSelected;
                shelfViewModel.getBooksData().setValue(displayBooks);
            } else {
                // A book with an empty id, or one with no matching Book row, is not opened.
                String bookId = displayBooks.get(position).bookId;
                if (TextUtils.isEmpty(bookId)) return;
                QueryBuilder<Book> qb = ReaderStore.daoSession.getBookDao().queryBuilder();
                qb.where(BookDao.Properties.BookId.eq(bookId));
                Book book = qb.unique();
                if (book != null) {
                    // Books whose source type is NET open in the web reader, and every other
                    // source type opens in the local reader.
                    if (SourceType.NET.name().equals(book.getSourceType()))
                        WebBookActivity.openBookUrl(getActivity(), book);
                    else
                        ReadActivity.start(getActivity(), book);
                }
            }
        }
    }



    /**
     * Static accessor for callers that hold the fragment but not its view model field.
     */
    public static ShelfViewModel getViewModel(ShelfFragment fragment){
        return fragment.shelfViewModel;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // The shelf is not reloaded while in select mode, so selections made before the fragment
        // stopped survive a restart.
        if (selectMode == 0){
            loadShelfBooks();
        }
    }

    /**
     * Runs all queries synchronously on the calling thread: one record query, then one chapter
     * query and one book query for each shelved record.
     */
    public final void loadShelfBooks() {
        QueryBuilder<BookRecord> bookRecordQueryBuilder = ReaderStore.daoSession.getBookRecordDao().queryBuilder();
        // Descending order puts the most recently read book first.
        bookRecordQueryBuilder.orderDesc(BookRecordDao.Properties.LastReadTime);
        bookRecords = bookRecordQueryBuilder.list();
        // With no records at all, displayBooks is neither cleared nor republished, so the list
        // keeps its previous content.
        if (bookRecords.size() == 0) {
            return;
        }
        displayBooks.clear();
        for (BookRecord bookRecord : bookRecords) {
            // Records with isInShelf equal to 0 are skipped.
            if (bookRecord.getIsInShelf() == 0) {
                continue;
            }
            String bookId = bookRecord.getBookId();
            int bookChapterIndex = bookRecord.getRecordChapter();
            QueryBuilder<Chapter> chapterQueryBuilder = ReaderStore.daoSession.getChapterDao().queryBuilder();
            // Looks up the chapter whose order equals the recorded chapter index for this book;
            // unique() returns null if none is stored.
            chapterQueryBuilder.where(ChapterDao.Properties.BookId.eq(bookId), ChapterDao.Properties.ChapterOrder.eq(bookChapterIndex));
            Chapter chapter = chapterQueryBuilder.unique();

            QueryBuilder<Book> bookQueryBuilder = ReaderStore.daoSession.getBookDao().queryBuilder();
            bookQueryBuilder.where(BookDao.Properties.BookId.eq(bookRecord.getBookId()));
            Book book = bookQueryBuilder.build().unique();
            // A record with no matching Book row is dropped from the shelf.
            if (book != null) {
                ShelfBookBean bookBean = new ShelfBookBean(
                        bookRecord.getBookId(),
                        book.getCover(),
                        book.getName(),
                        book.getAuthor(),
                        bookRecord.getRecordChapter(),
                        "",
                        book.getIntro(),
                        false,
                        false);
                if (chapter != null) {
                    bookBean.bookChapter = chapter.getTitle();
                } else if (SourceType.NET.name().equals(book.getSourceType())) {
                    // For NET books without a stored chapter, the chapter label comes from the
                    // NetBookPart JSON held in the record's extra field; if that parses to null,
                    // bookChapter is left unchanged.
                    NetBookPart part = new Gson().fromJson(bookRecord.getJsonExtra(), NetBookPart.class);
                    if (part != null)
                        bookBean.bookChapter = part.getPartTitle();
                }
                displayBooks.add(bookBean);
            }
        }
        // The same list instance is published every time, so observers see in-place changes as
        // well.
        shelfViewModel.getBooksData().setValue(displayBooks);
    }

    /**
     * Needs the header views to be bound, so it may only be called once onCreateView has run.
     */
    public final void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
        // Only the value 1 enters select mode; any other value is treated as normal mode.
        if (selectMode == 1) {
            //书架选择模式
            shelfIconMore.setVisibility(View.GONE);
            shelfIconSearch.setVisibility(View.GONE);
            shelfIconSignIn.setVisibility(View.GONE);
            tvSure.setVisibility(View.VISIBLE);

            for (ShelfBookBean shelfBook : displayBooks) {
                shelfBook.isShow = true;
                shelfBook.isSelect = false;
            }
            AddBookEvent event = new AddBookEvent("showSelect");
            EventBus.getDefault().post(event);
        } else {
            shelfIconMore.setVisibility(View.VISIBLE);
            shelfIconSearch.setVisibility(View.VISIBLE);
            // The sign-in icon stays hidden in both modes.
            shelfIconSignIn.setVisibility(View.GONE);
            tvSure.setVisibility(View.GONE);

            for (ShelfBookBean shelfBook : displayBooks) {
                shelfBook.isShow = false;
                shelfBook.isSelect = false;
            }
            AddBookEvent event = new AddBookEvent("hideSelect");
            EventBus.getDefault().post(event);
        }
        // Published after the flags are reset so the list redraws with the new mode.
        shelfViewModel.getBooksData().setValue(displayBooks);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing of pending subscriptions stops their consumers from being called after the
        // fragment is destroyed.
        if (loadDisposable != null && !loadDisposable.isDisposed())
            loadDisposable.dispose();
        if (refreshDisposable != null && !refreshDisposable.isDisposed())
            refreshDisposable.dispose();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the register call in onStart, so events are only delivered while the fragment
        // is started.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        // Reports the end of the "HomeShelf" page view to the analytics agent; onResume reports
        // its start.
        MobclickAgent.onPageEnd("HomeShelf");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HomeShelf");
    }

}
