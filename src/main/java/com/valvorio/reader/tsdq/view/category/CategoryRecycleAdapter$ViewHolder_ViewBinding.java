package com.valvorio.reader.tsdq.view.category;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.valvorio.reader.mfxszsdq.R;

import d.b.c_2;

public class CategoryRecycleAdapter$ViewHolder_ViewBinding implements Unbinder {

  @UiThread
  public CategoryRecycleAdapter$ViewHolder_ViewBinding(CategoryRecycleAdapter.ViewHolder holder, View source) {

    holder.imgBookCover = c_2.b(source, R.id.img_book_cover, "field 'imgBookCover'", ImageView.class);

    holder.tvBookTitle = c_2.b(source, R.id.tv_book_title, "field 'tvBookTitle'", TextView.class);

    holder.tvScore = c_2.b(source, R.id.tv_score, "field 'tvScore'", TextView.class);

    holder.tvInfo = c_2.b(source, R.id.tv_info, "field 'tvInfo'", TextView.class);

    holder.tvAuthor = c_2.b(source, R.id.tv_author, "field 'tvAuthor'", TextView.class);

    holder.tvType = c_2.b(source, R.id.tv_type, "field 'tvType'", TextView.class);
  }
}
