/*
 * Lists the user's reading history, newest first, and lets them manage it. loadRecords joins each
 * stored read record with its book row, builds recordItems and pushes that list into the view
 * model's LiveData, whose observer receives this activity. setSelectMode switches between browsing
 * and a select mode with checkboxes and a selection panel. EventBus events, delivered only while
 * the screen is started, open the delete panel or reload the list and return to browsing. Item
 * taps toggle selection, add a book to or remove it from the shelf, or open the book's detail
 * screen.
 */
package com.valvorio.reader.tsdq.view.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import app.store.BookShelfStore;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.db.entity.BookDao;
import com.valvorio.reader.tsdq.db.entity.BookRecord;
import com.valvorio.reader.tsdq.db.entity.BookRecordDao;
import com.valvorio.reader.tsdq.view.DetailActivity;
import com.valvorio.reader.tsdq.view.mine.readrecord.ReadRecordDelete;
import com.valvorio.reader.tsdq.view.mine.readrecord.ReadRecordRecycleAdapter;
import com.valvorio.reader.tsdq.view.mine.readrecord.ReadRecordSelect;
import com.valvorio.reader.tsdq.view.mine.readrecord.ReadRecordViewModel;
import com.valvorio.reader.tsdq.view.ui.BaseActivity;
import com.valvorio.reader.tsdq.view.ui.widget.ValvorioAppBar;

import app.store.db.ReaderStore;
import app.view.mine.listeners.ReadRecordClickListener;
import app.view.mine.listeners.ReadRecordListObserver;
import app.readrecord.ReadRecordBean;
import app.readrecord.ReadRecordEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.query.QueryBuilder;

public class ReadRecordActivity extends BaseActivity implements ReadRecordRecycleAdapter.OnItemClickListener {

    public ValvorioAppBar shelfAppBar;  //导航栏
    public RecyclerView recyclerView;           //列表
    public RelativeLayout relativeNoData;       //无数据

    public ReadRecordViewModel viewModel;
    public FragmentManager fragmentManager;     //弹窗管理器
    public ReadRecordSelect selectFragment;     //选择
    public ReadRecordDelete deleteFragment;     //删除
    public ReadRecordRecycleAdapter recordAdapter;
    /**
     * 1 means managing: the right title reads "完成" and checkboxes are shown. setSelectMode treats
     * every other value as normal browsing.
     */
    public int selectMode = 0;                             // 选择模式
    /**
     * Raw rows from the last loadRecords query, most recently read first. It can include records
     * whose book no longer exists.
     */
    public List<BookRecord> bookRecords = new ArrayList<>();
    /**
     * The list object the adapter was built with. This class hands it to the adapter but never
     * adds to it itself.
     */
    public List<ReadRecordBean> adapterItems = new ArrayList<>();  // 数据源
    /**
     * Built by loadRecords, with one bean per record whose book was found. Adapter positions index
     * into this list, and selection and shelf flags are edited on these beans in place.
     */
    public List<ReadRecordBean> recordItems = new ArrayList<>();    // 数据源

