/*
 * Hosts a two-page pager for importing text files: page 0 holds ImportManualFragment and page 1
 * ImportAutoFragment. An IndicatorView follows the pager, and two labels change colour to mark the
 * selected page. Clicking a label switches pages through onIndicatorClick, and any page change
 * recolours the labels. A back press is offered to the current fragment before the activity
 * handles it.
 */
package com.valvorio.reader.tsdq.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.view.txtimport.ImportAutoFragment;
import com.valvorio.reader.tsdq.view.txtimport.ImportManualFragment;
import com.valvorio.reader.tsdq.view.txtimport.IndicatorView;
import com.valvorio.reader.tsdq.view.ui.BaseActivity;
import com.valvorio.reader.tsdq.view.ui.widget.ValvorioAppBar;

import app.view.base.BackPressListener;

public class FileImportActivity extends BaseActivity {

    // Bound by FileImportActivity_ViewBinding (ids valvorio_app_bar,
    // txt_import_pager, txt_import_indicator and the two labels).
    public ValvorioAppBar appbar;

    public ViewPager viewPager;

    public IndicatorView vIndicator;

    public TextView vIndicatorManual;

    public TextView vIndicatorAuto;

    /**
     * Opens the import screen with no extras.
     */
    public static void start(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, FileImportActivity.class);
        fromActivity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_import);
        // ButterKnife.bind fills the view fields, so it must follow setContentView and come before
        // any field is used below.
        ButterKnife.bind(this);

        appbar.setBackTitle("");
        appbar.setCenterTitle(getResources().getString(R.string.tip_import_txt_title));
        appbar.setOnBack(v -> finish());

        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        viewPager.setAdapter(pagerAdapter);
        // The indicator is attached after the adapter is set, so it sees the pager's two pages.
        vIndicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onBackPressed() {
        // instantiateItem returns the fragment already held for the current page. If that fragment
        // implements BackPressListener and returns true, the back press is consumed and the
        // activity stays open.
        Object fragment = pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        if (fragment instanceof BackPressListener) {
            if (((BackPressListener) fragment).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float offset, int offsetPixel) {

        }

        @Override
        public void onPageSelected(int position) {
            // The selected label turns black and the other grey; the adapter has only two pages,
            // so only positions 0 and 1 occur.
            if (position == 0) {
                vIndicatorManual.setTextColor(Color.BLACK);
                vIndicatorAuto.setTextColor(0xff999999);
            } else if (position == 1) {
                vIndicatorManual.setTextColor(0xff999999);
                vIndicatorAuto.setTextColor(Color.BLACK);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Fixed two-page adapter; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is
     * resumed.
     */
    public final FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Position 0 returns the manual fragment and every other position the auto one, each
            // with an empty argument bundle.
            if (position == 0) {
                ImportManualFragment fragment = new ImportManualFragment();
                Bundle arguments = new Bundle();
                fragment.setArguments(arguments);
                return fragment;
            }
            ImportAutoFragment fragment = new ImportAutoFragment();
            Bundle arguments = new Bundle();
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

    };

    /**
     * Label clicks switch pages with a smooth scroll, and the label colours then follow through
     * pageChangeListener; clicks from other ids are ignored.
     */
    public void onIndicatorClick(View view) {
        switch (view.getId()) {
            case R.id.txt_import_indicator_manual: {
                viewPager.setCurrentItem(0, true);
                break;
            }
            case R.id.txt_import_indicator_auto: {
                viewPager.setCurrentItem(1, true);
                break;
            }
        }
    }
}
