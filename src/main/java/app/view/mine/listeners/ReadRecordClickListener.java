/*
 * Toggles the reading-record screen between select modes 0 and 1 on each click.
 */
package app.view.mine.listeners;

import android.view.View;

import com.valvorio.reader.tsdq.view.mine.ReadRecordActivity;

public class ReadRecordClickListener implements View.OnClickListener {
    public final ReadRecordActivity readRecordActivity;

    public ReadRecordClickListener(ReadRecordActivity readRecordActivity) {
        this.readRecordActivity = readRecordActivity;
    }

    @Override
    public void onClick(View v) {
        // Mode 1 is entered only from mode 0 with at least one item; every other state, including
        // an empty list, goes to mode 0.
        if (readRecordActivity.selectMode == 0 && readRecordActivity.adapterItems.size() > 0) {
            readRecordActivity.setSelectMode(1);
        } else {
            readRecordActivity.setSelectMode(0);
        }
    }
}
