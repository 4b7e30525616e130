/*
 * Shows the reset-password choice screen. After the layout and toolbar are set up, tapping the
 * phone text opens ResetPasswordWithPhoneActivity and tapping the email text opens
 * ResetPasswordWithEmailActivity, both through AppUtils.startActivity with this activity as the
 * context.
 */
package me.velvilio.velvilio.ui.welcome.reset_password;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import me.velvilio.velvilio.R;
import app.helpers.AppUtils;
import app.ui.base.BaseActivity;

public class ResetPasswordPromptActivity extends BaseActivity.ToolbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, since both text views come
        // from it and would otherwise be null.
        setContentView(R.layout.activity_reset_password_prompt);

        initToolbar();

        setTitleRes(R.string._ResetPassword);

        TextView phoneTextView = (TextView) findViewById(R.id.phoneTextView);
        TextView emailTextView = (TextView) findViewById(R.id.emailTextView);

        phoneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.startActivity(ResetPasswordPromptActivity.this, ResetPasswordWithPhoneActivity.class);
            }
        });

        emailTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.startActivity(ResetPasswordPromptActivity.this, ResetPasswordWithEmailActivity.class);
            }
        });
    }
}
