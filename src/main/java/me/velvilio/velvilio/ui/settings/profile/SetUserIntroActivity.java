/*
 * Lets the current user edit a free-text intro, shows how many characters remain against a limit
 * read from resources, and saves the cleaned text to the user's server record. onCreate sets
 * everything up: it appends a length filter, fills the field from the cached user, and adds a text
 * watcher that reruns updateCharactersLeft and canSave on each edit, keeping the save button's
 * state current. Saving normalises the text with getIntroText, saves the user in the background
 * and then updates the local cached account before closing. On failure it reverts the user object
 * and shows an error.
 */
package me.velvilio.velvilio.ui.settings.profile;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import bolts.Task;

import com.parse.ParseException;
import com.parse.SaveCallback;

import app.realm.migration.ViewUtils;
import app.helpers.AppUtils;
import app.data.realm.CachedUser;
import app.chat.invite.AppUser;
import app.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.general.views.EmojiEditText;
import me.velvilio.velvilio.ui.general.views.WaitView;

public class SetUserIntroActivity extends BaseActivity.NavToolbarActivity {
    public TextView mCharactersLeftTextView;
    public EmojiEditText mIntroEditText;
    public Button mSaveButton;
    public int maxLength;

    public SetUserIntroActivity() {
        super();
    }

    /**
     * True only when the normalised text differs from the stored intro and fits maxLength. A null
     * stored intro counts as empty, so an empty field with no intro set gives false. Example:
     * stored "hi" and field "hi  " normalise to the same text, so the result is false.
     */
    public final boolean canSave() {
        String savedIntro = CachedUser.getCurrentUser().getIntro();
        String introText = this.getIntroText();
        if(savedIntro == null) {
            savedIntro = "";
        }

        boolean result = savedIntro.equals(introText);
        if(!result && introText.length() <= this.maxLength) {
            result = true;
        }
        else {
            result = false;
        }

        return result;
    }

    // Trimmed text with runs of whitespace collapsed to their first character.
    public final String getIntroText() {
        // Example: "  hi \t there " trims to "hi \t there" and then becomes "hi there", keeping
        // the space that began the run.
        return this.mIntroEditText.getText().toString().trim().replaceAll("(\\s)(\\s+)", "$1");
    }

    public final void updateCharactersLeft() {
        // Counts the trimmed raw text, not the collapsed text, so inner whitespace runs count in
        // full. With a limit of 150, "a   b" leaves 145 here even though it would save as "a b".
        int charactersLeft = this.maxLength - this.mIntroEditText.getText().toString().trim().length();
        Resources resources = this.getResources();
        int pluralsId = R.plurals._ProfileSettings_CharactersCountText;
        Object[] formatArgs = new Object[0x1];
        formatArgs[0] = Integer.valueOf(charactersLeft);
        this.mCharactersLeftTextView.setText(resources.getQuantityString(pluralsId, charactersLeft, formatArgs));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_settings_set_intro);
        ButterKnife.bind(this);
        this.initToolbar();
        this.setTitleRes(R.string._ProfileSettings_Intro);
        this.maxLength = this.getResources().getInteger(R.integer.KCMaxUserIntroLength);
        ((TextView)this.findViewById(R.id.promptTextView)).setText(R.string._ProfileSettings_IntroHeaderText);
        CachedUser cachedUser = CachedUser.getCurrentUser();
        // Copies the field's existing filters into a mutable list, so the length filter is added
        // alongside any filters the emoji field already has instead of replacing them.
        List filters = new ArrayList(Arrays.asList(this.mIntroEditText.getFilters()));
        filters.add(new InputFilter.LengthFilter(this.maxLength));
        this.mIntroEditText.setFilters(((InputFilter[])filters.toArray(new InputFilter[0])));
        this.mIntroEditText.setHint(R.string._ProfileSettings_EnterIntroPlaceholder);
        String introText = "";
        if(!TextUtils.isEmpty(cachedUser.getIntro())) {
            introText = cachedUser.getIntro();
        }

        this.mIntroEditText.setText(introText);
        // The watcher is attached after setText, so filling the field does not fire it. The
        // explicit updateCharactersLeft and canSave calls below set the initial state instead.
        this.mIntroEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                SetUserIntroActivity.this.updateCharactersLeft();
                ViewUtils.setEnabledWithAlpha(SetUserIntroActivity.this.mSaveButton, SetUserIntroActivity.this.canSave());
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }
        });
        this.updateCharactersLeft();
        this.mIntroEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // 6 is the "done" IME action.
                if(actionId == 6) {
                    ViewUtils.hideKeyboard(textView);
                    textView.clearFocus();
                    return true;
                }

                return false;
            }
        });
        this.mSaveButton.setText(R.string._ProfileSettings_SaveIntro);
        ViewUtils.setRoundedBackground(this.mSaveButton, R.color.PURE_GREEN_COLOR_389C42, 8f);
        ViewUtils.setEnabledWithAlpha(this.mSaveButton, this.canSave());
        this.mSaveButton.setOnClickListener(view -> {
            String intro = this.getIntroText();
            // Writing the normalised text back makes the field show exactly what is saved. This
            // fires the watcher, which may re-enable the button, so the disable two lines down
            // must come after it.
            this.mIntroEditText.setText(intro);
            ViewUtils.hideKeyboard(this.mIntroEditText);
            this.mIntroEditText.clearFocus();
            ViewUtils.setEnabledWithAlpha(this.mSaveButton, false);
            WaitView waitView = new WaitView(this, R.string._WaitView_Saving, false);
            waitView.show();
            AppUser currentUser = AppUser.getCurrentUser();
            currentUser.put("intro", intro);
            currentUser.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    waitView.dismiss();
                    if(e == null) {
                        // The local cache is updated only after the server save succeeds. The
                        // screen closes on the UI thread once that cache write finishes, whatever
                        // its outcome.
                        CachedUser.saveAccount(currentUser, currentUser.getObjectId()).continueWith(task -> {
                            SetUserIntroActivity.this.finish();
                            return null;
                        }, Task.UI_THREAD_EXECUTOR);
                        return;
                    }

                    // Reverting drops the unsaved intro from the user object, so it is not sent
                    // with a later save. The button is then re-enabled according to the text still
                    // in the field.
                    currentUser.revert();
                    AppUtils.showAlertDialog(SetUserIntroActivity.this, new ParseError(SetUserIntroActivity.this, e, true).getErrorStringRes());
                    ViewUtils.setEnabledWithAlpha(SetUserIntroActivity.this.mSaveButton, SetUserIntroActivity.this.canSave());
                }
            });
        });
        this.findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils.hideKeyboard(view);
            }
        });
    }
}
