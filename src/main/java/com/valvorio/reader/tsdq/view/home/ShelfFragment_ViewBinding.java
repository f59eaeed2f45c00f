/*
 * Binds ShelfFragment's public view fields to the views in its inflated layout, looking each one
 * up by id with a required lookup that fails if the view is absent or of the wrong type. Each
 * clickable view gets a debouncing listener that forwards to the fragment's single onClick method,
 * which then dispatches on the view id. The listeners ignore rapid repeat clicks, so a double tap
 * does not, for example, open the search screen twice.
 */
package com.valvorio.reader.tsdq.view.home;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.valvorio.reader.mfxszsdq.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ShelfFragment_ViewBinding implements Unbinder {
  @UiThread
  public ShelfFragment_ViewBinding(final ShelfFragment target, View source) {
    target.systemBarPadding = Utils.findRequiredViewAsType(source, R.id.system_bar_padding, "field 'systemBarPadding'", FrameLayout.class);
    View view;
    // The more, search, sign-in and confirm views are both stored in fields and made clickable, so
    // the fragment can change their visibility in setSelectMode.
    view = Utils.findRequiredView(source, R.id.shelf_icon_more, "field 'shelfIconMore' and method 'onClick'");
    target.shelfIconMore = Utils.castView(view, R.id.shelf_icon_more, "field 'shelfIconMore'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.shelf_icon_search, "field 'shelfIconSearch' and method 'onClick'");
    target.shelfIconSearch = Utils.castView(view, R.id.shelf_icon_search, "field 'shelfIconSearch'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.shelf_icon_sign_in, "field 'shelfIconSignIn' and method 'onClick'");
    target.shelfIconSignIn = Utils.castView(view, R.id.shelf_icon_sign_in, "field 'shelfIconSignIn'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.imgRecomCover = Utils.findRequiredViewAsType(source, R.id.img_recom_cover, "field 'imgRecomCover'", ImageView.class);
    target.tvRecomTitle = Utils.findRequiredViewAsType(source, R.id.tv_recom_title, "field 'tvRecomTitle'", TextView.class);
    target.tvRecomIntroduce = Utils.findRequiredViewAsType(source, R.id.tv_recom_introduce, "field 'tvRecomIntroduce'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefresh'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.shelf_sure, "field 'tvSure' and method 'onClick'");
    target.tvSure = Utils.castView(view, R.id.shelf_sure, "field 'tvSure'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The recommendation card and the add-book row get only a click listener and are not kept in
    // fields.
    view = Utils.findRequiredView(source, R.id.cv_recommend_book, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.linera_add_book, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
  }
}
