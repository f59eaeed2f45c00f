/*
 * Assigns the cover, title, intro, author and divider views of a search-result row when its holder
 * binds itself in its constructor. The divider is looked up as a plain View, so any view type
 * works for view_line. The other four views must be the declared ImageView or TextView, or binding
 * throws.
 */
package com.valvorio.reader.tsdq.view.repo.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvorio.reader.mfxszsdq.R;

public class SearchListRecycleAdapter$ViewHolder_ViewBinding implements Unbinder {
  @UiThread
  public SearchListRecycleAdapter$ViewHolder_ViewBinding(SearchListRecycleAdapter.ViewHolder target,
      View source) {
    target.imgBookCover = Utils.findRequiredViewAsType(source, R.id.img_book_cover, "field 'imgBookCover'", ImageView.class);
    target.tvBookTitle = Utils.findRequiredViewAsType(source, R.id.tv_book_title, "field 'tvBookTitle'", TextView.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tvInfo'", TextView.class);
    target.tvAuthor = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'tvAuthor'", TextView.class);
    target.viewLine = Utils.findRequiredView(source, R.id.view_line, "field 'viewLine'");
  }

  @Override
  public void unbind() {
  }
}
