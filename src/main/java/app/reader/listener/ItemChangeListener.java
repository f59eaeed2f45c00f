/*
 * Single-method callback that receives the RefreshLayout when the current item changes.
 */
package app.reader.listener;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public interface ItemChangeListener {
    /** 当前页改变时 */
    void onItemChanged(@NonNull RefreshLayout it);
}
