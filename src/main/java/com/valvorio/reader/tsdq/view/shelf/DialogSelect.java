/*
 * Bottom bar for multi-select mode on the shelf. The select button sets or clears every book's
 * isSelect flag and pushes the list into the activity-scoped ShelfViewModel, which
 * DialogSelectObserver watches from onViewCreated. The delete button posts a "showDelete"
 * AddBookEvent on EventBus, but only while selectedCount is positive. This class reads allBooks
 * and selectedCount but nothing here updates them.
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

import com.valvorio.reader.mfxszsdq.R;

import app.shelf.AddBookEvent;
import app.shelf.DialogSelectObserver;
import app.shelf.ShelfBookBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class DialogSelect extends ShelfBottomDialog {
    public TextView tvSelect;
    public TextView tvDelete;

    /**
     * compared with the list size to choose between select-all and deselect-all, and gates the
     * delete button; starts at 0
     */
    public int selectedCount = 0;
    public List<ShelfBookBean> allBooks = new ArrayList<>();
    public List<ShelfBookBean> selectedBooks = new ArrayList<>();

    public ShelfViewModel viewModel;

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_select:
                // rebuilt from allBooks by reference, so the flags set below change the same
                // ShelfBookBean objects held in allBooks
                selectedBooks.clear();
                selectedBooks.addAll(allBooks);
                // select all unless every book is already selected, then deselect all
                for (ShelfBookBean book : selectedBooks) {
                    // with 5 books and selectedCount 5 every flag becomes false; with
                    // selectedCount 3 every flag becomes true
                    book.isSelect = (selectedCount != selectedBooks.size());
                }
                // setValue must run on the main thread, which a click handler does, and dispatches
                // the list to active observers such as DialogSelectObserver
                viewModel.getBooksData().setValue(selectedBooks);
                break;
            case R.id.tv_delete:
                // with nothing selected the tap is ignored
                if (selectedCount > 0) {
                    AddBookEvent event = new AddBookEvent("showDelete");
                    EventBus.getDefault().post(event);

                }
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        viewModel.getBooksData().observe(getViewLifecycleOwner(), new DialogSelectObserver(DialogSelect.this));
    }

    public static List getAllBooks(DialogSelect select) {
        return select.allBooks;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(Objects.requireNonNull(getActivity()), new ViewModelProvider.NewInstanceFactory()).get(ShelfViewModel.class);

    }

    /**
     * delegates to ShelfBottomDialog, which removes the fragment, and reports the back press as
     * consumed
     */
    @Override
    public boolean onBackPressed() {
        super.onBackPressed();
        return true;
    }

    /**
     * removes the fragment with a plain commit; does nothing when there is no fragment manager
     */
    public void dismiss() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.beginTransaction().remove(this).commit();
        }
    }
}
