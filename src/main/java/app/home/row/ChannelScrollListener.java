/*
 * Keeps a running vertical scroll total for a channel list and, while that total stays within
 * twice the fragment's header height, posts it with the channel id as a ProgressEvent on the
 * default EventBus.
 */
package app.home.row;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.reader.event.ProgressEvent;
import com.valvorio.reader.tsdq.view.home.ChannelFragment;

import org.greenrobot.eventbus.EventBus;

public class ChannelScrollListener extends RecyclerView.OnScrollListener {
    public final ChannelFragment channelFragment;
    /**
     * Sum of every dy received so far; starts at 0 and is not reset here, so scrolling up lowers
     * it again.
     */
    public int scrollOffset = 0;

    public ChannelScrollListener(ChannelFragment fragment) {
        channelFragment = fragment;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        scrollOffset += dy;
        // Example: with headerHeight 100, events go out for totals up to 200; at 250 nothing is
        // posted until scrolling back brings the total to 200 or below.
        if (scrollOffset <= channelFragment.rowBuilder.headerHeight * 2) {
            ProgressEvent progressEvent = new ProgressEvent(2);
            progressEvent.scrollOffset = scrollOffset;
            progressEvent.channelId = channelFragment.rowBuilder.channelId;
            EventBus.getDefault().post(progressEvent);
        }
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }
}
