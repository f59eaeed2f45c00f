/*
 * Hosts the reader's home screen: a ViewPager with four tabs (shelf, repo, category, user) and a
 * tab bar underneath. On a fresh start, onCreate shows a welcome image and runs initRunnable on a
 * thread pool. On recreation it builds the main UI at once through buildMainUiRunnable.
 * HomeLayoutBuilder creates the pager and tabs and stores the pager in viewPager. After that,
 * AddBookEvent messages from EventBus and tab clicks switch pages or open shelf dialogs. Back
 * presses close a visible delete dialog first, and otherwise need a second press within two
 * seconds to exit.
 */
package com.valvorio.reader.tsdq;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.view.home.CategoryFragment;
import com.valvorio.reader.tsdq.view.home.RepoFragment;
import com.valvorio.reader.tsdq.view.home.ShelfFragment;
import com.valvorio.reader.tsdq.view.home.UserFragment;
import com.valvorio.reader.tsdq.view.shelf.BottomDeleteDialog;
import com.valvorio.reader.tsdq.view.shelf.DialogSelect;
import com.valvorio.reader.tsdq.view.ui.BaseActivity;

import app.home.row.SplashAdManager;
import app.shelf.AddBookEvent;
import app.store.db.ReaderStore;
import app.core.common.base.ui.scale.ScreenScale;
import executor.ThreadPools;

