/*
 * Supplies the two chat-search tabs: post search at position 0, direct-message search at any other
 * position. The titles array follows the same order.
 */
package chat.search.list;

import android.content.res.Resources;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ui.chats.adapters.TitledPagerAdapter;
import app.chats.search.posts.PostsSearchFragment;
import app.chats.search.regular.RegularSearchFragment;

import me.velvilio.velvilio.R;

public class ChatSearchPagerAdapter extends TitledPagerAdapter {

    public ChatSearchPagerAdapter(FragmentManager fm, Resources res) {
        super(fm);

        titles = new CharSequence[]{
                res.getString(R.string._Chats_TypePosts),
                res.getString(R.string._Chats_TypeDirectMessages)};
    }

    @Override
    public Fragment getItem(int position) {
        // Each call creates a new fragment instance.
        if (position == 0) {
            return new PostsSearchFragment();
        } else {
            return new RegularSearchFragment();
        }
    }
}
