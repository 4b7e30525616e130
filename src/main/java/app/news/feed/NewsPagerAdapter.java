/*
 * Supplies the three news tabs. getItem creates a new feed fragment for each position, and
 * getPageTitle returns the matching title, read from resources once at construction. The titles
 * and the switch cases must stay in the same order.
 */
package app.news.feed;

import android.content.res.Resources;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import me.velvilio.velvilio.R;

public class NewsPagerAdapter extends FragmentStatePagerAdapter {
    public final CharSequence[] titles;
    public final int count;

    public NewsPagerAdapter(FragmentManager supportFragmentManager, Resources res) {
        super(supportFragmentManager);
        this.titles = new String[] {
                res.getString(R.string._News_LatestNewsTitle),
                res.getString(R.string._News_FriendsWantToChatNewsTitle),
                res.getString(R.string._News_MyWantToChatNewsTitle),
        };
        // The tab count follows the title array, so each added title needs a matching case in
        // getItem.
        count = titles.length;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return new FriendsNewsFragment();
            case 2:
                return new MyNewsFragment();
            case 0:
            // Any other position falls back to the latest feed.
            default:
                return new LatestNewsFragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // This indexes the array directly, so position must be 0 to 2.
        return titles[position];
    }
}
