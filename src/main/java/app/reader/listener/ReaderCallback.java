package app.reader.listener;

import app.reader.page.PageItem;
import app.reader.page.ReadPage;

/**
 * 监听器工具类
 */
public interface ReaderCallback extends ReaderListener,DrawListener {

    /** 有页面改变时触发 */
    void onPageFlipped(PageItem it,boolean b);

    /**
     * Reports a size change of the page, with its horizontal offset and width in pixels.
     */
    void onPageSizeChanged(PageItem left,int dx,int width);

    /**
     * Reports scroll progress; dx and width give the offset against the full page width.
     */
    void onPageScrolled(ReadPage it, boolean b, float slope, int dx, int width, int progress);

    void onPageAnimated(PageItem it, boolean b, float slope, int dx, int width, int progress);


    void onPageSelected(ReadPage it, boolean b);
}