    public static void start(Context context) {
        context.startActivity(new Intent(context, ReadRecordActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_record);
        ButterKnife.bind(this);
        // Kept so the event handler and setSelectMode can add the panel fragments and later check
        // whether they are showing.
        fragmentManager = getSupportFragmentManager(); // 获取fragment 管理器

        shelfAppBar.setRightTitle("管理");
        shelfAppBar.setBackgroundColor(16777215);
        shelfAppBar.setCenterTitle(getResources().getString(R.string.read_record));
        shelfAppBar.setOnBack(view -> finish());
        shelfAppBar.setOnRight(new ReadRecordClickListener(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this)); //默认是纵向
        recordAdapter = new ReadRecordRecycleAdapter(this, adapterItems);
        recyclerView.setAdapter(recordAdapter);
        recordAdapter.setOnItemClickListener(this);

        //实例化阅读记录数据
        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(ReadRecordViewModel.class);
        // The observer is notified on each setValue while this activity is at least started, and
        // it is removed automatically when the activity is destroyed.
        viewModel.getRecords().observe(this, new ReadRecordListObserver(this));
        loadRecords();
    }

    // 加载全部记录
    public final void loadRecords() {
        //从数据库里面读出来
        QueryBuilder<BookRecord> bookRecordQueryBuilder = ReaderStore.daoSession.getBookRecordDao().queryBuilder();
        // Sorting by LastReadTime in descending order puts the most recently read book first, and
        // the join loop below keeps that order.
        bookRecordQueryBuilder.orderDesc(BookRecordDao.Properties.LastReadTime);
        // Runs synchronously on the calling thread, which is the main thread for every caller in
        // this class.
        bookRecords = bookRecordQueryBuilder.list();
        if (bookRecords == null) {
            return;
        }
        // The same list object is cleared and refilled, so beans from the previous load are
        // dropped along with their selection flags.
        recordItems.clear();
        for (BookRecord bookRecord : bookRecords) {
            QueryBuilder<Book> queryBuilder = ReaderStore.daoSession.getBookDao().queryBuilder();
            queryBuilder.where(BookDao.Properties.BookId.eq(bookRecord.getBookId()));
            // unique() returns null when no book matches, and greenDAO throws if more than one row
            // has this id.
            Book book = queryBuilder.build().unique();
            // Records whose book row is gone are skipped; for example, three records with one
            // deleted book yield two items.
            if (book != null) {
                // Both trailing flags start false, so every reload comes back out of select state.
                ReadRecordBean readRecordBean = new ReadRecordBean(book.getBookId(),book.getCover(), book.getName(), book.getAuthor(), bookRecord.getLastReadTime(),
                        bookRecord.getIsInShelf(), false, false);
                recordItems.add(readRecordBean);
            }
        }
        // LiveData dispatches even though the same list instance is set again, so the observer
        // sees the refilled contents.
        viewModel.getRecords().setValue(recordItems);
        // An empty result shows the no-data view in place of the list.
        if (recordItems.size() == 0) {
            relativeNoData.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            relativeNoData.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * MAIN delivers on the UI thread, which the fragment transaction and LiveData.setValue both
     * require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recordEvent(ReadRecordEvent messageEvent) {
        // Each "showDelete" adds a fresh delete panel into linear_app_root and replaces the
        // deleteFragment reference. Event types other than the two handled here are ignored.
        if ("showDelete".equals(messageEvent.eventType)) {
            ReadRecordDelete recordDelete = new ReadRecordDelete();
            Bundle args = new Bundle();
            args.putInt("content_view_id", R.layout.shelf_dialog_delete);
            recordDelete.setArguments(args);
            deleteFragment = recordDelete;
            fragmentManager.beginTransaction().add(R.id.linear_app_root, deleteFragment, "delete").commit();
        } else if ("refreshList".equals(messageEvent.eventType)) {
            loadRecords();
            setSelectMode(0);
        }
    }

    /**
     * Mode 1 marks every item as showing its checkbox with nothing selected, and adds a new
     * selection panel on each call. Any other value hides the checkboxes, clears selections and
     * dismisses whichever panels are visible. Both paths end by pushing recordItems to the view
     * model so the list redraws.
     */
    public final void setSelectMode(int value) {
        selectMode = value;
        if (value == 1) {// 点击右导航事件 管理   显示正在管理
            shelfAppBar.setRightTitle("完成");
            for (ReadRecordBean item : recordItems) {
                item.isShow = true;
                item.isSelect = false;
            }
            ReadRecordSelect recordSelect = new ReadRecordSelect();
            Bundle args = new Bundle();
            args.putInt("content_view_id", R.layout.shelf_dialog_select);
            recordSelect.setArguments(args);
            selectFragment = recordSelect;
            fragmentManager.beginTransaction().add(R.id.linear_app_root, selectFragment, "select").commit();
        } else {
            shelfAppBar.setRightTitle("管理");
            for (ReadRecordBean item : recordItems) {
                item.isShow = false;
                item.isSelect = false;
            }

            // isVisible is false for a panel that is not attached or was already removed, so only
            // panels on screen are dismissed.
            if (selectFragment != null && selectFragment.isVisible()) {
                selectFragment.dismissDialog();
            }

            if (deleteFragment != null && deleteFragment.isVisible()) {
                deleteFragment.dismissDialog();
            }
        }
        viewModel.getRecords().setValue(recordItems);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Positions outside recordItems, such as -1, are ignored.
        if (position <= -1 || position >= recordItems.size()) {
            return;
        }
        // In select mode every tap toggles selection, whichever child view was hit. The checkbox
        // image toggles selection even outside select mode.
        if (view.getId() == R.id.img_select || recordItems.get(position).isShow) {
            boolean isSelect = recordItems.get(position).isSelect;
            recordItems.get(position).isSelect = !isSelect;
        } else {
            // The add button flips shelf membership: 0 becomes 1 and any other value becomes 0.
            // The new value is written to the record, saved through BookShelfStore and copied onto
            // the bean.
            if (view.getId() == R.id.btn_add_book) {
                int inShelf = recordItems.get(position).isInShelf;
                String bookId = recordItems.get(position).bookId;
                BookRecord bookRecord = null;
                Book book = null;
                if (!TextUtils.isEmpty(bookId)) {
                    QueryBuilder<Book> queryBuilder = ReaderStore.daoSession.getBookDao().queryBuilder();
                    queryBuilder.where(BookDao.Properties.BookId.eq(bookId));
                    book = queryBuilder.build().unique();

                    //更新阅读记录
                    QueryBuilder<BookRecord> bookRecordQueryBuilder = ReaderStore.daoSession.getBookRecordDao().queryBuilder();
                    bookRecordQueryBuilder.where(BookRecordDao.Properties.BookId.eq(bookId));
                    bookRecord = bookRecordQueryBuilder.build().unique();
                }
                // Both rows must exist. An empty id leaves both null, and the tap is dropped
                // without a redraw.
                if (book == null || bookRecord == null) {
                    return;
                }
                if (inShelf == 0) {
                    bookRecord.setIsInShelf(1);
                    BookShelfStore.updateBook(book, bookRecord);
                    recordItems.get(position).isInShelf = 1;
                } else {
                    bookRecord.setIsInShelf(0);
                    BookShelfStore.updateBook(book, bookRecord);
                    recordItems.get(position).isInShelf = 0;
                }
            } else {
                // Any other tap outside select mode opens the book's detail screen if the book row
                // still exists.
                String bookId = recordItems.get(position).bookId;
                if (TextUtils.isEmpty(bookId)) {
                    return;
                }
                QueryBuilder<Book> queryBuilder = ReaderStore.daoSession.getBookDao().queryBuilder();
                queryBuilder.where(BookDao.Properties.BookId.eq(bookId));
                Book book = queryBuilder.build().unique();
                if (book == null) {
                    return;
                }
                DetailActivity.start(this, book);
                // Returning here skips the redraw, since no item changed.
                return;
            }
        }
        // Reached after a selection toggle or a shelf change, so the list shows the new flags.
        viewModel.getRecords().setValue(recordItems);
    }

    @Override
    public void onBackPressed() {
        // While either panel is visible, back leaves select mode and dismisses the panels instead
        // of closing the screen.
        if (fragmentManager != null
                && ((selectFragment != null && selectFragment.isVisible())
                || (deleteFragment != null && deleteFragment.isVisible()))) {
            setSelectMode(0);
        } else {
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, so registration is paired with
        // the unregister in onStop. Events posted while the screen is stopped are not delivered
        // here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
