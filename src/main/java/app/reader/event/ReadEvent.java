/*
 * Describes one reader event by EventType, with refresh and index fields for senders; postReload
 * builds a pageConfigChanged event.
 */
package app.reader.event;

public class ReadEvent {
    public boolean refresh = false;
    public int index;
    public final EventType type;

    public ReadEvent(EventType type) {
        this.type = type;
    }

    public static void postReload(boolean refresh) {
        ReadEvent readEvent = new ReadEvent(EventType.pageConfigChanged);
        readEvent.refresh = refresh;
        // Posted sticky, so subscribers registering later still get the latest one.
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(readEvent);
    }

    public enum EventType {
        loadChapter,
        openChapterList,
        jumpChapter,
        pageConfigChanged
    }
}
