// Stand-in for Umeng's analytics SDK class com.umeng.analytics.MobclickAgent (the Umeng SDK is not served):
// a plain stand-in with only the members the app calls; it sends nothing and keeps the events, errors
// and page marks it is given in memory (readable through the static lists).
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    public enum PageMode {AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL}

    /** One event as it was given: its id and its attributes (empty when none were given). */
    public static class Event {
        public final String id;
        public final Map<String, Object> attributes;

        Event(String id, Map<String, ?> attributes) {
            this.id = id;
            this.attributes = attributes == null ? new HashMap<>() : new HashMap<>(attributes);
        }

        @Override
        public String toString() {
            return id + attributes;
        }
    }

    public static final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    public static final List<Throwable> errors = Collections.synchronizedList(new ArrayList<>());
    /** "start:NAME" / "end:NAME" in the order the pages were marked. */
    public static final List<String> pages = Collections.synchronizedList(new ArrayList<>());
    public static volatile PageMode pageMode;

    /**
     * Only stored here; the SDK switches page collection between automatic and manual by it.
     */
    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void onEvent(Context context, String eventId) {
        events.add(new Event(eventId, null));
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        events.add(new Event(eventId, map));
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        events.add(new Event(eventId, map));
    }

    public static void reportError(Context context, Throwable error) {
        errors.add(error);
    }

    public static void onPageStart(String viewName) {
        pages.add("start:" + viewName);
    }

    public static void onPageEnd(String viewName) {
        pages.add("end:" + viewName);
    }
}
