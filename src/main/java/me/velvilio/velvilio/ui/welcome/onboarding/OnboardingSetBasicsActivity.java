/*
 * Lets a new user set a display name and an avatar, then saves them in a fixed order. The name is
 * saved first with saveInBackground. Only after that save succeeds are the avatar, the gender and
 * the local cached account copy written. The fields avatarPathOrUrl, avatarIsLocalImage and gender
 * are shared state: onCreate seeds them from the extras, onActivityResult replaces the avatar with
 * a picked file, and the save callback reads them. Leaving the screen waits for
 * CachedUser.saveAccount to finish, and a failed name save reverts the user so that Save can be
 * tapped again.
 */
package me.velvilio.velvilio.ui.welcome.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import bolts.Task;
import com.bumptech.glide.Glide;
import com.parse.ParseException;
import com.parse.SaveCallback;
import app.helpers.AppUtils;
import app.parse.cache.PostListCache;
import app.analytics.AnalyticsTracker;
import app.data.realm.CachedUser;
import app.chat.invite.AppUser;
import app.realm.migration.ViewUtils;
import app.ui.base.BaseActivity;
import org.apache.commons.collections4.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.general.image_picker.ImagePickerActivity;
import me.velvilio.velvilio.ui.general.views.WaitView;

/**
 * Onboarding step after OnboardingHomeActivity: the user sets an avatar and a display name. The
 * avatar, display name and gender fetched from Facebook or WeChat (extras, empty when not found)
 * are offered first, Facebook before WeChat. Saving goes on with the rest of onboarding.
 */
public class OnboardingSetBasicsActivity extends BaseActivity {

    public LinearLayout mWrapperLinearLayout;
    public TextView mAddAvatarTextView;
    public ImageView mAvatarImageView;
    public ProgressBar mAddAvatarProgressBar;
    public EditText mDisplayNameEditText;
    public Button mSaveButton;
    public TextView mPromptTextView;

