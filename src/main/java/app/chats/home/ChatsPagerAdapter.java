package app.chats.home;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;

import app.ui.chats.adapters.TitledPagerAdapter;
import chats.post.list.PostChatsFragment;
import chats.regular.list.RegularChatsFragment;

public class ChatsPagerAdapter extends TitledPagerAdapter {
    public ChatsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 is posts; every other position returns a new regular chats fragment on each
        // call.
        switch (position) {
        case 0:
            return new PostChatsFragment();

        default:
            return new RegularChatsFragment();
        }
    }
}
