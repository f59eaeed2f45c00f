package app.reader.lib.core.ui.listen.stats.track;

import android.os.SystemClock;

/**
 * Counts listening time: from start() (the play service starts speaking) to stop() (it exits).
 */
public class PlayTracker {
    private static final PlayTracker instance = new PlayTracker();

    public long totalMs;
    /**
     * -1 means not running. A start while running and a stop while stopped are both ignored.
     */
    private long startedAt = -1;

    public static PlayTracker get() {
        return instance;
    }

    public synchronized void start() {
        if (startedAt < 0) {
            // elapsedRealtime is monotonic, so changes to the wall clock do not skew totalMs.
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    public synchronized void stop() {
        if (startedAt >= 0) {
            totalMs += SystemClock.elapsedRealtime() - startedAt;
            startedAt = -1;
        }
    }
}
