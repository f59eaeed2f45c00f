/*
 * Binds the file-import screen's app bar, indicator, pager and two indicator labels to the
 * activity's fields, and sends clicks on both labels to onIndicatorClick. The constructor has to
 * run after the layout is set. Each lookup is required, so a missing id or wrong view type throws
 * here rather than later. unbind does nothing, so the fields keep their views after it.
 */
package com.valvorio.reader.tsdq.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.view.txtimport.IndicatorView;
import com.valvorio.reader.tsdq.view.ui.widget.ValvorioAppBar;

/** 手/自动导入界面*/

public class FileImportActivity_ViewBinding implements Unbinder {

  //@UiThread为一个注解类, 用以标注控件是由UI主线程对接的, 否则就是程序错误
  @UiThread
  //绑定FileImportActivity的视图和容器组件
  public FileImportActivity_ViewBinding(FileImportActivity target, View source) {
    //appbar（自定义导航组件的限定名）
    target.appbar = Utils.findRequiredViewAsType(source, R.id.valvorio_app_bar, "field 'appbar'", ValvorioAppBar.class);
    //view指示器
    target.vIndicator = Utils.findRequiredViewAsType(source, R.id.txt_import_indicator, "field 'vIndicator'", IndicatorView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.txt_import_pager, "field 'viewPager'", ViewPager.class);
    View view;
    // field 表示成员变量
    // vIndicatorManual（手动随屏指示标签的限定名）
    view = Utils.findRequiredView(source, R.id.txt_import_indicator_manual, "field 'vIndicatorManual' and method 'onIndicatorClick'");
    // The view found for the listener is also cast into the field, so the field and the listener
    // use the same label.
    target.vIndicatorManual = Utils.castView(view, R.id.txt_import_indicator_manual, "field 'vIndicatorManual'", TextView.class);
    // The debouncing listener ignores a tap that arrives right after one it has just handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onIndicatorClick(v);
      }
    });
    // vIndicatorAuto（自动导入指示标签的限定名）
    view = Utils.findRequiredView(source, R.id.txt_import_indicator_auto, "field 'vIndicatorAuto' and method 'onIndicatorClick'");
    // Both labels share one handler, so onIndicatorClick must tell them apart by the view it
    // receives.
    target.vIndicatorAuto = Utils.castView(view, R.id.txt_import_indicator_auto, "field 'vIndicatorAuto'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onIndicatorClick(v);
      }
    });
  }

  @Override
  public void unbind() {}
}
