/*
 * Activity-scoped holder of the read-history records that both bottom dialogs share; getRecords
 * creates the LiveData lazily, and it holds no value until something sets one.
 */
package com.valvorio.reader.tsdq.view.mine.readrecord;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.readrecord.ReadRecordBean;

import java.util.List;

public class ReadRecordViewModel extends ViewModel {

    public MutableLiveData<List<ReadRecordBean>> records;

    public MutableLiveData<List<ReadRecordBean>> getRecords() {
        if (records == null) {
            records = new MutableLiveData<List<ReadRecordBean>>();
        }
        return records;
    }
}
