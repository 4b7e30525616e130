/*
 * Shows a dialog with a text field and three text buttons, and lets OK be pressed only while the
 * whole field is a web address. The constructor inflates the layout and lets ButterKnife fill the
 * view fields through the matching binding class. Only then does it attach the text watcher and
 * the paste and cancel actions. No click handler for OK is set here, so the caller must attach
 * one.
 */
package me.velvilio.velvilio.ui.general.views;

import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import androidx.appcompat.app.AlertDialog;

import butterknife.ButterKnife;

import me.velvilio.velvilio.R;

public class AddLinksAlertDialog extends AlertDialog {
    public EditText mEditText;

    public TextView mOKButton;

    public TextView mPasteButton;

    public TextView mCancelButton;

    public AddLinksAlertDialog(Context context, int titleResId) {
        // Theme id 0 makes AlertDialog take its theme from the context's alert dialog theme
        // attribute.
        super(context, 0);

        setTitle(titleResId);

        View addLinksView = LayoutInflater.from(context).inflate(R.layout.menu_alert_dialog_add_link, null, false);
        // Hand the inflated layout to the dialog's controller.
        setView(addLinksView);
        // Must run before the listeners below, since this call assigns mEditText and the three
        // button fields.
        ButterKnife.bind(this, addLinksView);

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole text must match Patterns.WEB_URL, so "example.com" enables OK while
                // "see example.com" or an empty field greys it out and disables it.
                if (TextUtils.isEmpty(mEditText.getText()) ||
                        !Patterns.WEB_URL.matcher(mEditText.getText()).matches()) {
                    mOKButton.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.LIGHT_GRAY_COLOR_CCCCCC, null));
                    mOKButton.setClickable(false);
                    mOKButton.setEnabled(false);
                } else {
                    mOKButton.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.MEDIUM_BLUE_COLOR_0088C8, null));
                    mOKButton.setClickable(true);
                    mOKButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mPasteButton.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null && clipboard.hasPrimaryClip() &&
                    clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                // Only plain-text clips are accepted. The pasted text replaces the field's
                // content, which fires the watcher above and re-checks the OK button.
                mEditText.setText(clipboard.getPrimaryClip().getItemAt(0).getText());
            }
        });

        mCancelButton.setOnClickListener(v -> dismiss());
    }
}
