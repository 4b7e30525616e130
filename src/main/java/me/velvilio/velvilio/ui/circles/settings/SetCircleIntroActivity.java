/*
 * Lets the user edit a circle's description, which is read locally through circle.getCategory()
 * and saved on the server under the "intro" key. The field is seeded from getCategory() and capped
 * by an appended length filter, and every edit re-runs canSave to enable or dim the save button.
 * Saving trims the text, disables the button and calls Circle.modifyCircle. It finishes on
 * success, or shows the error and re-evaluates the button on failure.
 */
package me.velvilio.velvilio.ui.circles.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import bolts.Task;

import app.realm.migration.ViewUtils;
import app.helpers.AppUtils;
import app.chat.invite.Circle;
import app.circles.settings.AbstractCircleActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.general.views.WaitView;

public class SetCircleIntroActivity extends AbstractCircleActivity {

    /**
     * Set from the KCMaxCircleIntroLength integer resource in onCreate, before the first canSave
     * call reads it.
     */
    public int maxIntroLength;

    public EditText introEditText;
    public Button saveButton;

    /**
     * True only when the trimmed text differs from the current description, with null counted as
     * empty, and is at most maxIntroLength long. Example: description "Hello" and text "  Hello "
     * trim to equal strings, so saving stays off, while clearing the field to "" is allowed
     * because "" differs and has length 0.
     */
    public final boolean canSave() {
        String intro = this.circle.getCategory();
        if (intro == null) {
            intro = "";
        }

        String newIntro = this.introEditText.getText().toString().trim();
        if (intro.equals(newIntro)) return false;

        return newIntro.length() <= this.maxIntroLength;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_set_intro);

        initToolbar();

        setTitleRes(R.string._CircleSettings_CircleDescription);

        this.maxIntroLength = getResources().getInteger(R.integer.KCMaxCircleIntroLength);

        TextView introPromptTextView = findViewById(R.id.promptTextView);
        TextView charactersLeftTextView = findViewById(R.id.charactersLeftTextView);
        this.introEditText = findViewById(R.id.introEditText);
        this.saveButton = findViewById(R.id.saveButton);

        // The existing filters are kept and the length cap is appended, so the field cannot hold
        // more than maxIntroLength characters.
        List<InputFilter> filters = new ArrayList<>(Arrays.asList(this.introEditText.getFilters()));
        filters.add(new InputFilter.LengthFilter(this.maxIntroLength));
        this.introEditText.setFilters(filters.toArray(new InputFilter[0]));

        // Seeded before the watcher is attached, so this setText does not run canSave. The
        // explicit canSave call further down sets the initial state, which is disabled because the
        // text matches the description.
        this.introEditText.setText(TextUtils.isEmpty(this.circle.getCategory()) ? "" : this.circle.getCategory());
        this.introEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ViewUtils.setEnabledWithAlpha(SetCircleIntroActivity.this.saveButton, canSave());
            }
        });
        this.introEditText.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                ViewUtils.hideKeyboard(textView);
                textView.clearFocus();

                return true;
            }
            return false;
        });
        this.saveButton.setText(R.string._CircleSettings_SaveCircleDescription);
        ViewUtils.setRoundedBackground(this.saveButton, R.color.PURE_GREEN_COLOR_389C42, 8f);
        ViewUtils.setEnabledWithAlpha(this.saveButton, canSave());
        this.saveButton.setOnClickListener(v -> {
            String newIntro = this.introEditText.getText().toString().trim();

            // Writing the trimmed text back fires the watcher, which may re-enable the button, so
            // the disable below must follow it.
            this.introEditText.setText(newIntro);

            ViewUtils.hideKeyboard(this.introEditText);
            this.introEditText.clearFocus();

            ViewUtils.setEnabledWithAlpha(this.saveButton, false);

            final WaitView mWaitView = new WaitView(this, R.string._WaitView_Saving, false);
            mWaitView.show();

            Circle.modifyCircle(this.circleId, "intro", newIntro).continueWith(task -> {
                mWaitView.dismiss();

                if (!task.isFaulted()) {
                    finish();
                } else {
                    ParseError error = (ParseError) task.getError();
                    AppUtils.showAlertDialog(this, error.getErrorStringRes());

                    // On failure the button state is recomputed, so the same text can be retried.
                    ViewUtils.setEnabledWithAlpha(this.saveButton, canSave());
                }

                return null;
            }, Task.UI_THREAD_EXECUTOR);
        });

        introPromptTextView.setText(R.string._CircleSettings_CircleDescriptionPromptText);

        charactersLeftTextView.setVisibility(View.GONE);

        // Tapping anywhere in the content area hides the keyboard.
        findViewById(android.R.id.content).setOnClickListener(ViewUtils::hideKeyboard);
    }
}
