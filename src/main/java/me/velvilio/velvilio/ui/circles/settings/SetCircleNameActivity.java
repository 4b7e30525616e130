/*
 * Lets the user rename a private circle; when AppUtils.isUserActive(circle) is false or the circle
 * is not private, the screen closes at once. The name field is seeded from the circle and capped
 * at maxNameLength by an appended filter. Each edit re-runs canSave, which requires a changed name
 * whose trimmed length lies within the configured bounds. Saving checks the length again, writes
 * the trimmed name back, disables the button and calls Circle.modifyCircle with the "name" key,
 * then finishes on success or restores the button on failure.
 */
package me.velvilio.velvilio.ui.circles.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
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

public class SetCircleNameActivity extends AbstractCircleActivity {

    /**
     * Bounds from the KCMinCircleNameLength and KCMaxCircleNameLength resources; both are
     * inclusive in canSave and in the click check.
     */
    public int minNameLength;
    public int maxNameLength;

    public EditText nameEditText;
    public Button saveButton;

    /**
     * Returns false for a name equal to the current one, with null counted as empty. Leading and
     * trailing spaces are ignored, so if the minimum were 3, "ab" would fail and " abc " would
     * pass, provided "abc" differs from the current name.
     */
    public final boolean canSave() {
        String name = this.circle.getName();
        if (name == null) {
            name = "";
        }

        String newName = this.nameEditText.getText().toString().trim();
        if (name.equals(newName)) {
            return false;
        }

        return newName.length() >= this.minNameLength && newName.length() <= this.maxNameLength;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!AppUtils.isUserActive(this.circle) || !this.circle.isPrivate()) {
            finish();
            // The return stops onCreate from setting up views on an activity that is already
            // finishing.
            return;
        }

        setContentView(R.layout.activity_settings_set_name);

        initToolbar();

        setTitleRes(R.string._CircleSettings_CircleName);

        this.minNameLength = getResources().getInteger(R.integer.KCMinCircleNameLength);
        this.maxNameLength = getResources().getInteger(R.integer.KCMaxCircleNameLength);

        this.nameEditText = findViewById(R.id.editText);
        this.saveButton = findViewById(R.id.saveButton);
        TextView namePromptTextView = findViewById(R.id.promptTextView);

        List<InputFilter> filters = new ArrayList<>(Arrays.asList(this.nameEditText.getFilters()));
        filters.add(new InputFilter.LengthFilter(this.maxNameLength));
        // The existing filters are kept and the maximum is appended, so typing cannot exceed
        // maxNameLength.
        this.nameEditText.setFilters(filters.toArray(new InputFilter[0]));

        this.nameEditText.setHint(R.string._CircleSettings_EnterCircleNamePlaceholder);
        // Seeded before the watcher is attached, so the initial text does not run canSave; the
        // explicit call below starts the button disabled because the text matches the name.
        this.nameEditText.setText(TextUtils.isEmpty(this.circle.getName()) ? "" : this.circle.getName());
        this.nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ViewUtils.setEnabledWithAlpha(SetCircleNameActivity.this.saveButton, canSave());
            }
        });
        this.nameEditText.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                ViewUtils.hideKeyboard(textView);
                textView.clearFocus();

                return true;
            }
            return false;
        });
        this.saveButton.setText(R.string._CircleSettings_SaveCircleName);
        ViewUtils.setRoundedBackground(this.saveButton, R.color.PURE_GREEN_COLOR_389C42, 8f);
        ViewUtils.setEnabledWithAlpha(this.saveButton, canSave());
        this.saveButton.setOnClickListener(v -> {
            String newName = this.nameEditText.getText().toString().trim();

            // The click handler repeats the length check regardless of the button's state, and
            // names both bounds in the toast.
            if (newName.length() < this.minNameLength || newName.length() > this.maxNameLength) {
                AppUtils.showToast(String.format(getResources().getString(R.string._CircleSettings_CircleNameLengthError), this.minNameLength, this.maxNameLength));
                return;
            }

            // Writing the trimmed name back fires the watcher, which may re-enable the button, so
            // the disable below must come after it.
            this.nameEditText.setText(newName);

            ViewUtils.hideKeyboard(this.nameEditText);
            this.nameEditText.clearFocus();

            ViewUtils.setEnabledWithAlpha(this.saveButton, false);

            final WaitView mWaitView = new WaitView(this, R.string._WaitView_Saving, false);
            mWaitView.show();

            Circle.modifyCircle(this.circleId, "name", newName).continueWith(task -> {
                mWaitView.dismiss();

                if (!task.isFaulted()) {
                    finish();
                } else {
                    ParseError error = (ParseError) task.getError();
                    AppUtils.showAlertDialog(this, error.getErrorStringRes());

                    // On failure the button is recomputed from canSave, so the same name can be
                    // retried.
                    ViewUtils.setEnabledWithAlpha(this.saveButton, canSave());
                }

                return null;
            }, Task.UI_THREAD_EXECUTOR);
        });

        // The prompt shows the same minimum and maximum that canSave and the click check enforce.
        namePromptTextView.setText(String.format(getResources().getString(R.string._CircleSettings_CircleNamePromptText), this.minNameLength, this.maxNameLength));

        findViewById(android.R.id.content).setOnClickListener(ViewUtils::hideKeyboard);
    }
}
