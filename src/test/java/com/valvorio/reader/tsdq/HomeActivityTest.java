/*
 * Two tests of the home screen. The first checks that during onCreate the container holds only the
 * welcome image, and that after the rest of the start the pager and a four-item nav exist. Each
 * nav click selects its own page and only that nav item. With swiping turned on, a tap still
 * reaches a row inside a page and a drag moves to the page before, and Back exits only on a second
 * press inside the allowed interval. The second test starts the server on a copy of its data with
 * update.flag set to 2 and expects UpdateActivity to be opened with that update info.
 */
package com.valvorio.reader.tsdq;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.view.home.CategoryFragment;
import com.valvorio.reader.tsdq.view.home.NoSlidingViewPager;
import com.valvorio.reader.tsdq.view.home.RepoFragment;
import com.valvorio.reader.tsdq.view.home.ShelfFragment;
import com.valvorio.reader.tsdq.view.home.UserFragment;
import com.valvorio.reader.tsdq.view.mine.AboutActivity;
import com.valvorio.reader.tsdq.view.mine.UpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.BookServer;

/** Issue 10, J2: welcome image, four-page pager with bottom nav (and swipes when turned on), Back to exit, update check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HomeActivityTest {

    /**
     * The array is in pager order, so PAGES[i] is the fragment class expected at position i.
     */
    private static final Class<?>[] PAGES = {ShelfFragment.class, RepoFragment.class, CategoryFragment.class, UserFragment.class};

    @Test
    public void welcomeThenPagerWithNavThenBackTwiceExits() throws Exception {
        try (BookServer ignored = AppHarness.startServer()) {
            ActivityController<HomeActivity> controller = AppHarness.create();
            HomeActivity activity = controller.get();
            // This is checked before finishStart, so only the welcome ImageView is present; the
            // background init has not built the pager yet.
            assertEquals(1, activity.container.getChildCount());
            assertTrue(activity.container.getChildAt(0) instanceof ImageView);

            AppHarness.finishStart(controller);
            assertNotNull(activity.findViewById(R.id.home_part_main_pager));
            LinearLayout nav = activity.findViewById(R.id.home_part_nav);
            assertEquals(4, nav.getChildCount());
            // empty shelf: the repo page comes first
            assertEquals(1, activity.viewPager.getCurrentItem());

            for (int page = 0; page < 4; page++) {
                nav.getChildAt(page).performClick();
                shadowOf(getMainLooper()).idle();
                assertEquals(page, activity.viewPager.getCurrentItem());
                // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives
                // the fragments it adds, so this finds the fragment shown at that position.
                Fragment shown = activity.getSupportFragmentManager()
                        .findFragmentByTag("android:switcher:" + R.id.home_part_main_pager + ":" + page);
                assertTrue(PAGES[page].isInstance(shown));
                // Exactly one nav item, the one at the current page, may be selected.
                for (int i = 0; i < 4; i++) assertEquals(i == page, nav.getChildAt(i).isSelected());
            }

            // swiping turned on: a tap still reaches the page's rows, a swipe right shows the page before
            NoSlidingViewPager pager = (NoSlidingViewPager) activity.viewPager;
            // Swipes are off by default; this turns them on so that both touch routing paths can
            // be tried.
            pager.setScrollable(true);
            int[] at = new int[2], row = new int[2];
            pager.getLocationInWindow(at);
            activity.findViewById(R.id.ll_about).getLocationInWindow(row);
            // Subtracting the pager's window position turns the row's window coordinates into
            // pager coordinates, and +100/+20 lands inside the row; dx 0 makes this a plain tap.
            finger(pager, row[0] - at[0] + 100, row[1] - at[1] + 20, 0);
            Intent about = shadowOf(activity).getNextStartedActivity();
            assertNotNull("the tap did not reach the row", about);
            assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
            // The loop left page 3 showing; a 700 px drag to the right from x 200 pulls the
            // previous page in, so the pager ends on 2.
            finger(pager, 200, pager.getHeight() / 2f, 700);
            assertEquals(2, pager.getCurrentItem());

            // Recorded so that the toasts from this point on can be counted apart from any earlier
            // ones.
            int toasts = ShadowToast.shownToastCount();
            activity.onBackPressed();
            assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
            activity.lastBackPressTime -= 2500; // the press above was 2.5 s ago (the app reads wall-clock time)
            activity.onBackPressed();
            // Both presses showed the toast, because the second came after the allowed interval
            // and so counted as a new first press.
            assertEquals(toasts + 2, ShadowToast.shownToastCount());
            assertFalse(activity.isFinishing());
            // This press follows the previous one at once, so it is inside the interval and the
            // activity finishes.
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
        }
    }

    /** A finger put down at (x, y) and lifted dx further right, moving there in steps. */
    private static void finger(android.view.View view, float x, float y, float dx) {
        // All events of one gesture share this down time, and each event time is counted from it.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms apart, each a tenth of dx further; for dx 700 the finger passes x+70,
        // x+140 and so on up to x+700. With dx 0 no moves are sent.
        for (int i = 1; dx != 0 && i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        // The finger lifts at 250 ms, at the final position.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x + dx, y, 0));
        // Runs the click handlers and the pager's page change that the gesture posted.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void updateWithFlag2OpensUpdateActivity() throws Exception {
        // Starts from the server's default data file so that only update.flag differs.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(
                new File(BookServer.DEFAULT_DATA_FILE).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        data.getAsJsonObject("update").addProperty("flag", 2);
        File file = File.createTempFile("books-flag2", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The property points the server started next at the altered copy of the data.
        System.setProperty("bookserver.data", file.getPath());
        try (BookServer ignored = AppHarness.startServer()) {
            // Cleared as soon as the server has started, and again in finally in case start
            // throws, so later tests get the default data.
            System.clearProperty("bookserver.data");
            HomeActivity activity = AppHarness.startHome();
            // The update check runs in the background, so this polls up to 5 s for a started
            // activity.
            assertTrue(AppHarness.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(UpdateActivity.class.getName(), intent.getComponent().getClassName());
            // updateInfo carries the update object as JSON, with the altered flag intact.
            assertEquals(2, JsonParser.parseString(intent.getStringExtra("updateInfo")).getAsJsonObject().get("flag").getAsInt());
        } finally {
            System.clearProperty("bookserver.data");
        }
    }
}
