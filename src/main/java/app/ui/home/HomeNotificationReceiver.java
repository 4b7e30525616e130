/*
 * Handles three local broadcasts for HomeFragment: a request to launch post creation, a finished
 * post and a cancelled post. After a post is created while the fragment's isCreatingPost flag is
 * set, it returns the pager to the first tab and can share the post to WeChat. Both finishing and
 * cancelling clear the flag.
 */
package app.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.material.tabs.TabLayout;

import app.chat.message.ContentCache;
import app.chat.message.PostChatState;
import app.data.realm.LocalPost;
import app.helpers.AppUtils;
import app.helpers.ScreenType;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;

// Handles the post creation notifications for HomeFragment.
public class HomeNotificationReceiver extends BroadcastReceiver {
    public final HomeFragment fragment;

    public HomeNotificationReceiver(HomeFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null)
            return;

        // A request carrying a circle id is ignored here. Only requests whose id is null or empty
        // launch the composer, with post type 21.
        if (action.equals(context.getString(R.string.KCShouldLaunchCreatePostFromHomeNotification))) {
            // Only launched from here when no circle is given.
            String circleId = intent.getStringExtra("circleId");
            if (TextUtils.isEmpty(circleId))
                HomeFragment.launchCreatePost(fragment, 21);

        } else if (action.equals(context.getString(R.string.KCCurrentUserDidCreateNewPostNotification))) {
            String postId = intent.getStringExtra("postId");
            boolean shareToWeChat = intent.getBooleanExtra("shareToWeChat", false);

            // A post created while this fragment did not start the composer changes no tab and is
            // not shared.
            if (fragment.isCreatingPost) {
                // Switches back to the first tab after posting.
                if (fragment.tabLayout.getSelectedTabPosition() != 0) {
                    TabLayout.Tab tab = fragment.tabLayout.getTabAt(0);
                    if (tab != null)
                        tab.select();
                }

                if (shareToWeChat) {
                    // Refreshing the Realm first lets findById see the post just written. The
                    // cached chat state for the post's object id is used when present; otherwise a
                    // new one is built from the post.
                    VelvilioApp.instance.getRealm().refresh();

                    LocalPost localPost = LocalPost.findById(VelvilioApp.instance.getRealm(), postId);
                    PostChatState chatState = ContentCache.getInstance().get(localPost.getObjectId());
                    if (chatState == null)
                        chatState = PostChatState.forPost(localPost);
                    AppUtils.sharePostToWeChat(chatState,
                            R.string._CreatePost_ShareToWeChat, ScreenType.NEW_POST,
                            fragment.getContext(), fragment.getActivity().getWindow(),
                            fragment.getView());
                }
            }

            // Cleared even when the flag was already false, so one creation event always ends the
            // pending state.
            fragment.isCreatingPost = false;

        } else if (action.equals(context.getString(R.string.KCCurrentUserDidCancelNewPostNotification))) {
            fragment.isCreatingPost = false;
        }
    }
}
