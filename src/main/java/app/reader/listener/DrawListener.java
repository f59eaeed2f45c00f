/*
 * Callback interface whose one method receives a RefreshLayout with its header and footer
 * RefreshState, restricted to library, library-group and subclass use.
 */
package app.reader.listener;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public interface DrawListener {

    /**
     * 提供绘制测量的接口
     */
    @RestrictTo({RestrictTo.Scope.LIBRARY, RestrictTo.Scope.LIBRARY_GROUP, RestrictTo.Scope.SUBCLASSES})
    void onDraw(@NonNull RefreshLayout it, @NonNull RefreshState header, @NonNull RefreshState footer);
}
