package com.valvorio.reader.tsdq.bo;

import androidx.annotation.Nullable;

import com.valvorio.reader.tsdq.db.entity.BookRecord;

public class BookPoint {

    public static final int TYPE_TEXT = 0;
    public static final int TYPE_ADVERTISEMENT = 1;

    public final int chapter;
    public final int offset;
    public final int pointType;

    public BookPoint(int chapter, int offset) {
        this(chapter, offset, TYPE_TEXT);
    }

    public BookPoint(int chapter, int offset, int pointType) {
        this.chapter = chapter;
        this.offset = offset;
        this.pointType = pointType;
    }

    /**
     * Builds a plain text point from the saved chapter and offset of the record.
     */
    public BookPoint(BookRecord bookRecord) {
        this(bookRecord.getRecordChapter(), bookRecord.getRecordOffset());
    }

    public int getChapter() {
        return chapter;
    }

    public int getOffset() {
        return offset;
    }

    public int getPointType() {
        return pointType;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // All three fields must match, so a text point and an advertisement point at the same
        // chapter and offset are unequal; hashCode uses the same three fields.
        return obj instanceof BookPoint && ((BookPoint) obj).offset == offset && ((BookPoint) obj).chapter == chapter && ((BookPoint) obj).pointType == pointType;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(chapter, offset, pointType);
    }
}
