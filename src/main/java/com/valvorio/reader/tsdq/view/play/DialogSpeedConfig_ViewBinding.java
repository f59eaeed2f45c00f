/*
 * Binding that fills DialogSpeedConfig's speed bar from the play_config_speed view as a
 * SpeedSeekBar. A missing view or one of another type fails at bind time.
 */
package com.valvorio.reader.tsdq.view.play;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.valvorio.reader.mfxszsdq.R;

import butterknife.internal.Utils;

public class DialogSpeedConfig_ViewBinding implements Unbinder {

    @UiThread
    public DialogSpeedConfig_ViewBinding(DialogSpeedConfig target, View source) {
        target.vSpeedSeekBar = Utils.findRequiredViewAsType(source, R.id.play_config_speed, "field 'vSpeedSeekBar'", SpeedSeekBar.class);
    }

    @Override
    public void unbind() {
    }
}
