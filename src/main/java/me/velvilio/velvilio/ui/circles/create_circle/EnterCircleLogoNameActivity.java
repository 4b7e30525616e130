/*
 * First step of circle creation: the user enters a circle name and can upload a logo, then moves
 * on to the intro screen. The number of circles the user already owns is counted once when the
 * screen opens and checked against the user's allowance both before picking a logo and before
 * moving on. A picked image is uploaded right away, and its URL is kept for the next screen. A
 * local broadcast receiver, registered in onCreate and unregistered in onDestroy, listens for
 * circles created on this device.
 */
package me.velvilio.velvilio.ui.circles.create_circle;

import com.bumptech.glide.Glide;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import bolts.Task;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.request.RequestOptions;

import jp.wasabeef.glide.transformations.MaskTransformation;

import org.apache.commons.collections4.CollectionUtils;

import app.realm.migration.ViewUtils;
import app.helpers.AppUtils;
import app.upload.ImageUploader;
import app.data.realm.CachedUser;
import app.chat.invite.AppUser;
import app.circles.create.CircleLogoImageTarget;
import app.circles.create.CircleCreatedReceiver;
import app.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.image_picker.ImagePickerActivity;
import me.velvilio.velvilio.ui.general.views.EmojiEditText;
import me.velvilio.velvilio.ui.general.views.WaitView;

public class EnterCircleLogoNameActivity extends BaseActivity.ToolbarActivity {

    public LinearLayout mWrapperLinearLayout;
    public TextView mAddLogoTextView;
    public ImageView mLogoImageView;
    public ProgressBar mAddLogoProgressBar;
    public EmojiEditText mNameEditText;
    public Button mProceedButton;

    /**
     * Set only after a successful upload; stays null if no logo was uploaded, and then the next
     * screen gets no logo extra.
     */
    public String logoUrl;

    public int minNameLength;
    public int maxNameLength;

    /**
     * Counted once in onCreate. It is not recounted when a circle is created while this screen
     * stays open.
     */
    public int circleCreationCount;

