/*
 * Wires an update screen's widgets into an UpdateActivity: each field is looked up by resource id
 * in the given root view and cast to its widget type, and taps on the download button are routed
 * to the activity's no-argument onClick. ButterKnife finds this class by the target's class name
 * plus "_ViewBinding", so all six fields are set once the constructor returns.
 */
package com.valvorio.reader.tsdq.view.mine;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.view.ui.widget.ValvorioAppBar;

public class UpdateActivity_ViewBinding implements Unbinder {
    @UiThread
    public UpdateActivity_ViewBinding(UpdateActivity updateActivity, View view) {
        // A missing id or a view of another type throws IllegalStateException naming the quoted
        // field, so the layout and the activity's field types must agree.
        updateActivity.appBar = Utils.findRequiredViewAsType(view, R.id.app_bar, "field 'appBar'", ValvorioAppBar.class);
        updateActivity.imgIcon = Utils.findRequiredViewAsType(view, R.id.img_icon, "field 'imgIcon'", ImageView.class);
        updateActivity.tvVersionName = Utils.findRequiredViewAsType(view, R.id.tv_version_name, "field 'tvVersionName'", TextView.class);
        updateActivity.tvUpdateInfo = Utils.findRequiredViewAsType(view, R.id.tv_update_info, "field 'tvUpdateInfo'", TextView.class);
        // The button view is looked up once and reused for both the field cast and the listener;
        // the debouncing listener drops repeat taps that arrive before the first one is handled.
        View downloadView = Utils.findRequiredView(view, R.id.btn_download, "field 'btnDownload' and method 'onClick'");
        updateActivity.btnDownload = Utils.castView(downloadView, R.id.btn_download, "field 'btnDownload'", Button.class);
        downloadView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                updateActivity.onClick();
            }
        });
        updateActivity.progressBar = Utils.findRequiredViewAsType(view, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        updateActivity.tvUpdateText = Utils.findRequiredViewAsType(view, R.id.tv_update_text, "field 'tvUpdateText'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
