/*
 * Bottom sheet that confirms removal of the shelf books the user marked. The books list is exposed
 * through the static getBooks accessor, and a BottomDeleteObserver is registered on the book list
 * of the activity-scoped ShelfViewModel. On confirm, each selected book's record is marked as off
 * the shelf through BookShelfStore. The fragment then removes itself and posts an AddBookEvent
 * with "refreshShelf" on the default EventBus. Cancel only removes the fragment. The view model is
 * obtained in onCreate, before onViewCreated subscribes to it.
 */
package com.valvorio.reader.tsdq.view.shelf;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import butterknife.ButterKnife;

import app.store.BookShelfStore;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.db.entity.BookDao;
import com.valvorio.reader.tsdq.db.entity.BookRecord;
import com.valvorio.reader.tsdq.db.entity.BookRecordDao;

import app.store.db.ReaderStore;
import app.shelf.AddBookEvent;
import app.shelf.BottomDeleteObserver;
import app.shelf.ShelfBookBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class BottomDeleteDialog extends ShelfBottomDialog {

    public TextView tvDelete;
    public TextView tvCancel;
    public ShelfViewModel viewModel;

    /**
     * starts empty; only entries with isSelect set are acted on when delete is tapped
     */
    public List<ShelfBookBean> books = new ArrayList<>();

    /**
     * dispatches by view id for both buttons, whose click listeners are attached in
     * BottomDeleteDialog_ViewBinding
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_delete:
                for (ShelfBookBean book : books) {
                    if (book.isSelect) {
                        String bookId = book.bookId;
                        // both lookups use unique(), so they expect at most one Book and one
                        // BookRecord row per bookId
                        Book delbook = ReaderStore.daoSession.getBookDao().queryBuilder().where(BookDao.Properties.BookId.eq(bookId)).build().unique();
                        BookRecord record = ReaderStore.daoSession.getBookRecordDao().queryBuilder().where(BookRecordDao.Properties.BookId.eq(bookId)).build().unique();
                        // the record is kept with its in-shelf flag cleared to 0 rather than
                        // deleted, and BookShelfStore.updateBook gets both the book and the
                        // changed record
                        record.setIsInShelf(0);
                        BookShelfStore.updateBook(delbook, record);
                    }
                }
                // removal happens only after every selected book has been updated;
                // getFragmentManager is null when the fragment is not attached, and then the
                // removal is skipped
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager != null) {
                    fragmentManager.beginTransaction().remove(this).commit();
                }
                // posted even when no book was selected
                AddBookEvent event = new AddBookEvent("refreshShelf");
                EventBus.getDefault().post(event);
                break;
            case R.id.tv_cancel:
                FragmentManager manager = getFragmentManager();
                if (manager != null) {
                    manager.beginTransaction().remove(this).commit();
                }
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // ButterKnife.bind runs first so the views are in place before the observer is registered;
        // tying the observer to the view lifecycle stops updates once the view is destroyed
        viewModel.getBooksData().observe(getViewLifecycleOwner(), new BottomDeleteObserver(BottomDeleteDialog.this));
    }

    /**
     * static accessor returning the books field itself, not a copy, as a raw List
     */
    public static List getBooks(BottomDeleteDialog dialog) {
        return dialog.books;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the activity scope means every fragment of the same activity gets one shared
        // ShelfViewModel, which is how this dialog and DialogSelect see the same book list;
        // requireNonNull fails at once if the fragment has no activity yet
        viewModel = new ViewModelProvider(Objects.requireNonNull(getActivity()), new ViewModelProvider.NewInstanceFactory()).get(ShelfViewModel.class);
    }
}
