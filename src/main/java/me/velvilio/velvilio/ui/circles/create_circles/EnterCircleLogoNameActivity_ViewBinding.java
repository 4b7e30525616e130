/*
 * Binds the seven views of the screen for entering a circle's logo and name to the activity's
 * fields, looking each one up by id under a root view. The one-argument constructor uses the
 * activity window's decor view as that root. unbind() clears the same fields again and may run
 * only once per binding.
 */
package me.velvilio.velvilio.ui.circles.create_circles;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class EnterCircleLogoNameActivity_ViewBinding implements Unbinder {
    private EnterCircleLogoNameActivity target;

    public EnterCircleLogoNameActivity_ViewBinding(EnterCircleLogoNameActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each lookup is required: a missing id or a view of the wrong type makes Utils throw here,
     * and the string names the field in that error.
     */
    public EnterCircleLogoNameActivity_ViewBinding(EnterCircleLogoNameActivity target, View source) {
        this.target = target;

        target.mWrapperLinearLayout = Utils.findRequiredViewAsType(source, R.id.wrapperLinearLayout, "field 'mWrapperLinearLayout'", LinearLayout.class);
        target.mAddLogoTextView = Utils.findRequiredViewAsType(source, R.id.addLogoTextView, "field 'mAddLogoTextView'", TextView.class);
        target.mLogoImageView = Utils.findRequiredViewAsType(source, R.id.logoImageView, "field 'mLogoImageView'", ImageView.class);
        target.mAddLogoProgressBar = Utils.findRequiredViewAsType(source, R.id.addLogoProgressBar, "field 'mAddLogoProgressBar'", ProgressBar.class);
        target.mNameEditText = Utils.findRequiredViewAsType(source, R.id.nameEditText, "field 'mNameEditText'", EditText.class);
        target.mProceedButton = Utils.findRequiredViewAsType(source, R.id.proceedButton, "field 'mProceedButton'", Button.class);
        target.mPromptTextView = Utils.findRequiredViewAsType(source, R.id.promptTextView, "field 'mPromptTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        // The target is cleared before the fields are nulled, so a second unbind() hits the null
        // check and throws instead of running twice.
        EnterCircleLogoNameActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWrapperLinearLayout = null;
        target.mAddLogoTextView = null;
        target.mLogoImageView = null;
        target.mAddLogoProgressBar = null;
        target.mNameEditText = null;
        target.mProceedButton = null;
        target.mPromptTextView = null;
    }
}
