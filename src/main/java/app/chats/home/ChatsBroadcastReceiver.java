package app.chats.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.material.tabs.TabLayout;

import app.helpers.ScreenType;
import app.helpers.AppUtils;
import app.chat.message.ContentCache;
import app.chat.message.PostChatState;
import app.data.realm.LocalPost;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;

public class ChatsBroadcastReceiver extends BroadcastReceiver {

    public final ChatsFragment fragment;

    public ChatsBroadcastReceiver(ChatsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Registered in onCreate, before onCreateView builds tabLayout, so early broadcasts are
        // dropped here.
        if (action == null || fragment.tabLayout == null) return;

        if (action.equals(context.getString(R.string.KCNumberOfUnreadChatMessagesDidUpdateNotification))) {
            // Tab 0 is posts and tab 1 is direct messages; both titles are rebuilt from current
            // unread counts.
            TabLayout.Tab tab = fragment.tabLayout.getTabAt(0);
            if (tab != null) tab.setText (fragment.getPostsTabTitle());
            tab = fragment.tabLayout.getTabAt(1);
            if (tab != null) tab.setText (fragment.getDirectMessagesTabTitle());
        }
        else if (action.equals(context.getString(R.string.KCCurrentUserDidCreateNewPostNotification))) {
            String postId = intent.getStringExtra("postId");

            // Shares only when this fragment launched the composer.
            if (intent.getBooleanExtra("shareToWeChat", false) && fragment.postCreatedPending) {
                LocalPost post = LocalPost.findById(VelvilioApp.instance.getRealm(), postId);
                PostChatState state;

                state = ContentCache.getInstance().get(postId);
                // Prefer the cached state; otherwise build one from the stored post.
                if (state == null) state = PostChatState.forPost(post);

                AppUtils.shareToWeChat(state, R.string._CreatePost_ShareToWeChat, ScreenType.NEW_POST, fragment.getContext(), fragment.getActivity().getWindow(), fragment.getView ());
            }

            // Cleared on every create broadcast, shared or not, so a later post made elsewhere is
            // not shared.
            fragment.postCreatedPending = false;
        }

        else if (action.equals(context.getString(R.string.KCCurrentUserDidCancelNewPostNotification)))
            fragment.postCreatedPending = false;
    }
}
