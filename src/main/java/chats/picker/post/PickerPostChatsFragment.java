/*
 * Lists post chats in a picker and, on selection, offers an action sheet whose choices end the
 * activity with the picked chat as its result. onCreate reads the excluded post ids and the id of
 * the post being shared from the launching intent, then runs the Realm query behind chatRecords.
 * onCreateView hands the exclusions to the adapter. onResume and refreshChats fill the adapter
 * with either all records or the search results for searchText.
 */
package chats.picker.post;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.parse.ParseCloud;

import io.realm.Sort;
import io.realm.Realm;

import io.realm.RealmQuery;

import app.helpers.AppUtils;
import app.data.realm.CachedUser;
import app.data.realm.Chat;
import app.model2.Post;
import app.chat.invite.AppUser;
import app.ui.base.popups.ActionSheet;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.chats.picker.ChatPickerActivity;
import me.velvilio.velvilio.ui.chats.picker.ChatsPickerAbstractFragment;

public class PickerPostChatsFragment
        extends ChatsPickerAbstractFragment
{
    public int actionResId;
    public int titleResId;
    public List<String> excludedPostIds;
    public String postId;

    @Override
    public void onPositionSelected(int position)
    {
        // The position indexes the list refreshChats last gave the adapter: all records when
        // searchText is empty, the search results otherwise.
        final Chat chat = TextUtils.isEmpty(searchText) ? chatRecords.get(position) : searchResults.get(position);

        final ActionSheet actionSheet = new ActionSheet(getActivity(), getString(titleResId), getActivity().getWindow());
        actionSheet.addItem(getString(actionResId), view -> {
            // The chat is checked again on tap, after the sheet was opened; an invalid chat only
            // dismisses the sheet.
            if (ParseCloud.isManagedValid(chat)) {
                returnChatResult(chat, false);
            }
            actionSheet.dismiss();
        });

        // The two-way share item is added only for post chats whose post is loaded and neither
        // share-restricted nor share-disabled, and only when the post named by the intent's postId
        // is loaded and not archived.
        if (chat.getChatType() == 1) {
            if (AppUtils.isPostLoaded(chat.getPost()) && !chat.getPost().isShareRestricted() && !chat.getPost().isShareDisabled()) {
                final Post post = AppUtils.findPostById(postId, null);
                if (AppUtils.isPostLoaded(post) && !post.isArchived()) {
                    actionSheet.addItem(getString(R.string._Chats_ShareTwoWayMenuItem), view -> {
                        // Conditions are checked again on tap; if the chat's post now blocks
                        // two-way sharing or the shared post is pinned, the sheet closes with no
                        // result.
                        if (ParseCloud.isManagedValid(chat) && AppUtils.isPostLoaded(chat.getPost()) && !chat.getPost().isTwoWayShareBlocked()) {
                            if (AppUtils.isPostLoaded(post) && !post.isPinnedPost()) {
                                returnChatResult(chat, true);
                            }

                        }
                        actionSheet.dismiss();
                    });
                }
            }
        }
        actionSheet.addItem(getString(R.string._Cancel), view -> {
            actionSheet.dismiss();
        });
        actionSheet.showAtLocation(getView(), Gravity.CENTER, 0, 0);
    }

    @Override
    public void refreshChats()
    {
        if (adapter == null) {
            return;
        }
        if (TextUtils.isEmpty(searchText)) {
            adapter.setChats(chatRecords);
        }
        else {
            searchResults = buildSearchQuery();
            adapter.setChats(searchResults);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without an excludedPostIds extra the list becomes empty, so the adapter never receives
        // null.
        excludedPostIds = getActivity().getIntent().getStringArrayListExtra("excludedPostIds");
        postId = getActivity().getIntent().getStringExtra("postId");

        if (excludedPostIds == null) {
            excludedPostIds = new ArrayList<>();
        }

        Realm realm = VelvilioApp.instance.getRealm();
        RealmQuery<Chat> query = realm.where(Chat.class);
        query.equalTo("chatType", 1);
        query.equalTo("post.isLocked", false);
        query.equalTo("post.isDeleted", false);

        // Each non-empty id text adds a negated in-condition on the post's poster id, leaving out
        // chats posted by users in getChatIdList and getFriendIdList respectively.
        if (!TextUtils.isEmpty(CachedUser.getCurrentUser().getChatIdText())) {
            query.not();
            query.in("post.poster.objectId", CachedUser.getCurrentUser().getChatIdList().toArray(new String[0]));
        }
        if (!TextUtils.isEmpty(CachedUser.getCurrentUser().getMemberIdText())) {
            query.not();
            query.in("post.poster.objectId", CachedUser.getCurrentUser().getFriendIdList().toArray(new String[0]));
        }

        // Sticky chats come first, then the most recently updated ones.
        String[] sortFields = new String[]{"sticky", "lastUpdatedAt"};
        Sort[] sortOrders = new Sort[]{Sort.DESCENDING, Sort.DESCENDING};

        query.sort(sortFields, sortOrders);

        chatRecords = query.findAll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = createView(inflater, container, R.layout.fragment_chats_post, 1);

        // The excluded post ids go into the adapter's excludedUserIds field.
        adapter.excludedUserIds = excludedPostIds;
        // Included ids are a new list copied from AppUser's current user, or an empty list when
        // CachedUser's included ids are null or empty.
        adapter.includedUserIds = CollectionUtils.isEmpty(CachedUser.getCurrentUser().getIncludedUserIds()) ? new ArrayList<>() : new ArrayList<>(AppUser.getCurrentUser().getIncludedUserIds());

        searchView = ((ChatPickerActivity)getActivity()).getSearchView();

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        refreshChats();
    }

    /**
     * Sends back chatId, chatType 1 and the twoWay flag as an OK result, then finishes the picker
     * activity.
     */
    public final void returnChatResult(Chat chat, boolean twoWay)
    {
        Intent intent = new Intent();
        intent.putExtra("chatId", chat.getChatId());
        intent.putExtra("chatType", 1);
        intent.putExtra("twoWay", twoWay);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
