/*
 * Bottom dialog that deletes the read-history entries marked as selected. It observes the
 * activity-scoped ReadRecordViewModel's record list through ReadRecordDeleteObserver. On
 * confirmation it removes each selected book's Book and BookRecord rows through the greenDAO
 * session, closes itself and posts a "refreshList" ReadRecordEvent so listeners reload the list.
 */
package com.valvorio.reader.tsdq.view.mine.readrecord;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import butterknife.ButterKnife;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.db.entity.BookDao;
import com.valvorio.reader.tsdq.db.entity.BookRecord;
import com.valvorio.reader.tsdq.db.entity.BookRecordDao;
import com.valvorio.reader.tsdq.view.shelf.ShelfBottomDialog;

import app.readrecord.ReadRecordBean;
import app.readrecord.ReadRecordDeleteObserver;
import app.readrecord.ReadRecordEvent;
import app.store.db.ReaderStore;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ReadRecordDelete extends ShelfBottomDialog {

    public ReadRecordViewModel viewModel;

    public TextView tvDelete;
    public TextView tvCancel;

    /**
     * Selection lives in each bean's isSelect flag; onClick reads this list, and getItems exposes
     * the same instance.
     */
    public List<ReadRecordBean> items = new ArrayList<>();

    public void onClick(View view) {
       if (view.getId() == R.id.tv_cancel) {
            dismissDialog();
       } else if (view.getId() == R.id.tv_delete) {
           for (ReadRecordBean bean : items) {
                if (bean.isSelect) {
                    String bookId = bean.bookId;
                    // unique() yields null when no row matches the id and throws when more than
                    // one does.
                    Book book= ReaderStore.daoSession.getBookDao().queryBuilder().where(BookDao.Properties.BookId.eq(bookId)).build().unique();
                    BookRecord bookRecord = ReaderStore.daoSession.getBookRecordDao().queryBuilder().where(BookRecordDao.Properties.BookId.eq(bookId)).build().unique();
                    ReaderStore.daoSession.getBookRecordDao().delete(bookRecord);
                    ReaderStore.daoSession.getBookDao().delete(book);
                }
            }
            // The dialog closes and the refresh event is posted even when no bean was selected; in
            // that case no rows are touched.
            dismissDialog();
            ReadRecordEvent event = new ReadRecordEvent("refreshList");
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        ViewModelProvider.NewInstanceFactory factory = new ViewModelProvider.NewInstanceFactory();
        // Scoping to the activity rather than this fragment returns the same view model that
        // ReadRecordSelect uses; requireNonNull throws if the fragment is not attached.
        viewModel = new ViewModelProvider(Objects.requireNonNull(getActivity()), factory)
                .get(ReadRecordViewModel.class);
        LiveData<List<ReadRecordBean>> liveData = viewModel.getRecords();
        // Bound to the view lifecycle, so the observer is dropped when the dialog's view is
        // destroyed.
        liveData.observe(getViewLifecycleOwner(), new ReadRecordDeleteObserver(this));
    }

    public static List getItems(ReadRecordDelete delete) {
        return delete.items;
    }

    public void dismissDialog() {
        // When the dialog is not attached the manager is null and nothing happens; commit runs
        // later and throws if the host state was already saved.
        FragmentManager fmn = getFragmentManager();

        if (fmn!=null) {
            fmn.beginTransaction()
                    .remove(this)
                    .commit();
        }
    }
}
