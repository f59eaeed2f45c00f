/*
 * The ViewHolder constructor's ButterKnife.bind call reaches this constructor, which looks up four
 * child views of a BookRecycleAdapter row by resource id and stores them in the holder's public
 * fields. Each lookup is required, and the quoted string names the field in the failure message.
 * unbind is empty, so the fields keep their views.
 */
package com.valvorio.reader.tsdq.view.repo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.valvorio.reader.mfxszsdq.R;

import butterknife.internal.Utils;

public class BookRecycleAdapter$ViewHolder_ViewBinding implements Unbinder {
  @UiThread
  public BookRecycleAdapter$ViewHolder_ViewBinding(
      BookRecycleAdapter.ViewHolder target, View source) {
    target.viewBg = Utils.findRequiredView(source, R.id.view_bg, "field 'viewBg'");
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.imgBookCover =
        Utils.findRequiredViewAsType(source, R.id.img_book_cover, "field 'imgBookCover'", ImageView.class);
    target.tvBookName = Utils.findRequiredViewAsType(source, R.id.tv_book_name, "field 'tvBookName'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
