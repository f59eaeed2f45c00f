/*
 * Holds cached audio for one book chapter: its source URL plus a list of parts, each linking a
 * stored file path to a text span, with Lombok accessors.
 */
package com.valvorio.reader.tsdq.bo;

import lombok.Data;

import java.util.List;

@Data
public class AudioCache {
    public String bookId;

    public int chapter;

    public String url;

    public List<CachePart> parts;

    @Data
    public static class CachePart {
        public int order;

        public String path;

        public int textOffset;

        public int textLength;

        public int timeInMills;

        public String audioType;
    }
}
