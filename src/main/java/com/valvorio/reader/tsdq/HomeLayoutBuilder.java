/*
 * Builds HomeActivity's main UI on the main thread. It replaces whatever is in the container with
 * the inflated home layout and fills the tab bar with four tabs. It then connects the ViewPager to
 * the activity's pager adapter. createNavItem makes each tab and links it to navClickListener, so
 * tab clicks and page changes stay in step. run then picks the starting page from the stored book
 * records and shows the agreement dialog until the user has agreed.
 */
package com.valvorio.reader.tsdq;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.db.entity.BookRecord;
import com.valvorio.reader.tsdq.view.home.AgreementDialog;

import app.reader.home.AgreementBinder;
import app.store.db.ReaderStore;
import app.core.common.base.ui.scale.ScreenScale;

import java.util.List;

/**
 * Builds the home UI into HomeActivity.container. It must run on the main thread after onCreate
 * has set container, splashAdManager and handler.
 */
public class HomeLayoutBuilder implements Runnable {
    public final HomeActivity owner;

    public HomeLayoutBuilder(HomeActivity activity) {
        this.owner = activity;
    }

    /**
     * Builds one tab: a RelativeLayout with the label pinned to the bottom centre and the icon
     * filling the space above it. Padding, margin and text size come from the activity's
     * ScreenScale, and the text size is set in raw pixels.
     */
    public final View createNavItem(String text, int iconRes, int viewId) {
        final HomeActivity activity = this.owner;
        Context context = activity.getBaseContext();
        ScreenScale screenScaler = activity.screenScaler;
        RelativeLayout rlItem = new RelativeLayout(context);
        // The label text also serves as the tab's content description for accessibility.
        rlItem.setContentDescription(text);
        rlItem.setPadding(0, screenScaler.scale(8) + 4, 0, screenScaler.scale(11));
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(context.getResources().getColorStateList(R.color.home_btn_nav_text_color));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenScaler.scale(15));
        // The ids 0x1005 and 0x1006 repeat in every tab, but they are only resolved inside their
        // own RelativeLayout, where the icon's ABOVE rule refers to the label.
        tv.setId(0x1005);
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        labelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlItem.addView(tv, labelParams);
        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icon.setImageResource(iconRes);
        icon.setId(0x1006);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iconParams.addRule(RelativeLayout.ABOVE, 0x1005);
        iconParams.bottomMargin = screenScaler.scale(5);
        rlItem.addView(icon, iconParams);
        // viewId must be one of 0x1001..0x1004 for navClickListener to map it to a page.
        rlItem.setId(viewId);
        rlItem.setOnClickListener(activity.navClickListener);
        return rlItem;
    }

    @Override
    public void run() {
        final HomeActivity activity = this.owner;
        // Turns off splashAdManager.active before the welcome view is removed.
        activity.splashAdManager.active = false;
        // Removes the welcome image that onCreate added; on recreation the container holds nothing
        // yet.
        activity.container.removeAllViews();
        int navBarHeight = activity.getResources().getDimensionPixelSize(R.dimen.home_nav_bar_height);
        Context context = activity.getBaseContext();
        Resources r = activity.getResources();
        // Inflated without a parent, so the root's layout params come from the container.addView
        // call below.
        View contentView = LayoutInflater.from(context).inflate(R.layout.home_layout, null);
        LinearLayout llNav = (LinearLayout) contentView.findViewById(R.id.home_part_nav);
        llNav.getLayoutParams().height = navBarHeight + 4;
        // One params object is shared by all four tabs. Width 0 with weight 1 gives each tab a
        // quarter of the bar's width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1.0f;
        View btnShelf = createNavItem(
                r.getString(R.string.home_text_shelf), R.drawable.home_btn_nav_shelf, 0x1001);
        // The shelf tab starts selected to match page 0, and onPageSelected keeps the selection in
        // step after that.
        btnShelf.setSelected(true);
        llNav.addView(btnShelf, layoutParams);
        llNav.addView(createNavItem(r.getString(R.string.home_text_repo),
                R.drawable.home_btn_nav_repo, 0x1002), layoutParams);
        llNav.addView(createNavItem(r.getString(R.string.home_text_category),
                R.drawable.home_btn_nav_category, 0x1003), layoutParams);
        llNav.addView(createNavItem(r.getString(R.string.home_text_user),
                R.drawable.home_btn_nav_user, 0x1004), layoutParams);
        activity.container.addView(contentView);
        // Looked up through the activity, which can only find the pager after contentView has been
        // added to container.
        activity.viewPager = (ViewPager) activity.findViewById(R.id.home_part_main_pager);
        activity.viewPager.setAdapter(activity.pagerAdapter);
        // Registered before the setCurrentItem call below, so a jump to page 1 also moves the tab
        // selection.
        activity.viewPager.addOnPageChangeListener(activity.pagerAdapter);
        List<BookRecord> bookRecords = ReaderStore.daoSession.getBookRecordDao().loadAll();
        // When the loaded record list is null or empty, the pager opens on page 1, the
        // RepoFragment, instead of the shelf.
        if (bookRecords == null || bookRecords.size() == 0) {
            activity.viewPager.setCurrentItem(1, false);
        }
        String isAgree = ReaderStore.getString("isAgree", "");
        // Until isAgree is stored as agree, every build shows an AgreementDialog that cannot be
        // cancelled. Its listener receives this builder and the dialog.
        if (!"agree".equals(isAgree)) {
            AgreementDialog alert = new AgreementDialog(activity);
            alert.listener = new AgreementBinder(this, alert);
            alert.setCancelable(false);
            alert.show();
        }
    }
}
