/*
 * Binds the unlock dialog's two buttons. The constructor looks up the confirm and cancel views by
 * id in the given root view and stores them on the target. Unbinding does nothing.
 */
package com.valvorio.reader.tsdq.view.play;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvorio.reader.mfxszsdq.R;

public class DialogUnlockAd_ViewBinding implements Unbinder {
    @UiThread
    public DialogUnlockAd_ViewBinding(DialogUnlockAd target, View source) {
        target.vUnlockBtnSure = Utils.findRequiredView(source, R.id.unlock_ad_btn_sure, "field 'vUnlockBtnSure'");
        target.vUnlockBtnCancel = Utils.findRequiredView(source, R.id.unlock_ad_btn_cancel, "field 'vUnlockBtnCancel'");
    }

    @Override
    public void unbind() {
    }
}
