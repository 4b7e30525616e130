/*
 * Lets the user pick a post from chats stored in Realm, ordered sticky first and then most
 * recently updated, optionally narrowed by search text. onCreate reads the excluded post ids and
 * the opener's postId from the host intent and builds chatRecords. onResume wires the search box,
 * and refreshChats feeds either chatRecords or fresh search results to the adapter. Choosing a row
 * opens an action sheet with share, an optional two-way share and cancel. sharePost returns postId
 * and a twoWay flag with RESULT_OK and finishes the host activity.
 */
package me.velvilio.velvilio.ui.chatroom.media_messages;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.parse.ParseCloud;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import app.helpers.AppUtils;
import app.model2.Post;
import app.data.realm.Chat;
import app.ui.base.popups.ActionSheet;
import app.ui.mediapicker.events.PostPickerSearchListener;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.chats.picker.ChatsPickerAbstractFragment;
import me.velvilio.velvilio.ui.general.views.KCSearchView;

public class PostPickerFragment extends ChatsPickerAbstractFragment {

    public String postId;
    public List<String> excludedPostIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra is null when the caller sent none, so it is replaced with an empty list and
        // later contains() checks never see null.
        excludedPostIds = getActivity().getIntent().getStringArrayListExtra("excludedPostIds");
        postId = getActivity().getIntent().getStringExtra("postId");

        if (excludedPostIds == null) {
            excludedPostIds = new ArrayList<>();
        }

        // Build the initial query
        String[] sortKeys = {"sticky", "lastUpdatedAt"};
        Sort[] sortOrders = {Sort.DESCENDING, Sort.DESCENDING};

        Realm realm = VelvilioApp.instance.getRealm();
        RealmQuery<Chat> query = realm.where(Chat.class);
        query.equalTo("chatType", 1);
        query.equalTo("post.isDeleted", false);
        query.sort(sortKeys, sortOrders);

        // findAll gives live Realm results that are kept and reused whenever the search text is
        // empty.
        chatRecords = query.findAll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View fragmentView = createView(inflater, container, R.layout.fragment_chats_post, 1);
        // The excluded post ids are stored in the adapter field named excludedUserIds.
        adapter.excludedUserIds = excludedPostIds;

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Configure the search box
        searchView = (KCSearchView) getActivity().findViewById(R.id.searchView);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setQueryHint(getString(R.string._Chats_SearchPosts));
            searchView.setOnQueryTextListener(new PostPickerSearchListener(this));
        }

        // Build the query and fetch the matching items
        refreshChats();
    }

    @Override
    public void refreshChats() {
        // Returns early when called before onCreateView has created the adapter.
        if (adapter == null) {
            return;
        }

        if (TextUtils.isEmpty(searchText)) {
            adapter.setChats(chatRecords);
        } else {
            // The search query is rebuilt each time and its result kept, so onPositionSelected can
            // index the same list the adapter shows.
            searchResults = buildSearchQuery();
            adapter.setChats(searchResults);
        }
    }

    @Override
    public void onPositionSelected(int position) {
        boolean isSearchResults = !TextUtils.isEmpty(searchText);
        // This must choose the same list refreshChats gave the adapter; otherwise the position
        // would point at the wrong chat.
        RealmResults<Chat> chats = (isSearchResults) ? searchResults : chatRecords;

        final Chat chat = chats.get(position);

        // A tap on an invalid or excluded post is ignored, and no sheet opens.
        if (AppUtils.isValid(chat.getPost()) && !excludedPostIds.contains(chat.getPostId())) {
            // Edited is checked before private, so a post that is both gets the hidden-post
            // confirmation text.
            int titleResId = (chat.getPost().isEdited()) ? R.string._Chats_ShareSelectedHiddenPostToChatConfirmation :
                    (chat.getPost().isPrivate()) ? R.string._Chats_ShareSelectedPrivatePostToChatConfirmation :
                    R.string._Chats_ShareSelectedPostToChatConfirmation;

            final ActionSheet actionSheet = new ActionSheet(getActivity(), getString(titleResId), getActivity().getWindow());
            actionSheet.addItem(getString(R.string._Chats_ShareMenuItem), view -> {
                // The chat is checked again on click; if the check fails, the sheet only closes
                // and no result is set.
                if (ParseCloud.isManagedValid(chat)) {
                    sharePost(chat, false);
                }
                actionSheet.dismiss();
            });

            // Post of the chat this picker was opened from
            final Post originalPost = AppUtils.findPostById(this.postId, (Realm) null);

            // Two-way sharing is offered only when the opener's post is valid, not edited and not
            // private.
            if (AppUtils.isValid(originalPost) && !originalPost.isEdited() && !originalPost.isPrivate()) {
                actionSheet.addItem(getString(R.string._Chats_ShareTwoWayMenuItem), view -> {
                    // On click, both the chosen post and the opener's post must also be unshared;
                    // otherwise the sheet closes without a result.
                    if (ParseCloud.isManagedValid(chat) && AppUtils.isValid(chat.getPost()) && !chat.getPost().isShared()) {
                        if (AppUtils.isValid(originalPost) && !originalPost.isShared()) {
                            sharePost(chat, true);
                        }
                    }
                    actionSheet.dismiss();
                });
            }

            actionSheet.addItem(getString(R.string._Cancel), view -> actionSheet.dismiss());
            actionSheet.showAtLocation(getView(), Gravity.CENTER, 0,0);
        }
    }

    /**
     * The caller gets the chosen post id, and twoWay is false for a one-way share.
     */
    public final void sharePost(Chat chat, boolean isMutualShare) {
        Intent data = new Intent();
        data.putExtra("postId", chat.getPostId());
        data.putExtra("twoWay", isMutualShare);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

}
