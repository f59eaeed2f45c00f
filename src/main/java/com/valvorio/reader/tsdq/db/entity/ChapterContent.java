/*
 * Holds one chapter's stored text, keyed by book id and chapter order.
 */
package com.valvorio.reader.tsdq.db.entity;

import lombok.Data;

@Data
public class ChapterContent {

    public Long nonSenseId;

    public String bookId;

    public int chapterOrder;

    public String bodyText;

    public ChapterContent() {
    }
}
