package me.velvilio.velvilio.ui.chats.main_tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.LinearSmoothScroller;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.parse.ParseCloud;

import io.realm.RealmResults;

import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.data.realm.Chat;
import app.chat.invite.AppUser;
import app.core.main.data.parse.Post;
import app.model2.User;
import app.ui.chats.adapters.ChatListAdapter;
import app.news.list.NewsActionListener;
import app.ui.base.popups.ActionSheet;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.chats.common.ChatsAbstractBaseFragment;
import me.velvilio.velvilio.ui.general.recycler_view.PlaceholderView;
import me.velvilio.velvilio.ui.general.views.WaitView;

/**
 * Base for the main chats tabs. It adds PubNub, search and scroll broadcasts, the no-data
 * placeholder layout, and the per-chat action sheet on top of the shared chats fragment.
 */
public abstract class ChatsAbstractFragment extends ChatsAbstractBaseFragment implements NewsActionListener {

    public ChatListAdapter adapter;
    public BroadcastReceiver receiver;

    @BindView(R.id.chatsWrapperFrameLayout)
    public FrameLayout mWrapperFrameLayout;
    @BindView(R.id.noDataView)
    public PlaceholderView mNoDataView;

    public int lastIndex;
    public RecyclerView.SmoothScroller scroller;

    /**
     * Called for the scroll broadcast with its "isPostChats" extra, which defaults to true when
     * missing.
     */
    public abstract void setPostChatsVisible(boolean isPostChats);

