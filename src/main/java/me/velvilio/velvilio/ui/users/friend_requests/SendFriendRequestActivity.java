/*
 * Lets the current user write and send a friend request to the user whose id arrives in the
 * launching intent. start packs the id, source, optional source id and presenter type as extras;
 * onCreate reads them back, finishing at once if the id is empty, then prefills the message with a
 * placeholder localized into a language both users list. The toolbar's Send item checks the friend
 * limit and a list on the current user before creating the request through FriendRequest, then
 * closes the screen without waiting for the result. Leaving by the toolbar navigation or the back
 * key logs a cancel event and hides the keyboard.
 */
package me.velvilio.velvilio.ui.users.friend_requests;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.Locale;

import butterknife.ButterKnife;

import bolts.Task;

import com.parse.ParseCloud;
import com.parse.ParseObject;

import io.realm.Realm;

import app.model2.User;
import app.data.realm.CachedUser;
import app.data.realm.FriendRequestList;
import app.data.realm.RealmCloseOnError;
import app.chat.invite.AppUser;
import app.chat.invite.FriendRequest;
import app.analytics.AnalyticsTracker;
import app.helpers.AppUtils;
import app.realm.migration.ViewUtils;
import app.ui.base.BaseActivity;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiEditText;

public class SendFriendRequestActivity extends BaseActivity.ToolbarActivity {

    /**
     * Assigned by SendFriendRequestActivity_ViewBinding when ButterKnife.bind runs in onCreate, so
     * it is null before that call.
     */
    public EmojiEditText mFriendRequestMessageEditText;

    /**
     * These four values are copied from the launching intent in onCreate and forwarded unchanged
     * to analytics and FriendRequest.createFriendRequest.
     */
    public String userId;
    public int source;
    public String sourceId;
    public int presenterType;

    /**
     * The extra keys written here must match the ones onCreate reads. sourceId is left out when
     * null or empty, so onCreate then reads null for it.
     */
    public static void start(Context context, String userId, int source, String sourceId, int presenterType) {
        Intent starter = new Intent(context, SendFriendRequestActivity.class);
        starter.putExtra("userId", userId);
        starter.putExtra("source", source);
        if (!TextUtils.isEmpty(sourceId)) {
            starter.putExtra("sourceId", sourceId);
        }
        starter.putExtra("presenterType", presenterType);
        context.startActivity(starter);
    }


