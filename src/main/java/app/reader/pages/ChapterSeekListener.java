/*
 * Maps seek-bar progress to a chapter index. Whenever progress changes it shows that chapter's
 * title in the preview view, and when the drag ends it posts a jumpChapter ReadEvent with the
 * index on the default EventBus.
 */
package app.reader.pages;

import android.widget.SeekBar;
import android.widget.TextView;

import com.valvorio.reader.tsdq.db.entity.Chapter;
import com.valvorio.reader.tsdq.view.read.ReadConfigFragment;

import app.reader.event.ReadEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChapterSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final TextView titleView;
    public final List chapters;

    public ChapterSeekListener(ReadConfigFragment fragment, List chapters, TextView tvPreviewChapter) {
        this.chapters = chapters;
        this.titleView = tvPreviewChapter;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int index = progressToChapterIndex(progress);
        if (index < 0) {
            return;
        }

        Chapter chapter = (Chapter) chapters.get(index);
        titleView.setText(chapter.getTitle());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int index = progressToChapterIndex(seekBar.getProgress());
        if (index < 0) {
            return;
        }
        ReadEvent readEvent = new ReadEvent(ReadEvent.EventType.jumpChapter);
        readEvent.index = index;
        EventBus.getDefault().post(readEvent);
    }

    /**
     * Treats progress as a percentage of the last chapter index and clamps the result into range.
     * For example, progress 50 with 11 chapters gives 0.5 * 10 = 5. With no chapters the upper
     * clamp yields -1, and both callers then return without doing anything.
     */
    public final int progressToChapterIndex(int progress) {
        int index = (int) (progress * 1.0f / 100 * (chapters.size() - 1));
        index = Math.max(0, index);
        index = Math.min(chapters.size() - 1, index);
        return index;
    }
}
