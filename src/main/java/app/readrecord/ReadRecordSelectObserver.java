/*
 * Copies each new record list into a ReadRecordSelect's items and refreshes its delete and
 * select-all labels. A null list changes nothing.
 */
package app.readrecord;

import androidx.lifecycle.Observer;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.view.mine.readrecord.ReadRecordSelect;

import java.util.List;

public class ReadRecordSelectObserver implements Observer<List<ReadRecordBean>> {
    public final ReadRecordSelect select;

    public ReadRecordSelectObserver(ReadRecordSelect select) {
        this.select = select;
    }

    @Override
    public void onChanged(List<ReadRecordBean> records) {
        if (records != null) {
            ReadRecordSelect.getItems(select).clear();
            ReadRecordSelect.getItems(select).addAll(records);

            // Only records that are both shown and selected are counted. With 3 such out of 5, the
            // delete label reads 删除（3） in the non-zero colour. The select label shows 全选, because
            // it compares the count with the full list size, hidden records included.
            int count = 0;
            for (ReadRecordBean record : records) {
                if (record.isShow && record.isSelect) {
                    count++;
                }
            }
            select.selectedCount = count;

            select.tvDelete.setText("删除（" + select.selectedCount + "）");
            if (select.selectedCount == 0) {
                select.tvDelete.setTextColor(select.getResources().getColor(R.color.color_FFB0A8));
            } else {
                select.tvDelete.setTextColor(select.getResources().getColor(R.color.color_FF6F61));
            }

            if (select.selectedCount == records.size()) {
                select.tvSelect.setText("取消全选");
            } else {
                select.tvSelect.setText("全选");
            }
        }
    }
}