    @SuppressWarnings("deprecation")
    @Override
    public void registerBroadcastReceiver() {
        // The base class registers its own receivers first; this one adds the three actions below.
        super.registerBroadcastReceiver();

        // Register to receive PubNub connection change, search and scroll events
        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.KCPubNubConnectionDidUpdateNotification));
        filter.addAction(getString(R.string.KCShouldSearchLocalChatRecords));
        filter.addAction(getString(R.string.KCShouldScrollChats));

        // The receiver is created once and reused, so a later unregisterBroadcastReceiver removes
        // the same instance that was registered.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                /**
                 * Broadcast Receiver
                 * @param context Context
                 * @param intent Intent
                 */
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action != null) {
                        if (action.equals(context.getString(R.string.KCPubNubConnectionDidUpdateNotification))) {
                            final boolean reachable = intent.getBooleanExtra("reachable", false);
                            showNoInternetIfNeeded(ChatsAbstractFragment.this,reachable);

                        } else if (action.equals(context.getString(R.string.KCShouldSearchLocalChatRecords))) {
                            // Search broadcasts that arrive before the search view exists are
                            // dropped rather than refreshing with a stale query.
                            if (searchView != null) {
                                // Update search text
                                searchText = AppUtils.normalizeHashtag(searchView.getQuery().toString()).trim();
                                refreshChats();
                            }
                        } else if (action.equals(context.getString(R.string.KCShouldScrollChats))) {
                            // Scroll requests are ignored until createView has set up both the
                            // recycler view and the adapter.
                            if (mRecyclerView != null) {
                                if (adapter != null) {
                                    setPostChatsVisible(intent.getBooleanExtra("isPostChats", true));
                                }
                            }
                        }
                    }
                }
            };
        }

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    /**
     * Unregister broadcast receiver
     *
     */
    @Override
    public void unregisterBroadcastReceiver() {
        super.unregisterBroadcastReceiver();

        // This relies on registerBroadcastReceiver having run, because receiver is only assigned
        // there.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    /**
     * Update NoDataView's layout params to fill-in-the-blank properly
     *
     */
    public final void updateNoDataView() {
        mNoDataView.setDisplayTextColor(R.color.SILVER_COLOR_EEEEEE);

        // With a header, the placeholder starts below the first child and fills the rest of the
        // wrapper. For example, an 800px wrapper with a 120px header and an 8px top margin gives a
        // 128px offset and a 672px placeholder.
        int topOffset = 0;
        if (adapter.hasHeader) {
            View v = layoutManager.findViewByPosition(0);
            // The header child may not be laid out yet; in that case the offset stays 0 and the
            // placeholder covers the whole wrapper.
            if (v != null) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                topOffset += v.getHeight() + params.topMargin;
            }
        }
        mNoDataView.getLayoutParams().height = mWrapperFrameLayout.getHeight() - topOffset;
        mNoDataView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        mNoDataView.setY(topOffset);
    }

    public View createView(LayoutInflater inflater, ViewGroup container, int resId, int chatsRole) {
        View rootView = inflater.inflate(resId, container, false);
        ButterKnife.bind(this, rootView);

        layoutManager = new LinearLayoutManager(getActivity());
        adapter = new ChatListAdapter(this, this, chatsRole, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        // Posted so it runs after the wrapper has been measured; calling it directly would read a
        // height of 0.
        mWrapperFrameLayout.post(this::updateNoDataView);

        // Setup the chats scroller.
        scroller = new LinearSmoothScroller(getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return -1;
            }
        };

        return rootView;
    }

    /**
     * Stuck/Unstuck a chat
     *
     * @param chatId String
     */
    public final void setChatStuck(String chatId, boolean stuck) {
        // Both the completion callback and the e callback dismiss the wait view, so it goes away
        // whichever one runs.
        final WaitView progress = new WaitView(getContext(), R.string._WaitView_OneMoment, false);
        progress.show();

        VelvilioApp.instance.getRealm().executeTransactionAsync(realm -> {
            // Get the chat
            Chat chat = Chat.findByChatId(realm,chatId);
            // A chat that cannot be found or checked is left untouched, but the list is still
            // refreshed.
            if (ParseCloud.isManagedValid(chat)) {
                chat.setStuck(stuck);
            }
        }, () -> {
            // Chat already updated.

            // Reload the chat list
            refreshChats();

            progress.dismiss();
        }, e -> progress.dismiss());
    }

    @SuppressWarnings("ConstantConditions")
    public static void showNoInternetIfNeeded(ChatsAbstractFragment chatsAbstractFragment, boolean reachable) {
        // Shows the toast only when the fragment is attached and the connection is down; every
        // other case returns silently.
        if (!(chatsAbstractFragment.isAdded() && !reachable)) {
            return;
        }

        AppUtils.showLongToastResId(R.string._Chats_NoInternetConnection);
    }


    @Override
    public void onNewsAction(Object model, NewsAction newsAction) {
        final Chat chat = (Chat)model;
        final String chatId = chat.getChatId();
        final ActionSheet actionsActionSheet = new ActionSheet(getActivity(),null,getActivity().getWindow());

        // Options other than Delete and Cancel need the chat's post or user to be loaded and
        // available for the matching action type.
        boolean actionOnPostChats = (newsAction == NewsAction.POST_CHAT_OPTIONS && AppUtils.isPostLoadedAndAvailable(chat.getPost()));
        boolean actionOnRegularChat = (newsAction == NewsAction.REGULAR_CHAT_OPTIONS && AppUtils.isUserLoadedAndAvailable((User) chat.getUser()));

        // Read/unread is offered only for chats that have a last message. Which label appears
        // depends on whether any messages are unread.
        if ((actionOnPostChats || actionOnRegularChat) && !TextUtils.isEmpty(chat.getLastMessageId())) {
            if (chat.getUnreadCount() > 0) {
                actionsActionSheet.addItem(getString(R.string._Chats_MarkAsRead), v -> {
                    // Mark as read
                    markChatRead(chatId,true);

                    actionsActionSheet.dismiss();
                });
            } else {
                actionsActionSheet.addItem(getString(R.string._Chats_MarkAsUnread), v -> {
                    // Mark as unread
                    markChatRead(chatId,false);

                    actionsActionSheet.dismiss();
                });
            }
        }

        // Mute is only offered for other people's posts. The reaction count is taken when the
        // sheet opens, not when the item is tapped.
        if (actionOnPostChats && !chat.getPost().isMine()) {
            String postId = chat.getPost().getPostId();
            int repliesCount = chat.getPost().getReactions().size();

            if (chat.isMuted()) {
                actionsActionSheet.addItem(getString(R.string._Chats_Unmute), v -> {
                    Post.setPostMuted(postId,false);
                    // Track event
                    AnalyticsTracker.trackUnmutePostChats(repliesCount,0);
                    // Dismiss
                    actionsActionSheet.dismiss();
                });
            } else {
                actionsActionSheet.addItem(getString(R.string._Chats_Mute), v -> {
                    Post.setPostMuted(postId,true);
                    // Track event
                    AnalyticsTracker.trackMutePostChats(repliesCount,0);
                    // Dismiss
                    actionsActionSheet.dismiss();
                });
            }
        }

        if (actionOnPostChats || actionOnRegularChat) {
            // Stuck/Unstuck Chat
            if (chat.isStuck()) {
                actionsActionSheet.addItem(getString(R.string._Chats_UnstickChat), v -> {
                    // Unstuck the chat
                    setChatStuck(chatId, false);

                    actionsActionSheet.dismiss();
                });
            } else {
                actionsActionSheet.addItem(getString(R.string._Chats_StickChat), v -> {
                    // Stuck the chat
                    setChatStuck(chatId, true);

                    actionsActionSheet.dismiss();
                });
            }
        }

        // Delete Chat
        actionsActionSheet.addItem(getString(R.string._Chats_DeleteChat), v -> {
            // Deletion goes through a second confirmation sheet. The first sheet is dismissed once
            // the confirmation is shown.
            final ActionSheet deleteChatSheet = new ActionSheet(getActivity(),getString(R.string._Chats_DeleteChatConfirmation),getActivity().getWindow());

            deleteChatSheet.addItem(getString(R.string._Chats_DeleteChatMenuItem), v0 -> {
                final WaitView progress = new WaitView(getContext(), R.string._WaitView_OneMoment, false);
                progress.show();

                // Read before the realm callback runs, so deletion targets the user who was
                // current when Delete was tapped.
                final String userId = AppUser.getCurrentUserId();
                VelvilioApp.instance.getRealm().executeTransactionAsync(realm -> {
                    // Delete the ChatRecord
                    Chat.deleteChatForUser(realm,chatId,userId);
                }, () -> {
                    // Update chat badge
                    VelvilioApp.instance.refreshChatUnread();
                    // Chat already deleted.
                    refreshChats();

                    progress.dismiss();
                }, e -> progress.dismiss());

                deleteChatSheet.dismiss();
            });

            deleteChatSheet.addItem(getString(R.string._Cancel),v0 -> deleteChatSheet.dismiss());

            deleteChatSheet.showAtLocation(getView(), Gravity.CENTER, 0, 0);

            actionsActionSheet.dismiss();
        });

        actionsActionSheet.addItem(getString(R.string._Cancel),v -> actionsActionSheet.dismiss());

        actionsActionSheet.showAtLocation(getView(), Gravity.CENTER, 0, 0);
    }

    public final void markChatRead(String chatId, boolean read) {
        final WaitView progress = new WaitView(getContext(), R.string._WaitView_OneMoment, false);
        progress.show();

        VelvilioApp.instance.getRealm().executeTransactionAsync(markChatReadTransaction(chatId, read), () -> {
            // Update chat badge
            VelvilioApp.instance.refreshChatUnread();
            // Chat updated.
            refreshChats();

            progress.dismiss();
        }, e -> progress.dismiss());
    }

    /** The write of "Mark as read"/"Mark as unread"; the chat room marks its chat read with it when opened. */
    public static io.realm.Realm.Transaction markChatReadTransaction(String chatId, boolean read) {
        return realm -> {
            // Get the ChatRecord
            Chat chat = Chat.findByChatId(realm,chatId);
            if (ParseCloud.isManagedValid(chat)) {
                // Marking unread sets the count to 1, not to its earlier value. For example, a
                // chat that had 5 unread shows 1 after mark-read then mark-unread.
                chat.setUnreadCount(read ? 0 : 1);
            }
        };
    }


    /**
     * Set no data view state
     *
     * @param displayTextResId             String Res Id, 0 for no display
     * @param buttonTextResId              String Res Id, 0 for no display
     * @param clickable                    boolean
     */
    public void setNoDataState(int displayTextResId, int buttonTextResId, boolean clickable) {
        String displayText = null;
        // A resource id of 0 means no text. An empty string is also passed on as null, which
        // clears the text.
        if (displayTextResId != 0) {
            displayText = getString(displayTextResId);
        }
        String buttonText = null;
        if (buttonTextResId != 0) {
            buttonText = getString(buttonTextResId);
        }

        mNoDataView.setHidden(false);
        mNoDataView.showContent();
        if (!TextUtils.isEmpty(displayText)) {
            mNoDataView.setDisplayText(displayText);
        } else {
            mNoDataView.setDisplayText(null);
        }

        if (!TextUtils.isEmpty(buttonText)) {
            mNoDataView.setButtonText(buttonText);
        } else {
            mNoDataView.setButtonText(null);
        }

        if (clickable) {
            mNoDataView.setOnClickListener(v -> {
            });
        }
    }


    /**
     * Searches forward from the first visible position for the first chat with unread messages. If none
     * follows, it wraps to 0 instead of searching from the start.
     */
    public void scrollToNextUnread(RealmResults<Chat> chats) {
        int index;

        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        index = layoutManager.findFirstVisibleItemPosition();
        do {
            index++;
            if (index >= chats.size()) {
                index = 0;
                break;
            }
        } while(chats.get(index).getUnreadCount() <= 0);

        // A second tap that lands on the same index as last time jumps back to the top. For
        // example, unread only at 5: tap one goes to 5, tap two goes to 0.
        if (index == lastIndex) {
            // Set next index to initial value
            index = 0;
        }

        scroller.setTargetPosition(index);
        // Scroll to next unread
        layoutManager.startSmoothScroll(scroller);

        lastIndex = index;
    }
}
