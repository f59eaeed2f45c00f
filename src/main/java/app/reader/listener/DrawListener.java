package app.reader.listener;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import app.reader.block.LayoutBlock;
import app.reader.page.ChapterInfo;

/**
 * Lets the reader hand a chapter with its header and footer blocks out for drawing and measuring.
 */
public interface DrawListener {

    /**
     * 提供绘制测量的接口
     */
    @RestrictTo({RestrictTo.Scope.LIBRARY, RestrictTo.Scope.LIBRARY_GROUP, RestrictTo.Scope.SUBCLASSES})
    void onDraw(@NonNull ChapterInfo it, @NonNull LayoutBlock header, @NonNull LayoutBlock footer);
}
