package app.tts.model;

/**
 * The player side that {@link TtsPlayer} reports to, implemented by {@link SpeechPlayer}: the
 * play states and the callback for state and position changes.
 */
public interface TtsController {

    enum PlayState {
        pause, loading, playing;
    }

    interface PlayerStateHandler {
        /**
         * Called whenever the player moves between pause, loading and playing.
         */
        void onStateChanged(PlayState playState);

        /**
         * seconds: audio of the current segment's task handed to the track so far.
         */
        void updatePosition(long seconds, AudioChunk current);
    }
}
