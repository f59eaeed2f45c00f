/*
 * Connects ReadRecordSelect's select and delete text views: each is found by id, stored in its
 * field and given a debounced listener. That listener passes the tapped view to the dialog's
 * onClick, which branches on the view id.
 */
package com.valvorio.reader.tsdq.view.mine.readrecord;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvorio.reader.mfxszsdq.R;

public class ReadRecordSelect_ViewBinding implements Unbinder {
    @UiThread
    public ReadRecordSelect_ViewBinding(ReadRecordSelect bottomDialog, View view) {
        View selectView = Utils.findRequiredView(view, R.id.tv_select, "field 'tvSelect' and method 'onClick'");
        bottomDialog.tvSelect = Utils.castView(selectView, R.id.tv_select, "field 'tvSelect'", TextView.class);
        selectView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                bottomDialog.onClick(view);
            }
        });
        // Throws IllegalStateException naming the field and method if the id is missing or the
        // view is not a TextView.
        View deleteView = Utils.findRequiredView(view, R.id.tv_delete, "field 'tvDelete' and method 'onClick'");
        bottomDialog.tvDelete = Utils.castView(deleteView, R.id.tv_delete, "field 'tvDelete'", TextView.class);
        deleteView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                bottomDialog.onClick(view);
            }
        });
    }

    /**
     * The binding keeps no reference to the dialog or its views, so there is nothing to release.
     */
    @Override
    public void unbind() {
    }
}
