/*
 * Holds one reading-history entry: book id, cover, title, author, last read time, shelf flag, and
 * the show and select flags.
 */
package app.readrecord;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ReadRecordBean {
    //书籍id
    public String bookId;
    //封面
    public String bookCover;
    //书名
    public String bookTitle;
    //作者
    public String author;
    //最近阅读时间
    public Long lastReadTime;
    //是否在书架
    public int isInShelf;
    //是否显示
    public boolean isShow;
    //是否选中
    public boolean isSelect;
}