    /** The avatar to save: a picked local file or a URL from Facebook or WeChat. */
    public String avatarPathOrUrl;
    /**
     * Tells AppUser.updateAvatar whether avatarPathOrUrl is a local file path or a remote URL;
     * only a successful picker result sets it to true.
     */
    public boolean avatarIsLocalImage = false;
    /**
     * Facebook's gender wins over WeChat's, and it may stay null or empty when neither extra is
     * set; it is handed to updateGenderIfUndisclosed as it is.
     */
    public String gender;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_set_basics);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // firstNonEmpty prefers the Facebook extra: an empty Facebook URL with a WeChat URL of
        // "u.jpg" gives "u.jpg", and with both missing the result is the WeChat value, null.
        avatarPathOrUrl = firstNonEmpty(intent.getStringExtra("avatarURLStringFromFacebook"), intent.getStringExtra("avatarURLStringFromWeChat"));
        gender = firstNonEmpty(intent.getStringExtra("genderFromFacebook"), intent.getStringExtra("genderFromWeChat"));

        AppUser currentUser = AppUser.getCurrentUser();
        String displayName = currentUser.getDisplayName();
        // A name already on the account wins over the names from the extras, so the field shows
        // the saved name.
        if (TextUtils.isEmpty(displayName)) {
            displayName = firstNonEmpty(intent.getStringExtra("displayNameFromFacebook"), intent.getStringExtra("displayNameFromWeChat"));
        }

        // The same two integer resources fill the prompt's placeholders and bound the length check
        // in save, so the prompt and the check always agree.
        mPromptTextView.setText(getString(R.string._ProfileSettings_SetDisplayNamePrompt,
                getResources().getInteger(R.integer.KCMinDisplayNameLength), getResources().getInteger(R.integer.KCMaxDisplayNameLength)));
        mAddAvatarTextView.setText(R.string._ProfileSettings_Avatar);

        // An avatar already on the account is shown and kept; updateAvatar never replaces one.
        String shownAvatar = !TextUtils.isEmpty(currentUser.getAvatarUrl()) ? currentUser.getAvatarUrl() : avatarPathOrUrl;
        if (!TextUtils.isEmpty(shownAvatar)) {
            Glide.with(this).load(shownAvatar).into(mAvatarImageView);
        }

        // Both the image and the label open the picker; the chosen file comes back through
        // onActivityResult.
        View.OnClickListener pickAvatarListener = view -> ImagePickerActivity.startImagePicker(this, false, false);
        mAvatarImageView.setOnClickListener(pickAvatarListener);
        mAddAvatarTextView.setOnClickListener(pickAvatarListener);

        final int maxLength = getResources().getInteger(R.integer.KCMaxDisplayNameLength);
        // Keeps any filters the layout already set and appends a length cap, so typing stops at
        // the maximum; the minimum is checked only in save.
        List<InputFilter> inputFilterList = new ArrayList<>(Arrays.asList(mDisplayNameEditText.getFilters()));
        inputFilterList.add(new InputFilter.LengthFilter(maxLength));
        mDisplayNameEditText.setFilters(inputFilterList.toArray(new InputFilter[0]));
        mDisplayNameEditText.setHint(R.string._ProfileSettings_EnterDisplayNamePlaceholder);
        mDisplayNameEditText.setText(displayName);

        mSaveButton.setText(R.string._ProfileSettings_SaveDisplayName);
        ViewUtils.setRoundedBackground(mSaveButton, R.color.PURE_GREEN_COLOR_389C42, 8);
        mSaveButton.setOnClickListener(view -> save());

        // Hide the keyboard when touching somewhere else in the empty space
        mWrapperLinearLayout.setOnClickListener(ViewUtils::hideKeyboard);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result with the picker's request code changes the avatar; a cancelled
        // pick keeps the previous value.
        if (requestCode == ImagePickerActivity.REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            List<String> paths = ImagePickerActivity.getOutputList(data);
            // A null or empty result leaves the avatar as it was, and of a longer list only the
            // first path is used.
            if (CollectionUtils.isEmpty(paths)) return;

            avatarPathOrUrl = paths.get(0);
            avatarIsLocalImage = true;
            Glide.with(this).load(avatarPathOrUrl).into(mAvatarImageView);
        }
    }

    public final void save() {
        int minLength = getResources().getInteger(R.integer.KCMinDisplayNameLength);
        int maxLength = getResources().getInteger(R.integer.KCMaxDisplayNameLength);
        String name = mDisplayNameEditText.getText().toString().trim();
        // Length is measured after trimming, so "  ab  " counts as 2 characters; if the minimum
        // were 3 it would be rejected here, before anything is written to the user.
        if (name.length() < minLength || name.length() > maxLength) {
            AppUtils.showToast(String.format(getResources().getString(R.string._ProfileSettings_SetDisplayNameError),
                    minLength, maxLength));
            return;
        }

        ViewUtils.hideKeyboard(mDisplayNameEditText);

        final AppUser user = AppUser.getCurrentUser();
        // The name is set on the local user before the save and is undone by revert if the save
        // fails.
        user.setDisplayName(name);

        // Disabling the button stops a second tap from starting another save; it is enabled again
        // only on failure, since success leaves the screen.
        ViewUtils.setEnabledWithAlpha(mSaveButton, false);
        final WaitView waitView = new WaitView(this, R.string._WaitView_Saving, false);
        waitView.show();

        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                waitView.dismiss();
                if (e == null) {
                    AnalyticsTracker.updateNameTrait();
                    // The avatar and gender are saved on their own, after the name; each is
                    // written only where the account has none yet.
                    AppUser.updateAvatar(avatarPathOrUrl, avatarIsLocalImage, true);
                    AppUser.updateGenderIfUndisclosed(gender, true);
                    // Navigation waits for the local account copy. continueWith runs whether or
                    // not that task failed, and Task.UI_THREAD_EXECUTOR runs the activity start on
                    // the main thread.
                    CachedUser.saveAccount(user, user.getObjectId()).continueWith(task -> {
                        // Sign-up invites that OnboardingHomeActivity retrieved are answered first
                        if (!PostListCache.getInstance().isEmpty()) {
                            AppUtils.startActivityWithFlags(OnboardingSetBasicsActivity.this, AcceptSignUpInvitesActivity.class, true);
                        } else {
                            navigateNext(true, false);
                        }
                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
                } else {
                    // Reverting drops the unsaved display name, so the local user again matches
                    // what the server has.
                    user.revert();
                    ViewUtils.setEnabledWithAlpha(mSaveButton, true);
                    AppUtils.showAlertDialog(OnboardingSetBasicsActivity.this, new ParseError(OnboardingSetBasicsActivity.this, e, true).getErrorStringRes());
                }
            }
        });
    }

    /**
     * Returns second whenever first is null or empty, even when second is itself null or empty.
     */
    private static String firstNonEmpty(String first, String second) {
        return !TextUtils.isEmpty(first) ? first : second;
    }
}
