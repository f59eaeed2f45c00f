package app.reader.event;

public class ProgressEvent {
    public final int eventType;

    public Integer chapterIndex;
    public Integer pageIndex;
    public int scrollState;



    /**
     * Left null unless a sender sets it, as with pageCount.
     */
    public Float progress;

    public Integer pageCount;

    public ProgressEvent(int eventType) {
        this.eventType = eventType;
    }

    /**
     * 发送一个事件post
     */
    public static void postProgress(int pageIndex, int pageCount) {
        // Type 3 marks a page progress event; fields not set here stay null.
        ProgressEvent event = new ProgressEvent(3);
        event.chapterIndex = pageIndex;
        event.pageIndex = pageCount;
        org.greenrobot.eventbus.EventBus.getDefault().post(event);//发送一个event
    }
}
