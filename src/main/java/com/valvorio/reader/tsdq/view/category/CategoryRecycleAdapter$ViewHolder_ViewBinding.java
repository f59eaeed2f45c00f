/*
 * Fills the six view fields of the adapter's ViewHolder by looking up each id in the item view and
 * casting it to the required type; Butter Knife's Utils fails with the given field description if
 * an id is missing or of the wrong type.
 */
package com.valvorio.reader.tsdq.view.category;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.valvorio.reader.mfxszsdq.R;

import butterknife.internal.Utils;

public class CategoryRecycleAdapter$ViewHolder_ViewBinding implements Unbinder {

  @UiThread
  public CategoryRecycleAdapter$ViewHolder_ViewBinding(CategoryRecycleAdapter.ViewHolder holder, View source) {

    holder.imgBookCover = Utils.findRequiredViewAsType(source, R.id.img_book_cover, "field 'imgBookCover'", ImageView.class);

    holder.tvBookTitle = Utils.findRequiredViewAsType(source, R.id.tv_book_title, "field 'tvBookTitle'", TextView.class);

    holder.tvScore = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'tvScore'", TextView.class);

    holder.tvInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tvInfo'", TextView.class);

    holder.tvAuthor = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'tvAuthor'", TextView.class);

    holder.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
