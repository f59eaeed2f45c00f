/*
 * Copies each non-null reading-record list into the activity's adapter items and refreshes the
 * whole adapter.
 */
package app.view.mine.listeners;

import androidx.lifecycle.Observer;

import com.valvorio.reader.tsdq.view.mine.ReadRecordActivity;

import java.util.List;

public class ReadRecordListObserver implements Observer<List> {
    public final ReadRecordActivity readRecordActivity;

    public ReadRecordListObserver(ReadRecordActivity readRecordActivity) {
        this.readRecordActivity = readRecordActivity;
    }

    @Override
    public void onChanged(List readRecordItemList) {
        // Null is ignored; an empty list clears the items, which also keeps the record click
        // listener from entering select mode 1.
        if (readRecordItemList != null) {
            readRecordActivity.adapterItems.clear();
            readRecordActivity.adapterItems.addAll(readRecordItemList);
            readRecordActivity.recordAdapter.notifyDataSetChanged();
        }
    }
}
