/*
 * Serves the ranking activity's fragments and tab titles to a ViewPager. Each call reads the
 * activity's fragments and tabTitles lists directly, so both lists must stay in the same order and
 * tabTitles needs at least as many entries as fragments.
 */
package app.ranking;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.valvorio.reader.tsdq.view.repo.RankingActivity;

public class RankPagerAdapter extends FragmentPagerAdapter {
    public final RankingActivity activity;

    public RankPagerAdapter(RankingActivity _activity, @NonNull FragmentManager fm) {
        super(fm);
        activity = _activity;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return activity.fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the instance already held in the activity's list rather than creating a new one,
        // so that list owns the fragments.
        return activity.fragments.get(position);


    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return activity.tabTitles.get(position);
    }
}