    private class SendTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    }

    /**
     * Shared by the toolbar navigation listener and the back key. It logs the cancel event with
     * the target id and hides the soft keyboard from the content root, but does not finish the
     * activity itself.
     */
    public final void cancelFriendRequest() {
        AnalyticsTracker.trackEvent("Cancel Send Friend Request", AnalyticsTracker.buildProperties("Friend Request", (Object) userId));

        ViewUtils.hideKeyboard(findViewById(android.R.id.content));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        if (TextUtils.isEmpty(userId)) {
            // We must get the extra of the userId.
            finish();
            // Returning keeps the rest of onCreate, which looks up and sends to this user, from
            // running on a finishing activity with no layout.
            return;
        }
        // Missing int extras default to 0, and sourceId stays null when start omitted it.
        source = intent.getIntExtra("source", 0);
        sourceId = intent.getStringExtra("sourceId");
        presenterType = intent.getIntExtra("presenterType", 0);

        setContentView(R.layout.activity_user_requests_send);
        // Must follow setContentView so the message field can be found in the inflated layout.
        ButterKnife.bind(this);

        // The navigation click logs the cancel and then closes the screen; the back key reaches
        // the same logging through onKeyDown instead.
        initToolbarWithListener(view -> {
            cancelFriendRequest();
            finish();
        });
        setTitleRes(R.string._FriendRequests_AddFriendRequest);

        TextView requestPromptTextView = findViewById(R.id.requestPromptTextView);
        requestPromptTextView.setText(R.string._FriendRequests_AddFriendRequestPrompt);

        // When the target's data is not loaded, the English default ("en") is kept. Example: if
        // the target's filter code is "fr" but the current user doesn't list it, and both list
        // "zh", the placeholder comes out in Chinese.
        User userTobeAdded = AppUtils.findUserById(userId, VelvilioApp.instance.getRealm());
        String destinationLanguageCode = Locale.ENGLISH.getLanguage();
        // Pick the placeholder language that both users understand, falling back to English.
        if (userTobeAdded.isDataAvailable()) {
            // The target's default language filter code wins only when the current user also
            // lists it; otherwise Chinese is tried, then English stays.
            if ((userTobeAdded.getDefaultLanguageFilterCode() != null) && CachedUser.getCurrentUser().getLanguageCodes().contains(userTobeAdded.getDefaultLanguageFilterCode())) {
                destinationLanguageCode = userTobeAdded.getDefaultLanguageFilterCode();
            } else if (userTobeAdded.getLanguages().contains(Locale.CHINESE.getLanguage())
                    && CachedUser.getCurrentUser().getLanguageCodes().contains(Locale.CHINESE.getLanguage())) {
                destinationLanguageCode = Locale.CHINESE.getLanguage();
            }
        }

        // The sender's display name fills the placeholder's format argument, with "?" passed as
        // the fallback.
        String displayName = AppUtils.getDisplayName(CachedUser.getCurrentUser(), "?", 0);
        // The placeholder is looked up by resource name in the chosen language rather than the
        // device locale, so the recipient gets a version they can read.
        String defaultMessage = String.format(AppUtils.getLocalizedString(getResources(), "_FriendRequests_MessagePlaceholder", destinationLanguageCode), displayName);
        mFriendRequestMessageEditText.setText(defaultMessage);
        mFriendRequestMessageEditText.addTextChangedListener(new SendTextWatcher());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses a generic right-side toolbar menu and retitles its right item as Send;
        // onOptionsItemSelected reacts to that item's id.
        getMenuInflater().inflate(R.menu.menu_toolbar_right, menu);

        MenuItem sendMenuItem = menu.findItem(R.id.menuItemRight);
        sendMenuItem.setTitle(getResources().getString(R.string._Send));

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(KeyEvent.KEYCODE_BACK == keyCode) {
            cancelFriendRequest();
        }

        // The key event is still passed on to super, so this only adds the cancel logging and
        // keyboard hiding.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menuItemRight) {
            // sending is refused once the size of the contact id list reaches the
            // KCMaxNumberOfFriends integer; with a limit of N and N contacts, the alert shows N
            // and nothing is sent.
            if (CachedUser.getCurrentUser().getContactIds().size() >= getResources().getInteger(R.integer.KCMaxNumberOfFriends)) {
                AppUtils.showAlertMessage(this, String.format(getResources().getString(R.string._FriendRequests_ReachedMaxFriendsAlert), getResources().getInteger(R.integer.KCMaxNumberOfFriends)));
            } else if (CachedUser.getCurrentUser().getChatIdText().contains(userId)) {
                AppUtils.showAlertDialog(this, R.string._FriendRequests_CurrentUserBlockedTargetUser);
            } else {
                // Captured before the async work so that the Realm callbacks use the id of the
                // user who sent the request.
                final String currentUserId = AppUser.getCurrentUserId();

                // The broadcast and analytics fire before the request is created, so they happen
                // even if creation later fails.
                ParseCloud.broadcastLocalString(R.string.KCWillSendFriendRequestNotification, "userId", userId);
                AnalyticsTracker.trackSendFriendRequest(userId, source, sourceId, presenterType);
                // Creation runs asynchronously and its continuation runs on the UI thread, while
                // finish below closes the screen right away, so the outcome can only be reported
                // by toast.
                FriendRequest.createFriendRequest(userId, source, sourceId, mFriendRequestMessageEditText.getText().toString())
                        .continueWith(task -> {
                            if (!task.isFaulted()) {
                                ParseObject friendRequest = (FriendRequest) task.getResult();
                                // When the call returns a request object with loaded data, that
                                // request is accepted at once, and only an accept failure is
                                // reported, through checkAcceptError.
                                if ((friendRequest != null) && friendRequest.isDataAvailable()) {
                                    FriendRequest.acceptFriendRequest(friendRequest.getObjectId(), friendRequest.getBoolean("read"))
                                            .continueWith(SendFriendRequestActivity::checkAcceptError, Task.UI_THREAD_EXECUTOR);

                                } else {
                                    // Store the sent request locally in a background transaction.
                                    String targetUserId = userId;
                                    // A one-element array lets the transaction lambda set the flag
                                    // and the success callback read it, because Realm runs the
                                    // transaction on a background thread.
                                    boolean[] requestSaved = {false};
                                    // Opened for the sender's id and handed to both completion
                                    // callbacks of the async transaction.
                                    Realm realm = ParseCloud.getRealm(currentUserId);
                                    realm.executeTransactionAsync(
                                            transactionRealm -> FriendRequestList.add(currentUserId, targetUserId, requestSaved, transactionRealm),
                                            () -> FriendRequestList.closeAndNotifyIfChanged(realm, requestSaved),
                                            new RealmCloseOnError(realm));
                                }
                            } else {
                                // A creation failure only shows a generic toast, because the
                                // screen has already finished by then.
                                AppUtils.showToastResId(R.string._Error_Generic);
                            }

                            return null;
                        }, Task.UI_THREAD_EXECUTOR);

                finish();
            }
        }

        // Returns true for every item, so no selection is passed to the superclass handler.
        return true;
    }

    @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
    @Nullable
    public static Void checkAcceptError(Task<?> task) throws Exception {
        if (task.isFaulted()) {
            AppUtils.showToastResId(R.string._FriendRequests_AcceptError);
        }

        return null;
    }

}
