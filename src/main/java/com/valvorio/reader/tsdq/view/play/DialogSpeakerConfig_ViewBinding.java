/*
 * Binding that fills DialogSpeakerConfig's list from the play_config_list view. The lookup is
 * required, so a layout without that id fails at bind time. No click handlers are bound here,
 * because each row sets its own.
 */
package com.valvorio.reader.tsdq.view.play;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.valvorio.reader.mfxszsdq.R;

import butterknife.internal.Utils;

public class DialogSpeakerConfig_ViewBinding implements Unbinder {

    @UiThread
    public DialogSpeakerConfig_ViewBinding(DialogSpeakerConfig target, View source) {
        target.vConfigList = Utils.findRequiredViewAsType(source, R.id.play_config_list, "field 'vConfigList'", RecyclerView.class);
    }

    @Override
    public void unbind() {
    }
}
