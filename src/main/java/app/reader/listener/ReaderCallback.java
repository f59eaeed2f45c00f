/*
 * Combines ReaderListener and DrawListener with page callbacks taking a RefreshHeader or
 * RefreshFooter, a flag, and for scroll and animation a slope, offset, width and progress.
 */
package app.reader.listener;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshFooter;

/**
 * 监听器工具类
 */
public interface ReaderCallback extends ReaderListener,DrawListener {

    /** 有页面改变时触发 */
    void onPageFlipped(RefreshHeader it,boolean b);

    void onPageSizeChanged(RefreshHeader left,int dx,int width);

    void onPageScrolled(RefreshFooter it, boolean b, float slope, int dx, int width, int progress);

    void onPageAnimated(RefreshHeader it, boolean b, float slope, int dx, int width, int progress);


    void onPageSelected(RefreshFooter it, boolean b);
}
