/*
 * Models one book's source identity and catalog metadata as a Lombok data class. A Book is built
 * in one of two ways: from its source via from, which derives a composite bookId for non-REPO
 * sources, or from a stored id via fromId, which reads the source type and name back out of that
 * id. Both factories set only identity fields and leave the rest at defaults.
 */
package com.valvorio.reader.tsdq.db.entity;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.model.SourceType;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class Book {
    public Long nonSenseId;

    public String bookId;

    /**
     * 对应 SourceType 的 name
     */
    @NonNull
    public String sourceType;

    @NonNull
    public String sourceName;

    public String sourceId;

    public String name;

    public String categoryName;
    public String tagListStr;

    public String author;
    public String gender;
    public String intro;
    public String cover;

    public String serialStatus;
    public String latestTitle;
    public String copyright;
    public long copyDeadline = -1;

    public Integer wordSize;


    public String encoding = "utf-8";
    public Integer chapterCount = 0;

    public Integer score;

    public Integer readerFollow;

    public Integer readerCount;

    public Long gmtCreateTime;
    public Long gmtUpdateTime;

    public boolean canEqual(Object o) {
        return o instanceof Book;
    }

    /**
     * Splits on a literal pipe, so "a|b" gives [a, b]. A null or empty string yields a new empty
     * list, while any other string yields a fixed-size list that rejects add and remove.
     */
    public List<String> tagList() {
        if (TextUtils.isEmpty(tagListStr)) {
            return new ArrayList<>();
        }

        return Arrays.asList(tagListStr.split("\\|"));
    }

    public static Book from(SourceType sourceType, String sourceName, String sourceId) {
        Book book = new Book();

        // REPO sources get no bookId here, so it stays null.
        if (sourceType != SourceType.REPO) {
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            }
            try {
                digest.update(sourceId.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
            // Signum 1 makes the digest read as a positive number; toString(16) drops leading
            // zeros, which the loop below restores.
            String sourceIdHash = new BigInteger(1, digest.digest()).toString(16);
            // pad the hex digest with leading zeros to 32 characters
            while (sourceIdHash.length() < 32) {
                sourceIdHash = "0" + sourceIdHash;
            }

            // For example, source name "foo" gives the type name, then "-foo-", then 32 hex
            // digits; fromId later reads the name back as the second hyphen-separated part.
            book.bookId = String.format(
                    "%s-%s-%s",
                    sourceType.name(),
                    sourceName,
                    sourceIdHash
            );
        }

        book.sourceType = sourceType.name();
        book.sourceName = sourceName;
        book.sourceId = sourceId;

        return book;
    }

    public static Book fromId(String bookId) {
        Book book = new Book();

        book.bookId = bookId;

        String[] split = bookId.split("-");

        // Ids with fewer than three hyphen-separated parts are taken as REPO and keep sourceName
        // null; sourceId is never recovered because the hash cannot be reversed.
        if (split.length >= 3) {
            book.sourceType = split[0];
            book.sourceName = split[1];
        } else {
            book.sourceType = SourceType.REPO.name();
        }

        return book;
    }
}
