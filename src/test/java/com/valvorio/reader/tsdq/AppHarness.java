package com.valvorio.reader.tsdq;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import app.core.util.BookRepository;
import app.store.db.ReaderStore;
import stubserver.BookServer;

/** Shared set-up for StartApp and the home tests: stand-in book server, app settings, launching HomeActivity. */
public final class AppHarness {

    private AppHarness() {
    }

    /** Starts the stand-in book server on loopback and points the (already started) app at it. */
    public static BookServer startServer() throws IOException {
        BookServer server = BookServer.start();
        // This writes through ReaderStore, so the app must already be started when this is called.
        ReaderStore.putString(BookRepository.PREF_BASE_URL, server.url());
        return server;
    }

    /** Runs the main looper (short real sleeps between, so background threads get on) until done or maxMs. */
    public static boolean waitUntil(BooleanSupplier done, long maxMs) throws InterruptedException {
        // nanoTime is monotonic, so changes to the wall clock do not shorten or stretch the wait.
        // For example, 15000 ms becomes 15_000_000_000 ns, which fits in a long.
        long end = System.nanoTime() + maxMs * 1_000_000L;
        while (true) {
            shadowOf(getMainLooper()).idle();
            // The condition is checked after each looper run and before the deadline. A condition
            // met on the pass that crosses the deadline still returns true.
            if (done.getAsBoolean()) return true;
            if (System.nanoTime() > end) return false;
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for ms of real time (network answers, Rx results, image loads). */
    public static void settle(long ms) throws InterruptedException {
        // With a condition that is never true, this becomes a fixed run of the looper for ms.
        waitUntil(() -> false, ms);
    }

    /** onCreate only: the welcome image is up and the background init has been handed to the pool. */
    public static ActivityController<HomeActivity> create() {
        return Robolectric.buildActivity(HomeActivity.class).create();
    }

    /** The rest of the start; waits until the background init has built the pager and nav. */
    public static HomeActivity finishStart(ActivityController<HomeActivity> controller) throws InterruptedException {
        controller.start().postCreate(null).resume().visible();
        HomeActivity activity = controller.get();
        // viewPager stays null until the background init has built the UI.
        if (!waitUntil(() -> activity.viewPager != null, 15000)) {
            throw new AssertionError("home UI not built within 15 s (background init did not finish)");
        }
        // Lets late network replies and image loads land before the caller starts checking.
        settle(300);
        return activity;
    }

    public static HomeActivity startHome() throws InterruptedException {
        return finishStart(create());
    }

    /** Draws the activity and, centred on it, the dialogs that show, into a PNG. */
    public static File screenshot(HomeActivity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        int w = decor.getWidth(), h = decor.getHeight();
        // The decor must already be laid out. A width or height of 0 would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing() || dialog.getWindow() == null) continue;
            View view = dialog.getWindow().getDecorView();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // dimAmount runs from 0 to 1 and is scaled to alpha. For example, 0.5 gives 127.
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            canvas.save();
            // Centres the dialog. For example, a 1080 px screen (360dp at xxhdpi) and a 900 px
            // dialog give a 90 px left offset.
            canvas.translate((w - view.getWidth()) / 2f, (h - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
        // getAbsoluteFile gives a bare file name a parent directory.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
