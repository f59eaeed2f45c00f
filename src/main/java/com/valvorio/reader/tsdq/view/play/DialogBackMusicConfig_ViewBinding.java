/*
 * Binding that fills DialogBackMusicConfig's list, volume bar and close bar from the inflated
 * view, and sends clicks on the close bar to onViewClick. Each lookup is required, so a layout
 * without one of these ids fails at bind time instead of leaving the field null.
 */
package com.valvorio.reader.tsdq.view.play;

import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.valvorio.reader.mfxszsdq.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DialogBackMusicConfig_ViewBinding implements Unbinder {

    @UiThread
    public DialogBackMusicConfig_ViewBinding(final DialogBackMusicConfig target, View source) {
        target.vConfigList = Utils.findRequiredViewAsType(source, R.id.config_back_music_list, "field 'vConfigList'", RecyclerView.class);
        target.musicVolume = Utils.findRequiredViewAsType(source, R.id.config_back_music_volume_seek, "field 'musicVolume'", SeekBar.class);
        
        target.musicCloseBar = Utils.findRequiredView(source, R.id.back_music_btn_close, "field 'musicCloseBar' and method 'onViewClick'");
        // Butter Knife's debouncing listener ignores a repeat click that arrives before the
        // previous one has been handled, so a quick double tap turns music off only once.
        target.musicCloseBar.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClick(view);
            }
        });
    }

    @Override
    public void unbind() {
    }
}
