/*
 * Looks up the four views of a shelf list row by id and assigns them, type-checked, to the fields
 * of ShelfListRecycleAdapter.ViewHolder. unbind leaves the fields set.
 */
package com.valvorio.reader.tsdq.view.shelf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvorio.reader.mfxszsdq.R;

public class ShelfListRecycleAdapter$ViewHolder_ViewBinding implements Unbinder {
  @UiThread
  public ShelfListRecycleAdapter$ViewHolder_ViewBinding(ShelfListRecycleAdapter.ViewHolder target,
      View view) {
    // findRequiredViewAsType fails with the quoted field name if the id is absent or the view is
    // of another class, so no field is left null
    target.imgBookCover = Utils.findRequiredViewAsType(view, R.id.img_book_cover, "field 'imgBookCover'", ImageView.class);
    target.tvBookTitle = Utils.findRequiredViewAsType(view, R.id.tv_book_title, "field 'tvBookTitle'", TextView.class);
    target.tvBookChapter = Utils.findRequiredViewAsType(view, R.id.tv_book_chapter, "field 'tvBookChapter'", TextView.class);
    target.imgSelect = Utils.findRequiredViewAsType(view, R.id.img_select, "field 'imgSelect'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
  }
}
