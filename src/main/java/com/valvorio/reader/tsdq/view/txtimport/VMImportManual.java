/*
 * Holds the navigation state for the manual folder browser. pathStack lists folders from the
 * storage root to the current one, and currentFolder is the FolderState of its last entry.
 * folderStates caches the states of folders on the stack so that returning to one keeps its
 * listing and scroll position. push, pop and navigateTo each change the same list in place and
 * then publish it again; push and pop post from any thread, while navigateTo sets values directly
 * and must run on the main thread.
 */
package com.valvorio.reader.tsdq.view.txtimport;

import androidx.annotation.MainThread;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class VMImportManual extends ViewModel {

    public final MutableLiveData<List<File>> pathStack = new MutableLiveData<>();
    public final MutableLiveData<FolderState> currentFolder = new MutableLiveData<>();

    //key虽然是文件夹的路径表示，但是其实指代该文件夹的应该页面状态
    public HashMap<File, FolderState> folderStates = new HashMap<>();

    public VMImportManual() {
        pathStack.setValue(new ArrayList<>());
    }

    /**
     * 过滤条件：以".txt"结尾
     * 不区分大小写
     *
     * @param file 待检查的文件
     * @return {@code true}当且仅当该文件是一个文件并且为txt格式
     */
    public static boolean isTxtFile(File file) {
        // Matches case-insensitively, so "Book.TXT" passes, but a directory named "notes.txt" does
        // not, because it is not a file.
        return file.isFile() && file.getName().toLowerCase().endsWith(".txt");
    }

    /**
     * 退到上层目录
     *
     * @return {@code true}执行了pop操作
     */
    public boolean pop() {

        List<File> value = pathStack.getValue();
        // The root entry is never removed; at depth one or less nothing changes.
        if (value.size() <= 1) {
            return false;
        }

        File top = value.remove(value.size() - 1);
        // Dropping the cached state means re-entering that folder later rescans it and starts at
        // the top.
        folderStates.remove(top);

        //发送通知
        pathStack.postValue(value);

        File topPath = value.get(value.size() - 1);
        FolderState folderState = folderStates.get(topPath);
        // The parent normally still has the state created when it was pushed; this fallback
        // rebuilds it if it is missing.
        if (folderState == null) {
            folderState = new FolderState(topPath);
            folderStates.put(topPath, folderState);
        }
        currentFolder.postValue(folderState);

        return true;
    }

    /**
     * 回到特定的文件夹
     *
     * @param file 导航到的目标文件夹
     * @return {@code true} 若在导航栈中找到目标文件夹且其不是根目录
     */
    @MainThread
    public boolean navigateTo(File file) {
        List<File> value = pathStack.getValue();    //请确保在主线程中运行

        // Pops entries until the target is on top or only the root is left. For example, with
        // [root, A, B, C], tapping A removes C and then B; a target that is not on the stack
        // unwinds it all the way to the root.
        while (value.size() > 1) {
            File top = value.get(value.size() - 1);
            if (top.equals(file)) {
                break;
            } else {
                value.remove(top);
                folderStates.remove(top);
            }
        }

        pathStack.setValue(value);

        FolderState folderState;
        File topPath = value.get(value.size() - 1);
        folderState = folderStates.get(topPath);
        if (folderState == null) {
            folderState = new FolderState(topPath);
            folderStates.put(topPath, folderState);
        }
        currentFolder.setValue(folderState);

        // Reports false when navigation ended at the root.
        return value.size() > 1;
    }

    /**
     * 进入子目录
     *
     * @param file 待进入的子目录文件对象
     */
    public void push(File file) {
        List<File> value = pathStack.getValue();
        value.add(file);
        pathStack.postValue(value);

        // An already cached folder reuses its state, including its scroll position, instead of
        // being listed again.
        FolderState folderState = folderStates.get(file);
        if (folderState == null) {
            folderState = new FolderState(file);
            folderStates.put(file, folderState);
        }
        currentFolder.postValue(folderState);
    }

    /**
     * A snapshot of a folder's subfolders and .txt files, taken at construction. If listFiles
     * returns null, the list stays empty. position and offset hold the scroll point that the
     * fragment saves and restores.
     */
    public static class FolderState {
        public final List<File> files = new ArrayList<>();
        public int position = 0;
        public int offset = 0;

        public FolderState(File dir) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (isTxtFile(file) || file.isDirectory()) {
                        this.files.add(file);
                    }
                }
                // Folders come before files, and each group is ordered by lowercased name: [b.txt,
                // A, a.txt, c/] sorts as A, c/, a.txt, b.txt.
                Collections.sort(this.files, ((file1, file2) -> {

                    if ((file1.isDirectory() && file2.isDirectory()) ||
                            (file1.isFile() && file2.isFile())) {
                        return file1.getName().toLowerCase().compareTo(
                                file2.getName().toLowerCase());
                    } else {
                        //文件夹排在其他文件的前面
                        return file1.isDirectory() ? -1 : 1;
                    }
                }));
            }
        }
    }

}
