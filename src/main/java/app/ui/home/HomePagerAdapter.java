/*
 * Serves the home pager's three fixed pages, with titles read from string resources at
 * construction. FragmentPagerAdapter calls getItem only when a page's fragment is not yet in the
 * fragment manager, so each call builds a new fragment.
 */
package app.ui.home;

import android.content.res.Resources;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import me.velvilio.velvilio.R;

/**
 * Adapter for home pager fragment.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {
    public final int pageCount;
    public final CharSequence[] titles;

    public HomePagerAdapter(FragmentManager fragmentManager, Resources resources) {
        super(fragmentManager);
        // Title order must match the page positions in getItem(int) and the tab positions HomeFragment
        // switches on.
        this.titles = new String[]{
                resources.getString(R.string._Walls_HomeTab),
                resources.getString(R.string._Walls_HotTab),
                resources.getString(R.string._Walls_ExploreTab)};
        // Fixed at three, matching the length of the titles array.
        this.pageCount = 3;
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment result;
        switch (position) {
            case 1:
                result = new PostsTabOneFragment();
                break;

            case 2:
                result = new PostsTabTwoFragment();
                break;

            // Position 0, and any position other than 1 and 2, falls through to HomeNewsFragment.
            default:                               // case 0
                result = new HomeNewsFragment();
                break;
        }
        return result;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions outside 0 to 2 throw ArrayIndexOutOfBoundsException.
        return this.titles[position];
    }

}
