package app.reader.listener;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

/**
 * 监听器工具类
 */
public interface ReaderListener extends ItemChangeListener{
    /**当章节改变时*/
    void onChapterChanged(@NonNull RefreshLayout it);
}
