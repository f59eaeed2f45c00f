/*
 * Scans external storage for .txt files and sorts them into four age buckets by time since last
 * modification: a day, a week, a month and older. Each bucket is flattened under a text header
 * into one position-keyed map that an adapter reads through getItemCount, getItem and getItemType.
 * loadFiles returns a cold Observable: nothing scans until it is subscribed, the scanning and
 * bucketing run on the IO scheduler, and results reach subscribers on the main thread.
 * rebuildItems publishes with postValue, so it can be called from that IO thread.
 */
package com.valvorio.reader.tsdq.view.txtimport;

import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class VMAutoImport extends ViewModel {

    /**
     * Keys are list positions from 0 to size - 1 with no gaps; each header sits at the key just
     * before its bucket's files.
     */
    public final MutableLiveData<HashMap<Integer, FileItem>> itemsLiveData =
            new MutableLiveData<>();

    /**
     * 最近1天内创建/更新的txt文件
     */
    public final List<FileItem> recentItems = new ArrayList<>();
    /**
     * 最近1-7天内创建/更新的txt文件
     */
    public final List<FileItem> weekItems = new ArrayList<>();
    /**
     * 最近7-30天内创建/更新的txt文件
     */
    public final List<FileItem> monthItems = new ArrayList<>();
    /**
     * 1个月前创建/更新的txt文件
     */
    public final List<FileItem> olderItems = new ArrayList<>();

    public VMAutoImport() {
        // Starts as an empty map, so the count is 0 until the posted value holding the four
        // headers is delivered.
        itemsLiveData.setValue(new HashMap<>());    //create an empty map
        rebuildItems();
    }

    public int getItemCount() {
        return itemsLiveData.getValue().size();
    }

    public FileItem getItem(int position) {
        return itemsLiveData.getValue().get(position);
    }

    public void observeItems(@NonNull LifecycleOwner owner,
            @NonNull Observer<HashMap<Integer, FileItem>> observer) {
        itemsLiveData.observe(owner, observer);
    }

    public int getItemType(int position) {
        // Headers carry only text, so a null file means row type 1 (header) and a non-null file
        // means type 0 (file).
        if (itemsLiveData.getValue().get(position).file != null) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * 执行视图更新
     */
    public final void rebuildItems() {

        HashMap<Integer, FileItem> newItems = new HashMap<>();

        // Each key is the map size before the put. For example, with two recent files the keys are
        // header 0, files 1 and 2, then the week header at 3.
        newItems.put(newItems.size(), new FileItem("一天以内"));
        for (int i = 0; i < recentItems.size(); i++) {
            newItems.put(newItems.size(), recentItems.get(i));
        }

        newItems.put(newItems.size(), new FileItem("一周以内"));
        for (int i = 0; i < weekItems.size(); i++) {
            newItems.put(newItems.size(), weekItems.get(i));
        }

        newItems.put(newItems.size(), new FileItem("一月以内"));
        for (int i = 0; i < monthItems.size(); i++) {
            newItems.put(newItems.size(), monthItems.get(i));
        }

        newItems.put(newItems.size(), new FileItem("更久之前"));
        for (int i = 0; i < olderItems.size(); i++) {
            newItems.put(newItems.size(), olderItems.get(i));
        }

        // If several posts arrive before the main thread runs, LiveData delivers only the latest
        // map.
        itemsLiveData.postValue(newItems);
    }

    public final Observable<List<File>> loadFiles() {
        File externalDirectory = Environment.getExternalStorageDirectory();

        Observable<List<File>> fileOb = Observable.create(emitter -> {
            // The scanner's second argument is 500 × 1024 = 512,000.
            List<File> files = TxtFileScanner.findTxtFiles(externalDirectory, 500 * 1024);
            emitter.onNext(files);
            emitter.onComplete();
        });

        //IO调度器
        Scheduler ioScheduler = Schedulers.io();

        return fileOb.doOnNext(files -> {

            // Clearing first keeps a repeated subscription from adding the same files twice.
            recentItems.clear();
            weekItems.clear();
            monthItems.clear();
            olderItems.clear();

            // File.compareTo orders by abstract pathname, so each bucket ends up sorted by path.
            Collections.sort(files, File::compareTo);

            for (File file : files) {
                // Age in milliseconds. A file modified three days ago has an age of 259,200,000,
                // which is above one day (86,400,000) and within a week (604,800,000), so it goes
                // in weekItems. A timestamp in the future gives a negative age and lands in
                // recentItems.
                long lastModifiedMills = System.currentTimeMillis() - file.lastModified();
                if (lastModifiedMills <= 24 * 60 * 60 * 1000) {
                    recentItems.add(new FileItem(file));
                } else if (lastModifiedMills <= 7 * 24 * 60 * 60 * 1000) {
                    weekItems.add(new FileItem(file));
                } else if (lastModifiedMills <= 30L * 24 * 60 * 60 * 1000) {
                    monthItems.add(new FileItem(file));
                } else {
                    olderItems.add(new FileItem(file));
                }
                // The map is rebuilt and posted after each file, so the last post holds all of
                // them.
                rebuildItems();
            }

        }).subscribeOn(ioScheduler).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A list row: the String constructor makes a header and the File constructor makes a file row,
     * leaving the other field null.
     */
    public static class FileItem {
        /**
         * 分割符文字，可以为null，与{@link #file 文件}只能存在其中一个
         */
        public final String text;
        /**
         * 文件, 可以为null，与{@link #text 文字}只能存在其中一个
         */
        public final File file;

        public FileItem(File file) {
            this.text = null;
            this.file = file;
        }

        public FileItem(String text) {
            this.text = text;
            this.file = null;
        }
    }

}
