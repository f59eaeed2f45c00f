package com.valvorio.reader.tsdq;

import android.os.SystemClock;

import app.core.util.BookRepository;
import app.reader.home.UpdateCheckConsumer;

/**
 * HomeActivity.initRunnable. Runs on a pool thread, so it must not touch views. Its result is
 * handed to the main thread through the activity's handler.
 */
public class HomeUpdateBinder implements Runnable {
    public final HomeActivity activity;

    public HomeUpdateBinder(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        long time = System.currentTimeMillis();
        BookRepository.getInstance().prepare();
        // The subscribe call falls inside the timed part, so a synchronous load counts toward the
        // 1000 ms.
        BookRepository.getInstance().load().subscribe(new UpdateCheckConsumer(this));
        // Pads the welcome screen to at least 1000 ms. If setup took 300 ms, it sleeps another
        // 700.
        time = System.currentTimeMillis() - time;
        if (time < 1000) {
            SystemClock.sleep(1000 - time);
        }
        // Posted only after the pause, so the main UI is built no sooner than 1000 ms after run
        // starts.
        activity.handler.post(activity.buildMainUiRunnable);
    }
}
