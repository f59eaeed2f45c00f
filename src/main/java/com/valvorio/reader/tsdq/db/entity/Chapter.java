package com.valvorio.reader.tsdq.db.entity;

import androidx.annotation.NonNull;

import lombok.Data;

@Data
public class Chapter {
    public Long nonSenseId;

    @NonNull
    public String bookId;
    /**
     * The annotation does nothing on a primitive, which can never be null; an unset order is 0.
     */
    @NonNull
    public int chapterOrder;

    @NonNull
    public String sourceId;

    public String title;
    public String subTitle;
    /**
     * Boxed with a default of 0, so a fresh Chapter is not null here, though a setter can still
     * store null.
     */
    public Integer vip = 0;
    public Integer price = 0;

    public Long gmtCreateTime;
    public Long gmtUpdateTime;

    public Chapter() {
    }

    // Written out so that no null check is generated for the @NonNull field.
    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    // Written out so that no null check is generated for the @NonNull field.
    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }
}
