/*
 * Lets a user ask to join a circle, either at once or through a compose screen. launch checks the
 * circle first. A shareable circle gets a request created immediately with an empty message;
 * otherwise this activity opens with the circle id, the optional question, the language code and
 * source data as extras. onCreate reads those extras, sets the prompt and message field, and
 * watches edits to update the Send item, which sends the typed text and closes. Failures from
 * either path show up as a toast through handleSendError on the UI thread.
 */
package me.velvilio.velvilio.ui.circles.join_circle_requests;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import bolts.Task;

import app.model2.Circle;
import app.chat.invite.JoinCircleRequest;
import app.data.realm.CachedUser;
import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.realm.migration.ViewUtils;
import app.ui.base.BaseActivity;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;

public class SendJoinCircleRequestActivity extends BaseActivity.ToolbarActivity {
    public MenuItem sendMenuItem;
    public String circleId;
    /**
     * Replaced in onCreate by the intent extra, which may be null; every check on it uses
     * TextUtils.isEmpty, which treats null as empty.
     */
    public String joinQuestion = "";
    /**
     * Source, source id and presenter type are passed on unchanged to analytics and to request
     * creation.
     */
    public int source;
    public String sourceId;
    public int presenterType;
    public EditText messageEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the circle id is not found
        Intent intent = getIntent();
        circleId = intent.getStringExtra("circleId");
        // Without a circle id nothing can be sent, and the return skips layout setup.
        if (TextUtils.isEmpty(circleId)) {
            finish();
            return;
        }
        joinQuestion = intent.getStringExtra("joinCircleRequestQuestion");
        String languageFilterCode = intent.getStringExtra("languageFilterCode");
        // A missing language code becomes "" before it is passed to getLocalizedString.
        if (languageFilterCode == null) {
            languageFilterCode = "";
        }
        source = intent.getIntExtra("source", 0);
        sourceId = intent.getStringExtra("sourceId");
        presenterType = intent.getIntExtra("presenterType", 0);

        setContentView(R.layout.activity_user_requests_send);
        // The toolbar navigation click records the cancel and hides the keyboard before closing.
        initToolbarWithListener((view) -> {
            cancelRequest();
            finish();
        });
        setTitleRes(R.string._JoinCircleRequests_JoinCircleRequest);
        TextView requestPromptTextView = (TextView) findViewById(R.id.requestPromptTextView);
        messageEditText = (EditText) findViewById(R.id.requestMessageEditText);
        // Customize activity depending on whether the question exists or not
        if (!TextUtils.isEmpty(joinQuestion)) {
            requestPromptTextView.setText(joinQuestion);
            messageEditText.setHint(AppUtils.getLocalizedString(getResources(), "_JoinCircleRequests_MessagePlaceholder", languageFilterCode));
            messageEditText.setText("");
        } else {
            requestPromptTextView.setText(R.string._JoinCircleRequests_JoinCircleRequestPrompt);
            messageEditText.setHint("");
            String joinCircleRequestMessage = String.format(AppUtils.getLocalizedString(getResources(), "_JoinCircleRequests_MessageDefault", languageFilterCode),
                    AppUtils.getDisplayName(CachedUser.getCurrentUser(), "?", 0));
            messageEditText.setText(joinCircleRequestMessage);
        }
        // The watcher is added after the initial setText, so that text does not trigger
        // updateSendButtonState before the menu exists.
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshSendButton(SendJoinCircleRequestActivity.this);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_toolbar_right, menu);
        sendMenuItem = menu.findItem(R.id.menuItemRight);
        sendMenuItem.setTitle(getResources().getString(R.string._Send));
        // sendMenuItem exists only from here on, and updateSendButtonState dereferences it.
        updateSendButtonState();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is recorded as a cancel, but the event still goes to the default handling, which
        // closes the activity.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            cancelRequest();
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void cancelRequest() {
        AnalyticsTracker.trackEvent("Cancel Send Join Circle Request", AnalyticsTracker.buildProperties(
                "Join Circle Request", circleId
        ));
        // Hide the keyboard
        ViewUtils.hideKeyboard(findViewById(android.R.id.content));
    }

    public static void launch(Context context, Circle circle, int source, String sourceId, int presenterType) {
        // If the circle is not usable, an alert is shown and nothing is sent.
        if (!AppUtils.isUserActive(circle)) {
            AppUtils.showAlertDialog(context, R.string._CircleProfile_CircleDataNotLoadedError);
            return;
        }
        if (AppUtils.isShareable(circle, CachedUser.getCurrentUser())) {
            String circleId = circle.getObjectId();
            AnalyticsTracker.trackSendJoinCircleRequest(circleId, source, sourceId, presenterType);
            // Send the request directly and skip the SendJoinCircleRequest activity
            JoinCircleRequest.createJoinRequest(circleId, source, sourceId, "", true, true).continueWith(SendJoinCircleRequestActivity::handleSendError, Task.UI_THREAD_EXECUTOR);
        } else {
            Intent intent = new Intent(context, SendJoinCircleRequestActivity.class);
            intent.putExtra("circleId", circle.getObjectId());
            // Optional extras are put only when non-empty. onCreate then reads null for missing
            // strings and 0 for missing ints.
            if (!TextUtils.isEmpty(circle.getSlug())) {
                intent.putExtra("joinCircleRequestQuestion", circle.getSlug());
            }
            if (!TextUtils.isEmpty(circle.getIcon())) {
                intent.putExtra("languageFilterCode", circle.getIcon());
            }
            intent.putExtra("source", source);
            if (!TextUtils.isEmpty(sourceId)) {
                intent.putExtra("sourceId", sourceId);
            }
            intent.putExtra("presenterType", presenterType);
            context.startActivity(intent);
        }
    }

    public static void refreshSendButton(SendJoinCircleRequestActivity activity) {
        activity.updateSendButtonState();
    }

    /**
     * Only a question makes the answer required. Without one, the menu item's enabled state is
     * left as inflated.
     */
    public final void updateSendButtonState() {
        if (!TextUtils.isEmpty(joinQuestion)) {
            // Disable send button if no answer
            sendMenuItem.setEnabled(!TextUtils.isEmpty(messageEditText.getText()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuItemRight) {
            AnalyticsTracker.trackSendJoinCircleRequest(circleId, source, sourceId, presenterType);
            // Sends the field's text and closes at once without waiting. A later failure still
            // shows a toast, through the UI thread continuation.
            JoinCircleRequest.createJoinRequest(circleId, source, sourceId, messageEditText.getText().toString(), true, false)
                    .continueWith(SendJoinCircleRequestActivity::handleSendError, Task.UI_THREAD_EXECUTOR);
            finish();
        }
        return true;
    }

    /**
     * Continuation for createJoinRequest. A faulted task has its error read as a ParseError and
     * shown as a toast message; the null return fits the Void result type.
     */
    public static Void handleSendError(Task task) throws Exception {
        if (task.isFaulted()) {
            ParseError error = (ParseError) task.getError();
            AppUtils.showToastResId(error.getErrorStringRes());
        }
        return null;
    }

}
