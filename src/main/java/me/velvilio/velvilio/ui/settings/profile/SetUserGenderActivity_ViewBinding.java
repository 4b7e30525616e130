/*
 * Looks up the seven views of the gender settings screen by resource id and assigns them to the
 * activity's public fields: a row and a check-mark image for each of the undisclosed, female and
 * male choices, plus the save button. The one-argument constructor searches the activity window's
 * decor view. The two-argument one searches any root it is given, so that root must already hold
 * the inflated layout.
 */
package me.velvilio.velvilio.ui.settings.profile;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class SetUserGenderActivity_ViewBinding implements Unbinder {
    public SetUserGenderActivity_ViewBinding(SetUserGenderActivity activity) {
        // Binds against the whole window, so setContentView must have run before this constructor
        // is called.
        this(activity, activity.getWindow().getDecorView());
    }

    public SetUserGenderActivity_ViewBinding(SetUserGenderActivity activity, View view) {
        super();
        // Each lookup fails at once, naming the quoted field, when the id is absent or the view
        // has another type, so no field is left null.
        activity.mUndisclosedLinearLayout = Utils.findRequiredViewAsType(view, R.id.undisclosedLinearLayout, "field 'mUndisclosedLinearLayout'", LinearLayout.class);
        activity.mUndisclosedCheckBoxImageView = Utils.findRequiredViewAsType(view, R.id.undisclosedCheckBoxImageView, "field 'mUndisclosedCheckBoxImageView'", ImageView.class);
        activity.mFemaleLinearLayout = Utils.findRequiredViewAsType(view, R.id.femaleLinearLayout, "field 'mFemaleLinearLayout'", LinearLayout.class);
        activity.mFemaleCheckBoxImageView = Utils.findRequiredViewAsType(view, R.id.femaleCheckBoxImageView, "field 'mFemaleCheckBoxImageView'", ImageView.class);
        activity.mMaleLinearLayout = Utils.findRequiredViewAsType(view, R.id.maleLinearLayout, "field 'mMaleLinearLayout'", LinearLayout.class);
        activity.mMaleCheckBoxImageView = Utils.findRequiredViewAsType(view, R.id.maleCheckBoxImageView, "field 'mMaleCheckBoxImageView'", ImageView.class);
        activity.mSaveButton = Utils.findRequiredViewAsType(view, R.id.saveButton, "field 'mSaveButton'", Button.class);
    }

    @Override
    public void unbind() {
        // The target is not kept, so there is nothing to release.
    }
}
