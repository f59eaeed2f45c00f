/*
 * Connects ReadRecordDelete's two text buttons: each is found by id, stored in its field and given
 * a debounced listener. That listener forwards the tapped view to the dialog's onClick, which
 * tells the buttons apart by id.
 */
package com.valvorio.reader.tsdq.view.mine.readrecord;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvorio.reader.mfxszsdq.R;

public class ReadRecordDelete_ViewBinding implements Unbinder {
    @UiThread
    public ReadRecordDelete_ViewBinding(ReadRecordDelete bottomDialog, View view) {
        // Throws IllegalStateException naming the quoted field and method if the layout lacks this
        // id.
        View deleteView = Utils.findRequiredView(view, R.id.tv_delete, "field 'tvDelete' and method 'onClick'");
        bottomDialog.tvDelete = Utils.castView(deleteView, R.id.tv_delete, "field 'tvDelete'", TextView.class);
        deleteView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                bottomDialog.onClick(view);
            }
        });
        View cancelView = Utils.findRequiredView(view, R.id.tv_cancel, "field 'tvCancel' and method 'onClick'");
        bottomDialog.tvCancel = Utils.castView(cancelView, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
        cancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                bottomDialog.onClick(view);
            }
        });
    }

    /**
     * The binding keeps no reference to the dialog or its views, so there is nothing to release
     * here.
     */
    @Override
    public void unbind() {
    }
}
