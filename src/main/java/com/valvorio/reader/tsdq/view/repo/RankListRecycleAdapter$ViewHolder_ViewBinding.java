package com.valvorio.reader.tsdq.view.repo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.valvorio.reader.mfxszsdq.R;

import d.b.c_2;

/**
 * Binds the five row views by id, checking each one's type.
 */
public class RankListRecycleAdapter$ViewHolder_ViewBinding implements Unbinder {
  @UiThread
  public RankListRecycleAdapter$ViewHolder_ViewBinding(
      RankListRecycleAdapter.ViewHolder target, View source) {
    // Each lookup throws, naming the field, if the id is missing from the row layout.
    target.imgBookCover =
        c_2.b(source, R.id.img_book_cover, "field 'imgBookCover'", ImageView.class);
    target.tvBookTitle = c_2.b(source, R.id.tv_book_title, "field 'tvBookTitle'", TextView.class);
    target.tvNum = c_2.b(source, R.id.tv_num, "field 'tvNum'", TextView.class);
    target.tvType = c_2.b(source, R.id.tv_type, "field 'tvType'", TextView.class);
    target.tvHot = c_2.b(source, R.id.tv_hot, "field 'tvHot'", TextView.class);
  }
}
