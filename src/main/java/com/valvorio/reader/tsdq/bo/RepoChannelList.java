/*
 * Plain data holders for a channel list, per-channel info and per-channel content; Lombok @Data
 * adds accessors, equals, hashCode and toString.
 */
package com.valvorio.reader.tsdq.bo;

import lombok.Data;
import com.google.gson.JsonArray;

import java.util.List;

@Data
public class RepoChannelList {
    //频道信息仓库数据结构
    public long publishTime;
    public List<ChannelInfo> channelList;

    @Data
    public static class ChannelInfo {
        public String name;
        public String title;
        public String gender;
        public long publishTime;
        public String extra;
    }

    @Data
    public static class ChannelContent {
        public String channelName;
        public long publishTime;
        /**
         * Left as a raw Gson JsonArray, so its elements are not typed.
         */
        public JsonArray data;
    }
}
