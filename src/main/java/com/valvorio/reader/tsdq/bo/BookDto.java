/*
 * Carries book metadata from a source and turns it into the Book database entity. The map method
 * copies fields through a Gson JSON round trip, then stores the tag list as one joined string.
 */
package com.valvorio.reader.tsdq.bo;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.valvorio.reader.tsdq.db.entity.Book;

import lombok.Data;

import java.util.List;

@Data
public class BookDto {

    public String bookId;
    public String sourceType;
    public String sourceName;
    public String sourceId;
    public String name;
    public String categoryName;
    public List<String> tag;
    public Integer publish;
    public String author;
    public String gender;
    public String intro;
    public String cover;
    public String serialStatus;
    public String latestTitle;
    public String copyright;
    public Long copyDeadline;
    public Long wordSize;
    public String encoding;

    public Integer chapterCount;

    public Integer score;
    public Integer readerFollow;
    public Integer readerCount;

    public Long gmtCreateTime;
    public Long gmtUpdateTime;

    public Book map() {
        Gson gson = new Gson();
        // Serializing to JSON and parsing as Book copies each field whose JSON name matches a Book
        // field; Gson skips JSON keys that Book lacks.
        Book book = gson.fromJson(gson.toJson(this), Book.class);
        if (tag != null) {
            // Tags become one delimited string, e.g. ["a", "b"] gives "a|b"; a null list skips
            // this step.
            book.setTagListStr(TextUtils.join("|", tag));
        }
        return book;
    }
}
