/*
 * Holds one page fetched from a web source, which the app treats as one chapter, together with
 * links to the previous, next and menu pages. A picker fills the fields through the setters.
 * setBook must run before getChapter or getContent, because both return null while no book is set.
 * Those getters build fresh Book, Chapter and ChapterContent entities that share one book id, with
 * timestamps in epoch seconds.
 */
package com.valvorio.reader.tsdq.bo.webimport;

import com.valvorio.reader.tsdq.bo.webimport.rule.WebBookPicker;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.db.entity.Chapter;
import com.valvorio.reader.tsdq.db.entity.ChapterContent;

import app.model.BookStatus;
import app.model.Gender;
import app.model.SourceType;

/**
 * 片段
 * <p>
 * 片段与书关联，片段即章
 */
public class NetBookPart {

    // 对应书来源，bookId=[NET-sourceName-sourceId]
    public final String sourceHost;
    /**
     * The source name is copied into the book and also forms the middle part of every book id
     * built here.
     */
    public final String sourceName;
    // 页面对应的 url
    public final String url;

    // 所属书
    public Book book;
    public String menuUrl;

    // 上一片段 url
    public String preUrl;
    // 下一片段 url
    public String nextUrl;

    // 片段标题
    public String partTitle;
    // 片段内容
    public String partText;

    public final WebBookPicker picker;

    public NetBookPart(WebBookPicker picker,
                       String sourceName,
                       String host,
                       String url) {
        this.picker = picker;
        this.sourceName = sourceName;
        this.sourceHost = host;
        this.url = url;
    }

    /**
     * For example, sourceName "abc" and sourceId "42" give "NET-abc-42", because an enum's name()
     * is its constant name.
     */
    private String bookId(String sourceId) {
        return String.format("%s-%s-%s", SourceType.NET.name(), sourceName, sourceId);
    }

    public Book getBook() {
        return book;
    }

    public Chapter getChapter() {
        if (book == null) return null;

        // Each call builds a new Chapter. Its order is fixed at 0 here, and the page url is stored
        // in the subtitle.
        Chapter chapter = new Chapter();
        chapter.setBookId(book.getBookId());

        chapter.setChapterOrder(0);
        chapter.setTitle(partTitle);
        chapter.setSubTitle(url);
        chapter.setPrice(0);
        chapter.setVip(0);
        // The clock is read separately for each timestamp, so the create and update times can
        // differ by one second at a boundary.
        chapter.setGmtCreateTime(System.currentTimeMillis() / 1000L);
        chapter.setGmtUpdateTime(System.currentTimeMillis() / 1000L);

        return chapter;
    }

    public ChapterContent getContent() {
        if (book == null) return null;

        // Only the body text and the book id are set, so nothing here ties the content to a
        // particular chapter.
        ChapterContent content = new ChapterContent();
        content.setBodyText(partText);
        content.setBookId(book.getBookId());
        return content;
    }

    public String getMenuUrl() {
        return menuUrl;
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public String getPartText() {
        return partText;
    }

    public String getPartTitle() {
        return partTitle;
    }

    public String getPreUrl() {
        return preUrl;
    }


    /**
     * Replaces any earlier book with a new one built from sourceId and bookName. All other fields
     * get fixed defaults: the page url doubles as the intro and the author is empty. Calling it
     * again with another sourceId changes the id seen by later getChapter and getContent calls.
     */
    public void setBook(String sourceId, String bookName) {
        Book book = new Book();
        book.setSourceId(sourceId);
        book.setSourceName(sourceName);
        book.setSourceType(SourceType.NET.name());
        book.setBookId(bookId(sourceId));

        book.setName(bookName);
        book.setReaderFollow(0);
        book.setReaderCount(0);
        book.setGender(Gender.MALE.name());
        book.setScore(500);
        book.setAuthor("");
        book.setCopyDeadline(-1L);
        book.setCopyright("网络导入");
        book.setIntro(url);
        book.setSerialStatus(BookStatus.UPDATING.name());

        book.setGmtUpdateTime(System.currentTimeMillis() / 1000L);
        book.setGmtCreateTime(System.currentTimeMillis() / 1000L);

        this.book = book;
    }

    public void setMenuUrl(String menuUrl) {
        this.menuUrl = menuUrl;
    }

    public void setNextPart(String nextUrl) {
        this.nextUrl = nextUrl;
    }

    public void setPartText(String text) {
        this.partText = text;
    }

    public void setPartTitle(String partTitle) {
        this.partTitle = partTitle;
    }

    public void setPrePart(String preUrl) {
        this.preUrl = preUrl;
    }



}
