/*
 * Lets the user pick one direct (type 0) chat and hands its id back to the calling activity.
 * onCreate builds a Realm list of those chats, minus the ids the caller passes in and limited to
 * the current user's contacts. refreshChats feeds the adapter either that list or user search
 * results, depending on whether searchText is empty. onPositionSelected reads from the same list
 * under the same test, so row positions line up. Confirming in the action sheet sets RESULT_OK
 * with the chat id and closes the activity.
 */
package chat.picker;

import android.app.Activity;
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
import io.realm.Sort;

import app.data.realm.CachedUser;
import app.data.realm.Chat;
import app.ui.base.popups.ActionSheet;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.chats.picker.ChatPickerActivity;
import me.velvilio.velvilio.ui.chats.picker.ChatsPickerAbstractFragment;

/**
 人单独直接聊天选择器。
 */
public class ChatPickerFragment extends ChatsPickerAbstractFragment {

    /**
     * String resource ids for the sheet title and confirm button. They must be valid by the time a
     * row is tapped, because getString resolves them then.
     */
    public int titleResId;
    public int confirmTextResId;

    @Override
    public void onPositionSelected(final int position) {

        // Uses the same empty-search test as refreshChats, so the position indexes the list the
        // adapter is showing.
        final Chat chat = TextUtils.isEmpty(searchText) ? chatRecordsByUser.get(position) : userSearchResults.get(position);

        final ActionSheet actionSheet = new ActionSheet(getActivity(), getString(titleResId), getActivity().getWindow());

        actionSheet.addItem(getString(confirmTextResId), (v) -> {
            // The result is set only if ParseCloud.isManagedValid accepts the chat. Otherwise the
            // sheet just closes and the picker stays open.
            if (ParseCloud.isManagedValid(chat)) {
                Intent intent = new Intent();
                intent.putExtra("chatId", chat.getChatId());
                // Matches the chatType filter applied in onCreate.
                intent.putExtra("chatType", 0);

                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }

            actionSheet.dismiss();
        });

        actionSheet.addItem(getString(R.string._Cancel), (v) -> {
            actionSheet.dismiss();
        });

        actionSheet.showAtLocation(getView(), Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
    }

    @Override
    public void refreshChats() {
        // onResume calls this too, and the adapter may not exist yet at that point.
        if (adapter == null) {
            return;
        }

        if (TextUtils.isEmpty(searchText)) {
            adapter.setChats(chatRecordsByUser);

        } else {
            userSearchResults = buildUserSearchQuery();
            adapter.setChats(userSearchResults);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A missing extra becomes an empty list, which skips the exclusion below.
        List<String> excludedUserIds = getActivity().getIntent().getStringArrayListExtra("excludedUserIds");
        if (excludedUserIds == null) {
            excludedUserIds = new ArrayList<>();
        }

        Realm realm = VelvilioApp.instance.getRealm();
        RealmQuery<Chat> query = realm.where(Chat.class);

        query.equalTo("chatType", 0);

        if (!CollectionUtils.isEmpty(excludedUserIds)) {
            // not() negates only the next condition, so chats whose id is in the list are dropped.
            query.not();
            query.in("chatId", excludedUserIds.toArray(new String[]{}));
        }

        List<String> contactIds = CachedUser.getCurrentUser().getContactIds();

        // With no contacts, no contact restriction is applied and every remaining direct chat is
        // listed.
        if (!CollectionUtils.isEmpty(contactIds)) {
            query.in("chatId", contactIds.toArray(new String[]{}));
        }

        // Sticky chats come first, then newest first within each group. For example, a sticky chat
        // updated last week ranks above a non-sticky one updated today.
        query.sort(new String[]{"sticky", "lastUpdatedAt"}, new Sort[]{Sort.DESCENDING, Sort.DESCENDING});

        chatRecordsByUser = query.findAll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = createView(inflater, container, R.layout.fragment_chats_regular, 0);

        searchView = ((ChatPickerActivity) getActivity()).getSearchView();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshChats();
    }
}
