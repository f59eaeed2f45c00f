/*
 * Gives access to the current reading point, the page loader and the layout settings, and adds the
 * book to or removes it from the shelf.
 */
package app.reader.pages;

import com.valvorio.reader.tsdq.bo.BookPoint;

import app.reader.layout.PageLayout;

public interface PageReader {

    BookPoint getBookPoint();
    /**
     * 获取页面加载器
     */
    PageLoader getPageLoader();

    /**
     * 获取页面设置
     */
    PageLayout getSettings();

    /**
     * 加入或移出书架
     */
    void setInShelf(boolean inShelf);
}
