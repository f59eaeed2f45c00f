package app.core.util;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State of one background task, kept in {@link #tasks} under its key while it runs, so a screen
 * opened later can find it and take over its callback. Callbacks run on the main thread.
 */
public class TaskExecutor {
    public static final Map<String, TaskExecutor> tasks = new ConcurrentHashMap<>();

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final String key;
    public Callback callback;
    /**
     * The last percentage sent. It is set on the worker thread, so a screen that takes over later
     * can show it at once.
     */
    public int progress = 0;

    public TaskExecutor(String key) {
        this.key = key;
    }

    public void start() {
        // callback is read inside the posted runnable, so a callback swapped in meanwhile gets the
        // event. With none set, the event is dropped.
        mainHandler.post(() -> {
            if (callback != null) callback.onStart();
        });
    }

    public void progress(int progress) {
        this.progress = progress;
        mainHandler.post(() -> {
            if (callback != null) callback.onProgress(progress);
        });
    }

    /**
     * Drops the task from {@link #tasks} and reports the result.
     */
    public void finish(boolean result, String msg) {
        // Removed before the result is posted, so a screen opened from now on finds no running
        // task.
        tasks.remove(key);
        mainHandler.post(() -> {
            if (callback != null) callback.onFinish(result, msg);
        });
    }

    public interface Callback {
        void onStart();

        void onProgress(int progress);

        void onFinish(boolean result, String msg);
    }

    /**
     * The work itself; it reports through its executor.
     */
    public abstract static class Task implements Runnable {
        /**
         * Must be set before run, which reports through it.
         */
        public TaskExecutor executor;
    }
}
