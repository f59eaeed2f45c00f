package com.valvorio.reader.tsdq.view.play;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.valvorio.reader.mfxszsdq.R;

import d.b.c_2;

public class DialogTimerConfig_ViewBinding implements Unbinder {

    @UiThread
    public DialogTimerConfig_ViewBinding(DialogTimerConfig target, View source) {
        target.vConfigList = c_2.b(source, R.id.play_config_list, "field 'vConfigList'", RecyclerView.class);
    }
}