    public BroadcastReceiver uploadReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_circle_logo_name);

        ButterKnife.bind(this);

        initToolbar();
        setTitleRes(R.string._CreateCircle);

        // Tapping the background dismisses the keyboard and removes focus from the name field.
        mWrapperLinearLayout.setOnClickListener((View view) -> {
            mNameEditText.clearFocus();
            ViewUtils.hideKeyboard(view);
        });

        AppUtils.loadPostThumb(mLogoImageView, null, 80.0F);
        mLogoImageView.setOnClickListener((v) -> {

            ViewUtils.hideKeyboard(mNameEditText);
            mNameEditText.clearFocus();

            // The allowance is checked before the picker opens, so a user at the limit does not
            // upload a logo for nothing.
            if (circleCreationCount >= AppUser.getCurrentUser().getCircleCreationAllowance()) {
                AppUtils.showAlertDialog(EnterCircleLogoNameActivity.this, R.string._CreateCircle_CircleCreationAllowanceReached);
                return;
            }

            ImagePickerActivity.startImagePicker(EnterCircleLogoNameActivity.this, false, false);
        });

        minNameLength = getResources().getInteger(R.integer.KCMinCircleNameLength);
        maxNameLength = getResources().getInteger(R.integer.KCMaxCircleNameLength);

        // Appends the max-length cap to the layout's existing filters, so input can never exceed
        // maxNameLength.
        ArrayList<InputFilter> filters = new ArrayList<>(Arrays.asList(mNameEditText.getFilters()));
        filters.add(new InputFilter.LengthFilter(maxNameLength));
        InputFilter[] newFilters = filters.toArray(new InputFilter[0]);

        mNameEditText.setFilters(newFilters);

        mNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables the proceed button on raw length, spaces included. submitName checks
                // again on the trimmed name.
                ViewUtils.setEnabledWithAlpha(mProceedButton, isNameLengthValid());
            }
        });
        mNameEditText.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                // Done submits when the raw length is valid; otherwise it only closes the
                // keyboard.
                if (isNameLengthValid()) {
                    submitName();
                } else {
                    ViewUtils.hideKeyboard(textView);
                    textView.clearFocus();
                }

                return true;
            }

            return false;
        });

        ViewUtils.setRoundedBackground(mProceedButton, R.color.PURE_GREEN_COLOR_389C42, 8.0F);

        ViewUtils.setEnabledWithAlpha(mProceedButton, isNameLengthValid());

        mProceedButton.setOnClickListener((View view) -> {
            submitName();
        });

        // Owned circles are counted from the local store by the current user's id.
        circleCreationCount = app.data.realm.Circle.countOwnedCircles(AppUser.getCurrentUserId());

        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.KCNewCircleDidCreateOnCurrentDeviceNotification));

        // The receiver is created once per instance and bound to this activity.
        if (uploadReceiver == null) {
            uploadReceiver = new CircleCreatedReceiver(this);
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver);
    }

    public final boolean isNameLengthValid() {
        // Counts untrimmed characters: with a minimum of 3, "ab " passes here but fails in
        // submitName once trimmed.
        return mNameEditText.getText().length() >= minNameLength && mNameEditText.getText().length() <= maxNameLength;
    }

    public final void submitName() {

        // The allowance is checked again here, since the Done key and the proceed button both
        // reach this method without going through the logo click.
        if (circleCreationCount >= AppUser.getCurrentUser().getCircleCreationAllowance()) {
            mNameEditText.clearFocus();
            ViewUtils.hideKeyboard(mNameEditText);

            AppUtils.showAlertDialog(EnterCircleLogoNameActivity.this, R.string._CreateCircle_CircleCreationAllowanceReached);
            return;
        }

        final String name = mNameEditText.getText().toString().trim();

        // Trimmed length is checked against both bounds; the toast formats the minimum and maximum
        // into the message.
        if (name.length() < minNameLength || name.length() > maxNameLength) {
            AppUtils.showToast(String.format(getResources().getString(R.string._CircleSettings_CircleNameLengthError),
                    minNameLength, maxNameLength));
            return;
        }

        mNameEditText.clearFocus();
        ViewUtils.hideKeyboard(mNameEditText);

        // Writes the trimmed name back so the field matches what is passed on.
        mNameEditText.setText(name);

        final Intent intent = new Intent(EnterCircleLogoNameActivity.this, EnterCircleIntroMembersActivity.class);

        intent.putExtra("name", name);

        if (!TextUtils.isEmpty(logoUrl)) {
            intent.putExtra("logoURLString", logoUrl);
        }

        // Plain startActivity: this screen stays on the back stack and gets no result back.
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 10 with OK is the only case handled; a cancelled pick does nothing.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {

            java.util.List<String> imageList = ImagePickerActivity.getOutputList(data);

            if (!CollectionUtils.isEmpty(imageList)) {

                // Only the first returned path is uploaded.
                String imagePath = imageList.get(0);

                final WaitView waitView = new WaitView(this, R.string._WaitView_Uploading, false);
                waitView.show();

                ImageUploader.getInstance().uploadImage(imagePath, 100, 3, "")
                        .continueWith(task ->
                        {
                            // The wait view is dismissed before either outcome, so a failure
                            // leaves only the toast.
                            waitView.dismiss();

                            if (task.isFaulted()) {
                                AppUtils.showLongToastResId(R.string._CircleSettings_CircleLogoUploadError);
                            } else {
                                // The URL is stored before the cancellation check, so it is kept
                                // even when the view updates below are skipped.
                                logoUrl = task.getResult();

                                // Skips all view work once cancellation has been requested on the
                                // activity's disposables.
                                if (!getDisposables().isCancellationRequested()) {
                                    mAddLogoTextView.setVisibility(View.INVISIBLE);

                                    ViewUtils.tintProgressBar(mAddLogoProgressBar, R.color.SILVER_COLOR_EFEFF4);

                                    mAddLogoProgressBar.setVisibility(View.VISIBLE);

                                    // The logo is masked to the 80dp circle icon shape, with a
                                    // round placeholder shown while it loads.
                                    final RequestOptions imageOptions = RequestOptions.bitmapTransform(new MaskTransformation(AppUtils.getCircleIconRes(80.0F)))
                                            .placeholder(R.drawable.circle_shape_80);

                                    Glide.with(EnterCircleLogoNameActivity.this)
                                            .load(
                                                    AppUtils.buildResizedImageUrl(logoUrl, AppUtils.dpToPx(80.0f), AppUtils.dpToPx(80.0f))
                                            )
                                            .apply(imageOptions)
                                            .into(new CircleLogoImageTarget(
                                                            EnterCircleLogoNameActivity.this, mLogoImageView
                                            )
                                            );
                                }
                            }

                            return null;

                        }, Task.UI_THREAD_EXECUTOR);
            }
        }
    }
}
