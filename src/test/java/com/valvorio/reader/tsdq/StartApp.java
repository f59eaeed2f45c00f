package com.valvorio.reader.tsdq;

import android.app.Dialog;
import android.widget.LinearLayout;

import com.valvorio.reader.mfxszsdq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubserver.BookServer;

/**
 * The start command (mvn -B test -Dtest=StartApp): starts the stand-in book server, points the app
 * at it, launches HomeActivity, lets the welcome image and the background init run and writes what
 * shows to target/screens/home.png. Not a test: surefire's default includes leave it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Closing the server at the end of the block also happens when a step throws, so no later
        // run finds its port taken.
        try (BookServer server = AppHarness.startServer()) {
            System.out.println("book server at " + server.url());
            HomeActivity activity = AppHarness.startHome();
            // Gives the welcome image and the background init 2000 ms, so the screenshot and the
            // counts below are taken after they ran.
            AppHarness.settle(2000);
            File png = AppHarness.screenshot(activity, new File("target/screens/home.png"));
            LinearLayout nav = activity.findViewById(R.id.home_part_nav);
            System.out.println("screenshot: " + png.getAbsolutePath());
            System.out.println("home page " + activity.viewPager.getCurrentItem() + " of "
                    + activity.pagerAdapter.getCount() + ", nav items: " + nav.getChildCount());
            // The shown-dialogs list keeps dialogs that were dismissed since, so only those still
            // showing are printed.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) System.out.println("dialog showing: " + dialog.getClass().getName());
            }
        }
    }
}
