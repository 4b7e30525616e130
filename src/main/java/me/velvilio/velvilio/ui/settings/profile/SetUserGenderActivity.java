/*
 * Lets the user choose Undisclosed, Female or Male and shows the checked image on the chosen row.
 * Save is enabled only when the choice differs from the cached gender or no gender is cached yet.
 * The selection is held as the resolved text of the chosen string resource, and that text is what
 * goes into the user's gender field. Saving writes to the server and then the local cache and
 * finishes; a failed save reverts the field and recomputes the button state.
 */
package me.velvilio.velvilio.ui.settings.profile;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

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

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.general.views.WaitView;

public class SetUserGenderActivity extends NavToolbarActivity {

    @BindView(R.id.undisclosedLinearLayout)
    LinearLayout mUndisclosedLinearLayout;
    @BindView(R.id.femaleLinearLayout)
    LinearLayout mFemaleLinearLayout;
    @BindView(R.id.maleLinearLayout)
    LinearLayout mMaleLinearLayout;
    @BindView(R.id.undisclosedCheckboxImageView)
    ImageView mUndisclosedCheckBoxImageView;
    @BindView(R.id.femaleCheckboxImageView)
    ImageView mFemaleCheckBoxImageView;
    @BindView(R.id.maleCheckboxImageView)
    ImageView mMaleCheckBoxImageView;
    @BindView(R.id.saveButton)
    Button mSaveButton;

    /**
     * Holds the resolved string, not a resource id, so updateCheckBoxes and isGenderChanged
     * compare against the same getString values.
     */
    private String selectedGender;

    //region Create

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_set_user_gender);
        initToolbar();
        setTitleRes(R.string._ProfileSettings_Gender);
        // Binding happens before updateCheckBoxes below, which needs the bound views.
        ButterKnife.bind(this);

        // An empty cached gender starts on Undisclosed.
        this.selectedGender = !TextUtils.isEmpty(CachedUser.getCurrentUser().getGender()) ?
                CachedUser.getCurrentUser().getGender() :
                getString(R.string.Undisclosed);
        updateCheckBoxes();

        this.mUndisclosedLinearLayout.setOnClickListener(view -> selectGender(R.string.Undisclosed));
        this.mFemaleLinearLayout.setOnClickListener(view -> selectGender(R.string.Female));
        this.mMaleLinearLayout.setOnClickListener(view -> selectGender(R.string.Male));

        mSaveButton.setText(R.string._ProfileSettings_SaveGender);
        ViewUtils.setRoundedBackground(this.mSaveButton, R.color.PURE_GREEN_COLOR_389C42, 8);
        mSaveButton.setOnClickListener(view -> {
            final AppUser user = AppUser.getCurrentUser();
            // ProfileSettingsActivity builds a string resource name from this stored value to
            // display it.
            user.put("gender", selectedGender);

            ViewUtils.setEnabledWithAlpha(mSaveButton, false);
            final WaitView waitView = new WaitView(SetUserGenderActivity.this, R.string._WaitView_Saving, false);
            waitView.show();

            AnalyticsTracker.updateGenderTrait();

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
                        user.revert();
                        AppUtils.showAlertDialog(SetUserGenderActivity.this, new ParseError(SetUserGenderActivity.this, e, true).getErrorStringRes());
                        // After revert, the button is re-enabled only if the selection still
                        // differs.
                        ViewUtils.setEnabledWithAlpha(mSaveButton, isGenderChanged());
                    }
                }
            });
        });
    }

    //endregion

    //region Genders

    public final void selectGender(int genderStringRes) {
        // The selection is stored as text, then the checkboxes and the Save state are refreshed.
        this.selectedGender = getString(genderStringRes);
        updateCheckBoxes();
    }

    public final void updateCheckBoxes() {
        Drawable checked = ResourcesCompat.getDrawable(getResources(), R.drawable.check_box_single_selected_22, null);
        Drawable unchecked = ResourcesCompat.getDrawable(getResources(), R.drawable.check_box_22, null);
        // One row gets the checked image when selectedGender equals one of the three strings. A
        // cached value matching none of them leaves every row unchecked.
        this.mUndisclosedCheckBoxImageView.setImageDrawable(this.selectedGender.equals(getString(R.string.Undisclosed)) ? checked : unchecked);
        this.mFemaleCheckBoxImageView.setImageDrawable(this.selectedGender.equals(getString(R.string.Female)) ? checked : unchecked);
        this.mMaleCheckBoxImageView.setImageDrawable(this.selectedGender.equals(getString(R.string.Male)) ? checked : unchecked);
        ViewUtils.setEnabledWithAlpha(this.mSaveButton, isGenderChanged());
    }

    public final boolean isGenderChanged() {
        // Example: with no cached gender and Undisclosed selected this returns true, so a first
        // save is allowed. A cached Female with Female selected returns false.
        return TextUtils.isEmpty(CachedUser.getCurrentUser().getGender()) ||
                !CachedUser.getCurrentUser().getGender().equals(this.selectedGender);
    }

    //endregion
}
