/*
 * Bottom bar for read-history selection mode. It observes the activity-scoped
 * ReadRecordViewModel's record list through ReadRecordSelectObserver. The select button toggles
 * every record between selected and unselected by pushing the updated list back into the LiveData.
 * The delete button posts a "showDelete" ReadRecordEvent only when something is selected.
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
import com.valvorio.reader.tsdq.view.shelf.ShelfBottomDialog;

import app.readrecord.ReadRecordBean;
import app.readrecord.ReadRecordEvent;
import app.readrecord.ReadRecordSelectObserver;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ReadRecordSelect extends ShelfBottomDialog {

    public ReadRecordViewModel viewModel;

    public TextView tvSelect;

    public TextView tvDelete;

    /**
     * onClick reads this count to choose the toggle direction and to allow delete; this class
     * never changes it.
     */
    public int selectedCount = 0;

    public List<ReadRecordBean> items = new ArrayList<>();

    public List<ReadRecordBean> itemsCopy = new ArrayList<>();

    public void onClick(View view) {

        int id = view.getId();

        if (id == R.id.tv_select) {
            // The copy is shallow: the beans are shared with items, so setting isSelect changes
            // them in both lists.
            itemsCopy.clear();
            itemsCopy.addAll(items);
            // Select every record, or clear the selection when all are already selected
            for (ReadRecordBean bean : itemsCopy) {
                // With 3 records and selectedCount 3, every flag becomes false; with selectedCount
                // 1, all three become true.
                bean.isSelect = !(selectedCount == itemsCopy.size());
            }
            // setValue must run on the main thread, and it notifies every active observer of this
            // activity-scoped LiveData, including the delete dialog's.
            viewModel.getRecords().setValue(itemsCopy);
        } else if (id == R.id.tv_delete) {
            if (selectedCount > 0) {
                ReadRecordEvent event = new ReadRecordEvent("showDelete");
                EventBus.getDefault().post(event);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        ViewModelProvider.NewInstanceFactory factory = new ViewModelProvider.NewInstanceFactory();
        viewModel = new ViewModelProvider(Objects.requireNonNull(getActivity()), factory)
                .get(ReadRecordViewModel.class);
        LiveData<List<ReadRecordBean>> liveData = viewModel.getRecords();
        liveData.observe(getViewLifecycleOwner(), new ReadRecordSelectObserver(this));
    }

    public static List getItems(ReadRecordSelect select) {
        return select.items;
    }

    public void dismissDialog() {
        FragmentManager fmn = getFragmentManager();
        if (fmn!=null) {
            fmn.beginTransaction()
                    .remove(this)
                    .commit();
        }
    }
}
