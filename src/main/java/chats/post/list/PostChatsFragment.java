/*
 * Shows the post chats tab: onCreate queries every Realm chat of type 1, sticky first and newest
 * next, and refreshChats shows either those records or search results, with an empty-state message
 * when there are none. onResume also starts a sync that fetches posts not yet loaded and posters
 * whose profiles are missing. The sync deletes local chats whose posts the server no longer
 * returns and refreshes the list when fetches finish. isSyncing keeps a later onResume from
 * starting another sync while one is running.
 */
package chats.post.list;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bolts.Task;

import com.parse.ParseCloud;

import io.realm.Sort;
import io.realm.Realm;

import io.realm.RealmQuery;

import app.helpers.AppUtils;
import app.helpers.UserTipsManager;
import app.data.realm.CachedUser;
import app.model2.User;
import app.data.realm.Chat;
import app.chat.invite.AppUser;
import app.core.main.data.parse.Post;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.MainActivity;
import me.velvilio.velvilio.ui.chatroom.ChatRoomActivity;
import me.velvilio.velvilio.ui.chats.main_tab.ChatsAbstractFragment;
import me.velvilio.velvilio.ui.general.views.UserTipsPopup;

public class PostChatsFragment
        extends ChatsAbstractFragment
{
    public UserTipsPopup userTipsPopup;
    public boolean isSyncing = false;

    @Override
    public void onPositionSelected(int position)
    {
        // A chat opens its room only when its post is valid; the post's object id is passed as
        // postId.
        Chat chat = TextUtils.isEmpty(searchText) ? chatRecords.get(position) : searchResults.get(position);
        if (AppUtils.isPostValid(chat.getPost())) {
            AppUtils.startActivityWithString(getActivity(), ChatRoomActivity.class, "postId", chat.getPost().getObjectId());
        }
    }

    @Override
    public void refreshChats()
    {
        if (adapter == null) {
            return;
        }
        if (TextUtils.isEmpty(searchText)) {
            adapter.setChats(chatRecords);
            if (chatRecords.isEmpty()) {
                setNoDataState(R.string._Chats_NoPostChat, 0, false);
            }
            else {
                mNoDataView.setHidden(true);
            }
        }
        else {
            // Searching counts as having seen the over-30 tip, so it is marked seen and hidden.
            UserTipsManager.markTipSeen("Android-Over30TopicChatsOnChatsShownFirstTime-2");
            if (userTipsPopup != null) {
                userTipsPopup.hide();
            }

            searchResults = buildSearchQuery();
            adapter.setChats(searchResults);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String[] sortFields = new String[]{"sticky", "lastUpdatedAt"};
        Sort[] sortOrders = new Sort[]{Sort.DESCENDING, Sort.DESCENDING};

        Realm realm = VelvilioApp.instance.getRealm();
        RealmQuery<Chat> query = realm.where(Chat.class);
        query.equalTo("chatType", 1);
        query.sort(sortFields, sortOrders);

        chatRecords = query.findAll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = createView(inflater, container, R.layout.fragment_chats_post, 1);

        searchView = ((MainActivity)getActivity()).getSearchView();
        userTipsPopup = (UserTipsPopup)view.findViewById(R.id.moreThanThirtyPostChatRecordsShownFirstTimeUserTipPopup);
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (!isSyncing) {
            isSyncing = true;

            // Chats with an unloaded post contribute their chat id to postsToLoad, capped at 200.
            // Chats with a loaded post contribute their poster's id when that profile is not
            // loaded and available, capped at 500 by a counter that also counts posters already in
            // the set.
            final List<String> postsToLoad = new ArrayList<>();
            final Set<String> usersToLoad = new HashSet<>();

            int numberOfUsersToLoad = 0;
            int numberOfPostsToLoad = 0;
            for (Chat chat : chatRecords) {
                if (!AppUtils.isPostLoaded(chat.getPost())) {
                    if (numberOfPostsToLoad < 200) {
                        postsToLoad.add(chat.getChatId());
                        numberOfPostsToLoad++;
                    }
                }
                else {
                    if (numberOfUsersToLoad < 500) {
                        User poster = chat.getPost().getPoster();
                        if (poster != null && !AppUtils.isUserLoadedAndAvailable(poster)) {
                            usersToLoad.add(poster.getObjectId());
                            ++numberOfUsersToLoad;
                        }
                    }
                }
                if (numberOfPostsToLoad >= 500 && numberOfUsersToLoad >= 500) {
                    break;
                }
            }

            if (postsToLoad.isEmpty() && usersToLoad.isEmpty()) {
                isSyncing = false;
            }
            else {
                // One-element arrays let the callbacks change these flags; each callback clears
                // its own flag and copies the other into isSyncing, so isSyncing drops to false
                // only after both fetches end. With both running and posts finishing first,
                // isSyncing becomes isLoadingUsers[0], true; the users callback then sets it to
                // isLoadingPosts[0], false.
                final boolean[] isLoadingPosts = new boolean[]{false};
                final boolean[] isLoadingUsers = new boolean[]{false};

                if (!postsToLoad.isEmpty()) {
                    isLoadingPosts[0] = true;

                    // The user id is captured now so deletion and the later refresh apply to the
                    // user who started the sync, even if the current user changes meanwhile.
                    final String currentUserId = AppUser.getCurrentUserId();
                    Post.fetchPostsByIds(postsToLoad, true).continueWith(task -> {
                        isLoadingPosts[0] = false;
                        isSyncing = isLoadingUsers[0];

                        // A faulted fetch deletes nothing.
                        if (!task.isFaulted()) {
                            List<Post> posts = task.getResult();
                            // Only when the returned count differs from the requested count are
                            // the requested ids with no matching returned object id collected for
                            // deletion.
                            if (posts.size() != postsToLoad.size()) {
                                // Posts missing from the result were deleted; remove their chats for the current user.
                                List<String> postsToUnload = new ArrayList<>(postsToLoad);
                                for (Post post : posts) {
                                    if (postsToLoad.contains(post.getObjectId())) {
                                        postsToUnload.remove(post.getObjectId());
                                    }
                                }
                                if (!postsToUnload.isEmpty()) {
                                    // The Realm for the captured user is closed in both the
                                    // success and the error callback of the async transaction.
                                    final Realm realm = ParseCloud.getRealm(currentUserId);
                                    realm.executeTransactionAsync(transactionRealm -> {
                                        for (String postId : postsToUnload) {
                                            Chat.deleteChatForUser(transactionRealm, postId, currentUserId);
                                        }
                                    }, () -> {
                                        realm.close();
                                        // The list is refreshed on the UI thread only if the same
                                        // user is still current.
                                        if (AppUser.isCurrentUser(currentUserId)) {
                                            Task.call(() -> {
                                                refreshChats();
                                                return null;
                                            }, Task.UI_THREAD_EXECUTOR);
                                        }
                                    }, error -> {
                                        realm.close();
                                    });
                                }
                            }
                        }
                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
                }
                if (!usersToLoad.isEmpty()) {
                    isLoadingUsers[0] = true;

                    // A finished profile fetch refreshes the list whether or not it failed.
                    AppUser.fetchUserProfiles(new ArrayList<>(usersToLoad)).continueWith(task -> {
                        isLoadingUsers[0] = false;
                        isSyncing = isLoadingPosts[0];
                        refreshChats();
                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
                }
            }
        }
        // The tip appears only when there are more than 30 post chats and tips are enabled.
        if (userTipsPopup != null && UserTipsManager.updateTipsEnabled() && chatRecords.size() > 30) {
            UserTipsManager.showTip(userTipsPopup, "Android-Over30TopicChatsOnChatsShownFirstTime-2", true);
        }
        // The list is refreshed at once with current local data; profile fetches and deletions
        // refresh it again later.
        refreshChats();
    }

    @Override
    public void setPostChatsVisible(boolean isVisible)
    {
        if (isVisible) {
            // With no unread chat messages and no unread joined circles the list jumps to the top;
            // otherwise it scrolls to the next unread chat in the list being shown.
            if (VelvilioApp.instance.getUnreadChatMessages() == 0 && VelvilioApp.instance.getUnreadJoinedCircles() == 0) {
                mRecyclerView.scrollToPosition(0);
            }
            else {
                scrollToNextUnread(TextUtils.isEmpty(searchText) ? chatRecords : searchResults);
            }
        }
    }
}
