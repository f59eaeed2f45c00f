/*
 * Mutable row object for one book's shelf state and reading position; Lombok generates the
 * accessors the DAO calls.
 */
package com.valvorio.reader.tsdq.db.entity;

import lombok.Data;

@Data
public class BookRecord {
    public Long nonSenseId;

    public String bookId;

    public int isInShelf = 0;

    public Long lastReadTime;

    public int recordChapter = 0;

    public int recordOffset = 0;

    public String jsonExtra;

    public BookRecord() {
    }
}
