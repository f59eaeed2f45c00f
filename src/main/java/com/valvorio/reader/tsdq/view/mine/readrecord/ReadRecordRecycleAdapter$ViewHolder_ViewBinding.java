/*
 * Fills ReadRecordRecycleAdapter.ViewHolder's six widget fields from a row view by id. The "$" in
 * the class name matches the nested class's binary name, which is how ButterKnife.bind in the
 * holder's constructor finds this binding.
 */
package com.valvorio.reader.tsdq.view.mine.readrecord;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvorio.reader.mfxszsdq.R;

public class ReadRecordRecycleAdapter$ViewHolder_ViewBinding implements Unbinder {
    @UiThread
    public ReadRecordRecycleAdapter$ViewHolder_ViewBinding(ReadRecordRecycleAdapter.ViewHolder viewHolder, View view) {
        // Each lookup throws IllegalStateException naming the field if the row layout lacks the id
        // or holds another widget type; btnAddBook is bound as a TextView, not a Button.
        viewHolder.imgBookCover = Utils.findRequiredViewAsType(view, R.id.img_book_cover, "field 'imgBookCover'", ImageView.class);
        viewHolder.tvBookTitle = Utils.findRequiredViewAsType(view, R.id.tv_book_title, "field 'tvBookTitle'", TextView.class);
        viewHolder.tvAuthor = Utils.findRequiredViewAsType(view, R.id.tv_author, "field 'tvAuthor'", TextView.class);
        viewHolder.tvTime = Utils.findRequiredViewAsType(view, R.id.tv_time, "field 'tvTime'", TextView.class);
        viewHolder.btnAddBook = Utils.findRequiredViewAsType(view, R.id.btn_add_book, "field 'btnAddBook'", TextView.class);
        viewHolder.imgSelect = Utils.findRequiredViewAsType(view, R.id.img_select, "field 'imgSelect'", ImageView.class);
    }

    @Override
    public void unbind() {
    }
}
