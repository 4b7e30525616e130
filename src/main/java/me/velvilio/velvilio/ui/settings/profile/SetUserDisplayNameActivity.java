/*
 * Edits the current user's display name. The field caps input length, and Save is enabled only
 * while the trimmed text differs from the cached name and lies within the configured bounds.
 * Tapping Save checks the bounds again, sets the name on the AppUser, and saves it to the server
 * and then to the local cache. The screen finishes only after both writes; a server error reverts
 * the change and recomputes the button state.
 */
package me.velvilio.velvilio.ui.settings.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.parse.ParseException;
import com.parse.SaveCallback;

import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.realm.migration.ViewUtils;
import app.data.realm.CachedUser;
import app.chat.invite.AppUser;
import app.ui.base.BaseActivity.NavToolbarActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.general.views.EmojiEditText;
import me.velvilio.velvilio.ui.general.views.WaitView;

public class SetUserDisplayNameActivity extends NavToolbarActivity {

    @BindView(R.id.editText)
    protected EmojiEditText mEditText;
    @BindView(R.id.saveButton)
    protected Button mSaveButton;

    /**
     * Both limits are read from integer resources in onCreate and used for the input filter, the
     * validation and the prompt text.
     */
    private int minLength;
    private int maxLength;

    //region Create

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_set_name);
        ButterKnife.bind(this);
        initToolbar();
        setTitleRes(R.string._ProfileSettings_DisplayName);

        minLength = getResources().getInteger(R.integer.KCMinDisplayNameLength);
        maxLength = getResources().getInteger(R.integer.KCMaxDisplayNameLength);

        TextView promptTextView = (TextView)findViewById(R.id.promptTextView);

        // The field's existing filters are kept and the length filter is appended. The cap
        // therefore applies to raw input, spaces included.
        List<InputFilter> inputFilterList = new ArrayList<>(Arrays.asList(mEditText.getFilters()));
        inputFilterList.add(new InputFilter.LengthFilter(maxLength));
        InputFilter[] inputFilters = new InputFilter[0];
        inputFilters = inputFilterList.toArray(inputFilters);
        mEditText.setFilters(inputFilters);
        mEditText.setHint(R.string._ProfileSettings_EnterDisplayNamePlaceholder);
        // The initial text is set before the watcher is attached, so the explicit
        // setEnabledWithAlpha call further down sets the first button state.
        mEditText.setText(AppUtils.getDisplayNameOrDefault(CachedUser.getCurrentUser(), "", 0));
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                ViewUtils.setEnabledWithAlpha(mSaveButton, isNameChanged());
            }
        });
        // Done hides the keyboard and clears focus; it does not save.
        mEditText.setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                ViewUtils.hideKeyboard(textView);
                textView.clearFocus();
                return true;
            }
            return false;
        });

        mSaveButton.setText(R.string._ProfileSettings_SaveDisplayName);
        ViewUtils.setRoundedBackground(mSaveButton, R.color.PURE_GREEN_COLOR_389C42, 8);
        ViewUtils.setEnabledWithAlpha(mSaveButton, isNameChanged());
        mSaveButton.setOnClickListener(view -> {
            String name = mEditText.getText().toString().trim();
            // The filter caps raw length, but trimming can leave a name shorter than minLength, so
            // both bounds are checked again. Example with bounds 2 and 20: "  a " trims to "a",
            // length 1, and shows the error toast.
            if (name.length() < minLength || name.length() > maxLength) {
                AppUtils.showToast(String.format(getResources().getString(R.string._ProfileSettings_SetDisplayNameError),
                        minLength, maxLength));
                return;
            }

            // Writing the trimmed name back fires afterTextChanged. Save is then disabled
            // explicitly below while the save runs.
            mEditText.setText(name);

            ViewUtils.hideKeyboard(mEditText);
            mEditText.clearFocus();

            final AppUser user = AppUser.getCurrentUser();
            user.setDisplayName(name);

            ViewUtils.setEnabledWithAlpha(mSaveButton, false);
            final WaitView waitView = new WaitView(this, R.string._WaitView_Saving, false);
            waitView.show();

            AnalyticsTracker.updateNameTrait();

            user.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    waitView.dismiss();
                    if (e == null) {
                        CachedUser.saveAccount(user, user.getObjectId()).continueWith(new Continuation<Void, Void>() {
                            @Override
                            public Void then(Task<Void> task) throws Exception {
                                finish();
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
                    } else {
                        // revert drops the unsaved name, and the button state is recomputed from
                        // the current text.
                        user.revert();
                        AppUtils.showAlertDialog(SetUserDisplayNameActivity.this, new ParseError(SetUserDisplayNameActivity.this, e, true).getErrorStringRes());
                        ViewUtils.setEnabledWithAlpha(mSaveButton, isNameChanged());
                    }
                }
            });
        });

        promptTextView.setText(String.format(getResources().getString(R.string._ProfileSettings_SetDisplayNamePrompt),
                minLength, maxLength));
        // Taps on the content root hide the keyboard.
        findViewById(android.R.id.content).setOnClickListener(ViewUtils::hideKeyboard);
    }

    //endregion

    //region Name

    public final boolean isNameChanged() {
        // Example: cached "Ann" and field "Ann " trim to the same text, so the result is false.
        // "Anna" within the bounds gives true.
        String oldName = CachedUser.getCurrentUser().getDisplayName();
        String name = mEditText.getText().toString().trim();
        return !oldName.equals(name) &&
                name.length() >= minLength &&
                name.length() <= maxLength;
    }

    //endregion
}
