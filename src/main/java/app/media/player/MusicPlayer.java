package app.media.player;

import android.media.MediaPlayer;
import android.util.Log;

import com.valvorio.reader.tsdq.bo.BackMusic;

import org.greenrobot.eventbus.EventBus;

import app.tts.model.SpeechPlayer;

/**
 * Background music under the speech: one looping MediaPlayer streaming the chosen track's url at
 * the set volume. The play service starts and pauses it together with the speech.
 */
public class MusicPlayer {
    /**
     * Applied only when a track is set. Changing the field does not alter a playing track.
     */
    public float volume = 0.2f;
    public MediaPlayer mediaPlayer;
    public BackMusic music;

    /**
     * Replaces the track (null: no music). A prepared track starts at once if speech is not
     * paused.
     */
    public void setMusic(BackMusic music) {
        this.music = music;
        if (mediaPlayer != null) {
            // The old player's listener is removed so its pending prepare no longer starts
            // playback.
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (music == null || music.getUrl() == null) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        // Kept before the try, so a player whose setup failed is still released by the next call.
        mediaPlayer = player;
        try {
            player.setDataSource(music.getUrl());
            player.setLooping(true);
            player.setVolume(volume, volume);
            player.setOnPreparedListener(onPreparedListener);
            player.prepareAsync();
        } catch (Exception e) {
            Log.e("MusicPlayer", "music not playable: " + music.getUrl(), e);
        }
    }

    /**
     * The player of the current track, made again if it was released.
     */
    public MediaPlayer getPlayer() {
        // After a null track this stays null.
        if (mediaPlayer == null && music != null) {
            setMusic(music);
        }
        return mediaPlayer;
    }

    public final MediaPlayer.OnPreparedListener onPreparedListener = mp -> {
        SpeechPlayer.PlaybackState state = EventBus.getDefault().getStickyEvent(SpeechPlayer.PlaybackState.class);
        // With no PlaybackState posted yet, the track is prepared but does not start.
        if (state != null && state.playState != SpeechPlayer.PlayState.pause) {
            mp.start();
        }
    };
}