import app.log.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseActivity {

    public FrameLayout container;
    /**
     * Bound to the main looper in onCreate, so anything posted to it runs on the UI thread.
     */
    public Handler handler;
    public FragmentManager fragmentManager;

    /**
     * Created by each showSelect event and dismissed by hideSelect. onBackPressed checks whether
     * it is visible.
     */
    public DialogSelect selectDialog;
    /**
     * Created by each showDelete event. Its transaction is put on the back stack, so onBackPressed
     * can remove it through super.onBackPressed.
     */
    public BottomDeleteDialog deleteDialog;

    public SplashAdManager splashAdManager;

    /**
     * Stays null until HomeLayoutBuilder.run sets it, so events and tab clicks that arrive before
     * the main UI exists return early.
     */
    public ViewPager viewPager;
    /**
     * Serves as both the pager's adapter and its page change listener; HomeLayoutBuilder registers
     * it in both roles.
     */
    public final HomePagerAdapter pagerAdapter = new HomePagerAdapter();
    public final ScreenScale screenScaler = new ScreenScale(621, 1104);

    /**
     * Runs on the main thread whatever thread posted the event. It dispatches on eventType, and
     * unknown types have no effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addBookEventbus(AddBookEvent event) {
        if (viewPager == null) {
            return;
        }
        FragmentTransaction fragmentTransaction;
        if ("addBook".equals(event.eventType)) {
            // addBook jumps to page 1, the RepoFragment, without animation.
            viewPager.setCurrentItem(1, false);
        } else if ("showSelect".equals(event.eventType)) {
            selectDialog = new DialogSelect();
            Bundle bundle = new Bundle();
            bundle.putInt("content_view_id", R.layout.shelf_dialog_select);
            selectDialog.setArguments(bundle);
            // showSelect adds the dialog to the home container as a plain fragment tagged select,
            // with no back stack entry. A Back press therefore goes to onBackPressed's select
            // branch rather than popping it.
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.home_fg_container, selectDialog, "select");
            fragmentTransaction.commit();
        } else if ("hideSelect".equals(event.eventType)) {
            if (selectDialog == null) {
                return;
            }
            selectDialog.dismiss();
        } else if ("showDelete".equals(event.eventType)) {
            deleteDialog = new BottomDeleteDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("content_view_id", R.layout.shelf_dialog_delete);
            deleteDialog.setArguments(bundle);
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.home_fg_container, deleteDialog, "delete");
            // This back stack entry is what lets a Back press close the delete dialog.
            fragmentTransaction.addToBackStack("delete");
            fragmentTransaction.commit();
        } else if ("toCategory".equals(event.eventType)) {
            // toCategory jumps to page 2, the CategoryFragment.
            viewPager.setCurrentItem(2, false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The activity is registered only between onStart and onStop, so events posted while it is
        // stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public class HomePagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        public HomePagerAdapter() {
            // With this behavior only the visible page's fragment reaches RESUMED; the other pages
            // stay at STARTED at most.
            super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        @NonNull
        public Fragment getItem(int position) {
            Fragment fragment;
            Bundle bundle;
            if (position == 0) {
                fragment = new ShelfFragment();
                bundle = new Bundle();
                fragment.setArguments(bundle);
            } else if (position == 1) {
                fragment = new RepoFragment();
                bundle = new Bundle();
                // Only RepoFragment gets real arguments: the stored channel_list string, or null
                // when none is stored.
                bundle.putString("channel_list", ReaderStore.getString("channel_list", null));
                fragment.setArguments(bundle);
            } else if (position == 2) {
                fragment = new CategoryFragment();
                bundle = new Bundle();
                fragment.setArguments(bundle);
            } else if (position == 3) {
                fragment = new UserFragment();
                bundle = new Bundle();
                fragment.setArguments(bundle);
            } else {
                // Positions outside 0 to 3 are logged and fall back to a shelf page. getCount
                // normally keeps positions within that range.
                Logger.log("invalid home page index %d", position);
                fragment = new ShelfFragment();
                bundle = new Bundle();
                fragment.setArguments(bundle);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.home_part_nav);
            int count = linearLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                linearLayout.getChildAt(i).setSelected(i == position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    public long lastBackPressTime = 0L;

    @Override
    public void onBackPressed() {
        // A visible delete dialog is closed first by popping its back stack entry.
        if (deleteDialog != null && deleteDialog.isVisible()) {
            super.onBackPressed();
        } else if (selectDialog != null && selectDialog.isVisible()) {
            // A visible select dialog is not removed here; an AddBookEvent refreshShelf is posted
            // instead.
            EventBus.getDefault().post(new AddBookEvent("refreshShelf"));
        } else {
            // Otherwise a second press within 2000 ms exits. With lastBackPressTime at 0, a press
            // at 10000 shows the toast and stores 10000. A press at 11500 (1500 ms later) calls
            // finish, while one at 12500 would show the toast again.
            long time = System.currentTimeMillis();
            if (time - lastBackPressTime > 2000) {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                lastBackPressTime = time;
            } else {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(getMainLooper());
        setContentView(R.layout.activity_home);
        container = (FrameLayout) findViewById(R.id.home_fg_container);
        fragmentManager = getSupportFragmentManager();
        splashAdManager = new SplashAdManager(this);
        String isAgree = ReaderStore.getString("isAgree", "");
        // The splash ad is requested only after isAgree has been stored as agree.
        if ("agree".equals(isAgree)) {
            splashAdManager.requestSplash();
        }
        // hasInit is true only when the activity is recreated from a state that
        // onSaveInstanceState filled. In that case the welcome image and the background init are
        // skipped.
        boolean hasInit = savedInstanceState != null && savedInstanceState.getBoolean("hasInit");
        if (hasInit) {
            buildMainUiRunnable.run();
        } else {
            // 1. 先添加启动背景图
            ImageView welcome = new ImageView(this);
            welcome.setImageResource(R.drawable.welcome_screen);
            welcome.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(welcome);
            // 2. 在后台线程执行初始化任务
            ThreadPools.fixedPool.execute(initRunnable);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the saved state so that a recreated activity takes the direct path in onCreate.
        outState.putBoolean("hasInit", true);
    }

    /**
     * Maps the ids that HomeLayoutBuilder gives the tabs, 0x1001 to 0x1004, to pages 0 to 3.
     * Clicks on any other id map to -1 and are ignored.
     */
    public final View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (viewPager == null) {
                return;
            }
            int page;
            int id = v.getId();
            if (id == 0x1001) {
                page = 0;
            } else if (id == 0x1002) {
                page = 1;
            } else if (id == 0x1003) {
                page = 2;
            } else if (id == 0x1004) {
                page = 3;
            } else {
                page = -1;
            }
            if (page != -1) {
                viewPager.setCurrentItem(page, false);
            }
        }
    };

    /**
     * Runs on a pool thread (see HomeUpdateBinder).
     */
    public final Runnable initRunnable = new HomeUpdateBinder(this);

    /**
     * Builds the tab bar and pager into container when run; onCreate calls it directly on
     * recreation.
     */
    public final Runnable buildMainUiRunnable = new HomeLayoutBuilder(this);
}
