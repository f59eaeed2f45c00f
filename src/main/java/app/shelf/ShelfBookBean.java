/*
 * Models one shelf book with its identity, display fields, the chapter the reader is on, and two
 * flags that the select dialog reads.
 */
package app.shelf;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ShelfBookBean {

    /** 书籍ID*/
    public String  bookId;
    /** 封面*/
    public String  bookCover;
    /** 书籍名字*/
    public String  bookTitle;
    public String  author;
    /** 书籍的当前章节数*/
    public int recordChapter;
    /** 书籍每章的名字*/
    public String bookChapter;
    /** 书籍每简介*/
    public String bookIntroduction;

    /**
     * A book is counted as selected by DialogSelectObserver only when both isShow and isSelect are
     * true.
     */
    public boolean isShow;

    public boolean isSelect;

}
