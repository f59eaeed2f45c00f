package app.reader.event;

public class ProgressEvent {
    public final int eventType;

    public Integer channelId;
    public Integer color;
    public int scrollOffset;



    /**
     * Left null unless a sender sets it, as with headerHeight.
     */
    public Float scrollPosition;

    public Integer headerHeight;

    public ProgressEvent(int eventType) {
        this.eventType = eventType;
    }

    /**
     * 发送一个事件post
     */
    public static void postColor(int channelId, int color) {
        // Type 3 marks a colour event; fields not set here stay null.
        ProgressEvent event = new ProgressEvent(3);
        event.channelId = channelId;
        event.color = color;
        org.greenrobot.eventbus.EventBus.getDefault().post(event);//发送一个event
    }
}
