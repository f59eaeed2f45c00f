/*
 * The ViewHolder constructor's ButterKnife.bind call reaches this constructor, which looks up the
 * cover, title, rank number, category and metric views of a rank_book_list_item row and stores
 * them in the holder's fields. Each lookup is required, and the quoted string names the field when
 * a view is missing. unbind is empty.
 */
package com.valvorio.reader.tsdq.view.repo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.valvorio.reader.mfxszsdq.R;

import butterknife.internal.Utils;

public class RankListRecycleAdapter$ViewHolder_ViewBinding implements Unbinder {
  @UiThread
  public RankListRecycleAdapter$ViewHolder_ViewBinding(
      RankListRecycleAdapter.ViewHolder target, View source) {
    target.imgBookCover =
        Utils.findRequiredViewAsType(source, R.id.img_book_cover, "field 'imgBookCover'", ImageView.class);
    target.tvBookTitle = Utils.findRequiredViewAsType(source, R.id.tv_book_title, "field 'tvBookTitle'", TextView.class);
    target.tvNum = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tvNum'", TextView.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
    target.tvHot = Utils.findRequiredViewAsType(source, R.id.tv_hot, "field 'tvHot'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
