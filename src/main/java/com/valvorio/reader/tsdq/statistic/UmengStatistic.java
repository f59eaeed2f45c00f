/*
 * Wraps MobclickAgent event reporting. Each method packs its arguments into a property map under
 * fixed keys and sends one named event for the given context.
 */
package com.valvorio.reader.tsdq.statistic;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UmengStatistic {

    /**
     * onEvent takes string-valued properties, so this event carries only the vendor and voice code
     * text.
     */
    public static void ttsStart(Context context, String vendor, String voiceCode) {
        Map<String, String> properties = new HashMap<>();
        properties.put("vendor", vendor);
        properties.put("voiceCode", voiceCode);
        MobclickAgent.onEvent(context, "tts-start", properties);
    }

    public static void ttsParamFail(Context context, String vendor, String voiceCode) {
        Map<String, String> properties = new HashMap<>();
        properties.put("vendor", vendor);
        properties.put("voiceCode", voiceCode);
        MobclickAgent.onEvent(context, "tts-param-fail", properties);
    }

    /**
     * onEventObject keeps firstTime and totalTime as numbers rather than text; msg is left out of
     * the map when it is null.
     */
    public static void ttsEnd(Context context, String vendor, String voiceCode, String result, String msg, long firstTime, long totalTime) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("vendor", vendor);
        properties.put("voiceCode", voiceCode);
        properties.put("result", result);
        if (msg != null) {
            properties.put("msg", msg);
        }
        properties.put("firstTime", firstTime);
        properties.put("totalTime", totalTime);
        MobclickAgent.onEventObject(context, "tts-end", properties);
    }

    /**
     * chapter is left out when null, as happens when the Flutter side sent no parsable chapter
     * number.
     */
    public static void reportBookReading(Context context, String sourceType, String sourceName, String bookId, Integer chapterNo, String bookName) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("sourceType", sourceType);
        properties.put("sourceName", sourceName);
        properties.put("bookId", bookId);
        if (chapterNo != null) {
            properties.put("chapter", chapterNo);
        }
        properties.put("bookName", bookName);
        MobclickAgent.onEventObject(context, "book-chapter-times", properties);
    }
}
