package app.readrecord;

import androidx.lifecycle.Observer;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.view.mine.readrecord.ReadRecordSelect;

import java.util.List;

/**
 * Mirrors the emitted list into the select screen, then recounts the selection and refreshes the
 * delete and select-all labels.
 */
public class ReadRecordSelectObserver implements Observer<List<ReadRecordBean>> {
    public final ReadRecordSelect activity;

    public ReadRecordSelectObserver(ReadRecordSelect activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(List<ReadRecordBean> records) {
        if (records != null) {
            ReadRecordSelect.getItems(activity).clear();
            ReadRecordSelect.getItems(activity).addAll(records);

            int count = 0;
            for (ReadRecordBean record : records) {
                // Hidden rows never count toward the selection, even when flagged as selected.
                if (record.isShow && record.isSelect) {
                    count++;
                }
            }
            activity.selectedCount = count;

            activity.tvDelete.setText("删除（" + activity.selectedCount + "）");
            if (activity.selectedCount == 0) {
                activity.tvDelete.setTextColor(activity.getResources().getColor(R.color.color_FFB0A8));
            } else {
                activity.tvDelete.setTextColor(activity.getResources().getColor(R.color.color_FF6F61));
            }

            // Compares against the full list size, hidden rows included, so any hidden row keeps
            // the label from switching to cancel-all; an empty list counts as all selected.
            if (activity.selectedCount == records.size()) {
                activity.tvSelect.setText("取消全选");
            } else {
                activity.tvSelect.setText("全选");
            }
        }
    }
}
