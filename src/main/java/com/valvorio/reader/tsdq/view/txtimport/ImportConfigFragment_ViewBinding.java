/*
 * Looks up the encoding list and confirm button in the inflated layout and stores them on
 * ImportConfigFragment when ButterKnife.bind runs; findRequiredViewAsType throws if either view is
 * missing or of another type.
 */
package com.valvorio.reader.tsdq.view.txtimport;

import android.view.View;
import android.widget.Button;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.valvorio.reader.mfxszsdq.R;

import butterknife.internal.Utils;

public class ImportConfigFragment_ViewBinding implements Unbinder {
  @UiThread
  public ImportConfigFragment_ViewBinding(ImportConfigFragment target, View source) {
    target.vEncodeList = Utils.findRequiredViewAsType(source, R.id.import_config_encode_list, "field 'vEncodeList'", RecyclerView.class);
    target.vSureButton = Utils.findRequiredViewAsType(source, R.id.import_config_btn_sure, "field 'vSureButton'", Button.class);
  }

  @Override
  public void unbind() {
    // 不持有目标引用，无需清理
  }
}
