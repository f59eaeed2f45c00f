/*
 * Observer that replaces a ReadRecordDelete's item list in place with each new record list, using
 * clear and addAll. A null list is ignored.
 */
package app.readrecord;

import androidx.lifecycle.Observer;

import com.valvorio.reader.tsdq.view.mine.readrecord.ReadRecordDelete;

import java.util.List;

public class ReadRecordDeleteObserver implements Observer<List<ReadRecordBean>> {
    public final ReadRecordDelete delete;

    public ReadRecordDeleteObserver(ReadRecordDelete delete) {
        this.delete = delete;
    }

    @Override
    public void onChanged(List<ReadRecordBean> records) {
        if (records != null) {
            ReadRecordDelete.getItems(delete).clear();
            ReadRecordDelete.getItems(delete).addAll(records);
        }
    }
}
