/*
 * A screen hosting two RankFragment pages, male first and female second, in a ViewPager linked to
 * a TabLayout. onCreate binds the views and sets the status bar spacer's height to
 * ScreenScale.statusBarHeight. It then reads tabType and currentIndex from the intent that start
 * builds and creates both fragments with the same tabType, so both open on the same ranking. The
 * fragment list and the tab titles are filled in matching order before the pager adapter is
 * attached.
 */
package com.valvorio.reader.tsdq.view.repo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.view.ui.BaseActivity;

import app.ranking.RankPagerAdapter;
import app.core.common.base.ui.scale.ScreenScale;

import java.util.ArrayList;
import java.util.List;

public class RankingActivity extends BaseActivity {
  public FrameLayout systemBarPadding;
  public TabLayout tabLayout;
  public ViewPager viewPager;
  public ImageView back;
  public List<Fragment> fragments = new ArrayList<>();
  public List<String> tabTitles = new ArrayList<>();
  public RankFragment maleFragment;
  public RankFragment femaleFragment;
  public String tabType = "热度";
  public int currentIndex;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ranking);
    ButterKnife.bind(this);

    systemBarPadding.getLayoutParams().height = ScreenScale.statusBarHeight;
    // initData
    Intent intent = getIntent();
    if (intent != null) {
      // A missing extra sets tabType to null, replacing the default; the fragments then fall back
      // to readerFollow sorting.
      tabType = intent.getStringExtra("tabType");
      currentIndex = intent.getIntExtra("currentIndex", 0);
    }
    maleFragment = RankFragment.newInstance("男", tabType);
    femaleFragment = RankFragment.newInstance("女", tabType);
    fragments.add(maleFragment);
    fragments.add(femaleFragment);
    tabTitles.add("男生排行榜");
    tabTitles.add("女生排行榜");
    RankPagerAdapter pagerAdapter = new RankPagerAdapter(this, getSupportFragmentManager());
    viewPager.setAdapter(pagerAdapter);
    tabLayout.setupWithViewPager(viewPager);
    // Only currentIndex 2 opens the female page, and any other value stays on page 0. Passing
    // false skips the scroll animation.
    if (currentIndex == 2) {
      viewPager.setCurrentItem(1, false);
    }
  }

  /**
   * Writes the two extras that onCreate reads back.
   */
  public static void start(Context context, String tabType, int currentIndex) {
    Intent starter = new Intent(context, RankingActivity.class);
    starter.putExtra("tabType", tabType);
    starter.putExtra("currentIndex", currentIndex);
    context.startActivity(starter);
  }

  public void onClick() {
    finish();
  }
}
