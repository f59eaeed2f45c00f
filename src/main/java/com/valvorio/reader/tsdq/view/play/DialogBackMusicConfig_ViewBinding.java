package com.valvorio.reader.tsdq.view.play;

import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.valvorio.reader.mfxszsdq.R;

import d.b.b;
import d.b.c_2;

public class DialogBackMusicConfig_ViewBinding implements Unbinder {

    @UiThread
    public DialogBackMusicConfig_ViewBinding(final DialogBackMusicConfig target, View source) {
        target.vConfigList = c_2.b(source, R.id.config_back_music_list, "field 'vConfigList'", RecyclerView.class);
        target.musicVolume = c_2.b(source, R.id.config_back_music_volume_seek, "field 'musicVolume'", SeekBar.class);
        
        target.musicCloseBar = c_2.a(source, R.id.back_music_btn_close, "field 'musicCloseBar' and method 'onViewClick'");
        target.musicCloseBar.setOnClickListener(new b() {
            @Override
            public void a(View view) {
                target.onViewClick(view);
            }
        });
    }
}
