/*
 * Lets the signed-in user pick a new username and saves it to their account. onCreate seeds the
 * text field from the cached user, limits input with filters, and keeps the save button's enabled
 * state in step with canSaveUsername after every edit. Tapping save normalizes the text, checks it
 * against AppUtils.isValidUsername and a fixed list of refused names, then writes it to AppUser
 * and saves in the background. On success the cached account is updated and the screen closes; on
 * failure the change is reverted and an error is shown.
 */
package me.velvilio.velvilio.ui.settings.account;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import bolts.Task;

import app.analytics.AnalyticsTracker;
import app.helpers.AppUtils;
import app.helpers.HandleInputFilter;
import app.realm.migration.ViewUtils;
import app.data.realm.CachedUser;
import app.chat.invite.AppUser;
import app.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.general.views.EmojiEditText;
import me.velvilio.velvilio.ui.general.views.WaitView;

public class SetUsernameActivity extends BaseActivity.NavToolbarActivity {
    /**
     * Both are bound by SetUsernameActivity_ViewBinding through ButterKnife.bind in onCreate, so
     * they are null until then.
     */
    public EmojiEditText mEditText;
    public Button mSaveButton;

    /**
     * This is the starting value of the field, and canSaveUsername compares against it so that
     * saving is offered only once the text differs; it is non-null after onCreate.
     */
    public String originalUsername;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_set_name);

        // Must run after setContentView, because binding looks the views up in the content just
        // set, and the two bound views are used right below.
        ButterKnife.bind(this);

        initToolbar();
        setTitleRes(R.string._Settings_VelvilioID);

        Resources resources = getResources();
        // The minimum only feeds the prompt text; the maximum also caps input length and limits
        // which stored value is shown.
        int minUsernameLength = resources.getInteger(R.integer.KCMinUsernameLength);
        int maxUsernameLength = resources.getInteger(R.integer.KCMaxUsernameLength);

        String chatIds = CachedUser.getCurrentUser().getChatIds();
        // Falls back to an empty field when chatIds starts with "+velvilio" or is longer than
        // maxUsernameLength, so such values are never offered as the starting username.
        originalUsername = (!chatIds.startsWith("+velvilio") && chatIds.length() <= maxUsernameLength) ? chatIds : "";

        // setFilters replaces the whole array, so the view's existing filters are copied first and
        // the two new ones appended, keeping any filters the view already had.
        List<InputFilter> filters = new ArrayList<>(Arrays.asList(mEditText.getFilters()));
        filters.add(new HandleInputFilter());
        filters.add(new InputFilter.LengthFilter(maxUsernameLength));
        mEditText.setFilters(filters.toArray(new InputFilter[0]));

        // Asks the keyboard for ASCII-capable input.
        mEditText.setImeOptions(EditorInfo.IME_FLAG_FORCE_ASCII);
        mEditText.setHint(R.string._Settings_EnterVelvilioIDPlaceholder);
        // The initial text is set before the watcher is attached, so the watcher does not fire for
        // it.
        mEditText.setText(originalUsername);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the programmatic setText in the save handler,
                // so the button always tracks the current text.
                ViewUtils.setEnabledWithAlpha(mSaveButton, canSaveUsername());
            }
        });
        // Done closes the keyboard, drops focus and consumes the event; any other action returns
        // false so the default handling runs.
        mEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                ViewUtils.hideKeyboard(v);
                v.clearFocus();

                return true;
            }

            return false;
        });

        mSaveButton.setText(R.string._Settings_SaveVelvilioID);
        ViewUtils.setRoundedBackground(mSaveButton, R.color.PURE_GREEN_COLOR_389C42, 8.0f);
        // Sets the initial state, since the watcher missed the initial setText; with the field
        // holding originalUsername, the button starts disabled.
        ViewUtils.setEnabledWithAlpha(mSaveButton, canSaveUsername());
        mSaveButton.setOnClickListener(v -> {
            // Trimmed and lowercased with Locale.ROOT so the result does not depend on the device
            // locale, e.g. "  Bob " becomes "bob". Writing it back shows the saved form and
            // re-runs the watcher.
            String username = mEditText.getText().toString().trim().toLowerCase(Locale.ROOT);
            mEditText.setText(username);

            ViewUtils.hideKeyboard(mEditText);
            mEditText.clearFocus();

            // Format is checked before the refused-name list, so a name that is both invalid and
            // listed gets the invalid message.
            if (!AppUtils.isValidUsername(username)) {
                AppUtils.showLongToastResId(R.string._Settings_InvalidUsernameError);
                return;
            }

            // Matching below is exact on the normalized name, and a listed name gets the same
            // message as one already taken.
            List<String> forbiddenUsernames = new ArrayList<>(Arrays.asList(
                    "velvilio","kld","klidochat","velvilio-chat","velvilio_chat","velvilio.chat","klidome","velvilio-me",
                    "velvilio_me","velvilio.me","velvilio.com","velvilio.net","velvilio.org","kli.do","klidochat.com",
                    "velvilio-chat.com","velvilio_chat.com","velvilio.chat.com","klidome.com",
                    "velvilio.app","klidoapp.com","velvilio.ca","velvilio.us","velvilio.cn","velvilio.com.cn","velvilio.co.uk",
                    "myklido","my-velvilio","my_velvilio","my.velvilio","helloklido","hello-velvilio","hello_velvilio","hello.velvilio",
                    "klidoservice","velvilio-service","velvilio_service", "velvilio.service",
                    "klid","klidr","klidor","klider","klidoer","klidid","klidone","klidoing","kliundo","klidoor",
                    "klidoscope","kaleido","kaleidoscope","kaleidoscopic","odilk",
                    "velvilio-","velvilio_","velvilio.","clido","clidochat","clido-chat","clido_chat","clido.chat",
                    "kli","lid","ido","lido","com.velvilio","fuck","sex","porn","porno",
                    "pornography","sexporn","cum","xxx",
                    "abc","xyz",
                    "utchinese","utchinese.org","utchinesenetwork","utchinese-network","utchinese_network","utchinese.network",
                    "cmut","utcm","utcn",
                    "balancepro","alx","alex","ajm","ajm16","jordan","alexmorgan","alex-morgan","alex_morgan","alex.morgan",
                    "jordanmorgan","jordan-morgan","jordan_morgan","jordan.morgan","morgan","mojd",
                    "llml","chris","chrisdale","chris-dale","chris_dale","chris.dale","dale","taylor","riley","casey",
                    "caseyreed","casey-reed","casey_reed","casey.reed","passbycasey","rileyreed","riley-reed","riley_reed","riley.reed",
                    "jamie","robin","drew","quinn",
                    "---","___","...","......", "\u2026", "\u2026\u2026"
            ));

            if (forbiddenUsernames.contains(username)) {
                AppUtils.showLongToastResId(R.string._Settings_UsernameTakenError);
                return;
            }

            AppUser currentUser = AppUser.getCurrentUser();
            // put only changes the local object; nothing reaches the server until saveInBackground
            // below.
            currentUser.put("username", username);

            // Disabled for the whole save so another tap cannot start a second one; only the
            // failure path turns it back on.
            ViewUtils.setEnabledWithAlpha(mSaveButton, false);

            WaitView waitView = new WaitView(SetUsernameActivity.this, R.string._WaitView_Saving, false);
            waitView.show();

            currentUser.saveInBackground(e -> {
                waitView.dismiss();

                if (e == null) {
                    AnalyticsTracker.updateUsernameTrait();

                    // continueWith runs whether the cache write succeeds or fails, so the screen
                    // closes in both cases; the UI-thread executor is used because finish acts on
                    // the activity.
                    CachedUser.saveAccount(currentUser, currentUser.getObjectId()).continueWith(task -> {
                        finish();
                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
                } else {
                    currentUser.revert(); // Drop the unsaved username

                    ParseError error = new ParseError(SetUsernameActivity.this, e, true);
                    AppUtils.showAlertDialog(SetUsernameActivity.this, error.getErrorStringRes());

                    // Re-derived from the current text rather than forced on, so if the text
                    // equals originalUsername the button stays off.
                    ViewUtils.setEnabledWithAlpha(mSaveButton, canSaveUsername());
                }
            });
        });

        TextView promptTextView = findViewById(R.id.promptTextView);
        // The prompt string takes two placeholders, filled with the minimum length and then the
        // maximum.
        promptTextView.setText(
                String.format(getResources().getString(R.string._Settings_SetVelvilioIDPrompt), minUsernameLength, maxUsernameLength)
        );

        View contentView = findViewById(android.R.id.content);
        // Taps on empty areas of the screen dismiss the keyboard.
        contentView.setOnClickListener(ViewUtils::hideKeyboard);
    }

    /**
     * Trims but does not lowercase, so "Bob" counts as different from an original "bob" and
     * enables saving, while "bob " does not; returns false whenever the text fails
     * AppUtils.isValidUsername.
     */
    public final boolean canSaveUsername() {
        String username = mEditText.getText().toString().trim();

        return !originalUsername.equals(username) && AppUtils.isValidUsername(username);
    }
}
