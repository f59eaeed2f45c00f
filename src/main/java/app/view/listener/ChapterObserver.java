/*
 * Updates the play screen from each playback status, setting the current chapter's title and the
 * seek bar's position and length.
 */
package app.view.listener;

import androidx.lifecycle.Observer;

import com.valvorio.reader.tsdq.db.entity.Chapter;
import com.valvorio.reader.tsdq.view.PlayActivity;

import app.tts.model.SpeechPlayer;

public class ChapterObserver implements Observer {
    public final PlayActivity activity;

    public ChapterObserver(PlayActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onChanged(Object o) {

        SpeechPlayer.PlaybackStatus playbackStatus = (SpeechPlayer.PlaybackStatus) o;
        Chapter currentChapter = playbackStatus.currentChapter();
        // When the status has no chapter, the title and the seek bar keep their previous values.
        if (currentChapter != null) {
            activity.vChapterName.setText(currentChapter.getTitle());
            // start is the spoken position and end the chapter's duration, both in ms.
            activity.vPlaySeekBar.setTimes(playbackStatus.getStart(), playbackStatus.getEnd());
        }
    }
}
