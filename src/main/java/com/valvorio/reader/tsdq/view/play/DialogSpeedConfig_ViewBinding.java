package com.valvorio.reader.tsdq.view.play;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.valvorio.reader.mfxszsdq.R;

import d.b.c_2;

public class DialogSpeedConfig_ViewBinding implements Unbinder {

    @UiThread
    public DialogSpeedConfig_ViewBinding(DialogSpeedConfig target, View source) {
        target.vSpeedSeekBar = c_2.b(source, R.id.play_config_speed, "field 'vSpeedSeekBar'", SpeedSeekBar.class);
    }
}
