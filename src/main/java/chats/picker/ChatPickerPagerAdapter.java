/*
 * Supplies the two pages of a chat picker: page 0 lists post chats through PickerPostChatsFragment
 * and page 1 lists direct messages through ChatPickerFragment. The title and action string
 * resource ids given to the constructor are copied onto each page's fragment when getItem builds
 * it.
 */
package chats.picker;

import android.content.res.Resources;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;

import app.ui.chats.adapters.TitledPagerAdapter;

import chat.picker.ChatPickerFragment;
import chats.picker.post.PickerPostChatsFragment;

import me.velvilio.velvilio.R;

public class ChatPickerPagerAdapter
        extends TitledPagerAdapter
{
    public final int titleResId;
    public final int actionResId;

    public ChatPickerPagerAdapter(FragmentManager fm, Resources resources, int titleResId, int actionResId)
    {
        super(fm);
        // Tab titles are indexed like getItem positions, so the posts title must stay first and
        // the direct messages title second.
        titles = new CharSequence[]{resources.getString(R.string._Chats_TypePosts), resources.getString(R.string._Chats_TypeDirectMessages)};
        this.titleResId = titleResId;
        this.actionResId = actionResId;
    }

    @Override
    public Fragment getItem(int position)
    {
        switch (position) {
            case 0:
                PickerPostChatsFragment postChatsFragment = new PickerPostChatsFragment();
                postChatsFragment.titleResId = this.titleResId;
                postChatsFragment.actionResId = this.actionResId;
                return postChatsFragment;
            case 1:
                ChatPickerFragment chatsFragment = new ChatPickerFragment();
                chatsFragment.titleResId = this.titleResId;
                // ChatPickerFragment takes the action label under the name confirmTextResId.
                chatsFragment.confirmTextResId = this.actionResId;
                return chatsFragment;
            default:
                return new Fragment();
        }
    }

}
