/*
 * Collects the intro text, language filter and show-circle choice for a new circle, then
 * optionally collects initial members before saving the circle. The name and logo URL come from
 * the launching intent. The save button first forces a language choice: if none is set, it opens
 * the picker and sets pendingCreate so the picker's result continues the flow. When the user has
 * more than one contact, the flow goes through the member picker (request 16); otherwise it
 * creates the circle at once. After the save succeeds, it joins the circle, may add the circle to
 * the user's show-circle ids, broadcasts the new id and finishes.
 */
package me.velvilio.velvilio.ui.circles.create_circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.chat.invite.AppUser;
import app.chat.invite.Circle;
import app.data.realm.CachedUser;
import app.language.DeepLinkRoute;
import app.language.Language;
import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.realm.migration.ViewUtils;
import app.ui.base.BaseActivity;
import app.ui.settings.SettingViewHolder;

import bolts.Task;

import com.parse.GetCallback;

import app.circles.create.IntroMembersCallbackA;
import app.circles.create.IntroMembersCallbackB;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.segment.analytics.Properties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.circles.settings.SetCircleLanguageActivity;
import me.velvilio.velvilio.ui.general.views.WaitView;

public class EnterCircleIntroMembersActivity extends BaseActivity.NavToolbarActivity {

    /**
     * Taken from the launching intent's extras and may be null; createCircle writes each one only
     * when it is non-empty.
     */
    public String circleName;
    public String logoUrl;

    public EditText introEditText;
    public Button saveButton;

    /**
     * Read from resources; used both as the input length filter and in isIntroValid.
     */
    public int maxIntroLength;

    public SettingViewHolder.TextDisclosureViewHolder languageRow;
    public SettingViewHolder.SwitchViewHolder showCirclesRow;

    public DeepLinkRoute languageFilter;
    /**
     * Stays null until the language picker returns OK. The save button will not create a circle
     * while it is null, so createCircle can read its code without a null check.
     */
    public Language selectedLanguage;

    /**
     * Starts true, matching the initial flag of the show-circles row, and is copied from that
     * row's route whenever the switch listener fires.
     */
    public boolean addToShowCircles;

    /**
     * Set when save is pressed with no language chosen. It tells the picker's result handler to
     * continue creation, and any non-OK result clears it.
     */
    public boolean pendingCreate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_set_intro);

        initToolbar();
        setTitleRes(R.string._CreateCircle);

        circleName = getIntent().getStringExtra("name");
        logoUrl = getIntent().getStringExtra("logoURLString");

        maxIntroLength = getResources().getInteger(R.integer.KCMaxCircleIntroLength);
        addToShowCircles = true;

        TextView promptTextView = (TextView) findViewById(R.id.promptTextView);
        TextView charactersLeftTextView = (TextView) findViewById(R.id.charactersLeftTextView);
        introEditText = (EditText) findViewById(R.id.introEditText);
        saveButton = (Button) findViewById(R.id.saveButton);

        // Keeps any filters the layout already set and appends the length cap, rather than
        // replacing them.
        ArrayList<InputFilter> filters = new ArrayList<>(Arrays.asList(introEditText.getFilters()));
        filters.add(new InputFilter.LengthFilter(maxIntroLength));
        InputFilter[] newFilters = filters.toArray(new InputFilter[0]);
        introEditText.setFilters(newFilters);

        introEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes the save button's enabled state and alpha after every edit.
                ViewUtils.setEnabledWithAlpha(saveButton, isIntroValid());
            }
        });

        introEditText.setOnEditorActionListener((TextView textView, int actionId, KeyEvent keyEvent) -> {
            // Done only hides the keyboard and drops focus. It does not submit, so creation always
            // goes through the save button.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                ViewUtils.hideKeyboard(textView);

                textView.clearFocus();

                return true;
            }

            return false;
        });

        // Row model whose label is replaced with the chosen language's display name once the
        // picker returns.
        languageFilter = new DeepLinkRoute(getString(R.string._CircleSettings_LanguageFilterCode), "", 3);

        if (languageRow == null) {

            languageRow = new SettingViewHolder.TextDisclosureViewHolder(findViewById(R.id.rowForSetCircleLanguage));

            languageRow.setClickListener(index -> {
                openLanguagePicker();
            });
        }

        // The integer passed to bind is the row index the view holder passes back to the click and
        // switch listeners.
        languageRow.bind(languageFilter, 0);
        languageRow.itemView.setVisibility(View.VISIBLE);

        final DeepLinkRoute showCirclesRoute = new DeepLinkRoute(getString(R.string._CreateCircle_AddToShowCircleIds), true);

        if (showCirclesRow == null) {
            showCirclesRow = new SettingViewHolder.SwitchViewHolder(findViewById(R.id.rowForAddToShowCircleIds));
            showCirclesRow.setSwitchListener(index -> {
                // Reads the flag from the route bound to this row instead of from the switch view.
                addToShowCircles = showCirclesRoute.flagged;
            });
        }

        showCirclesRow.bind(showCirclesRoute, 1);
        showCirclesRow.itemView.setVisibility(View.VISIBLE);

        saveButton.setText(R.string._CreateCircle_CreateNewCircleButton);

        ViewUtils.setRoundedBackground(saveButton, R.color.PURE_GREEN_COLOR_389C42, 8.0F);

        ViewUtils.setEnabledWithAlpha(saveButton, isIntroValid());

        saveButton.setOnClickListener((View view) -> {

            // Creation is deferred until a language exists: onActivityResult for request 32
            // resumes it while pendingCreate is set.
            if (selectedLanguage == null) {
                pendingCreate = true;

                openLanguagePicker();

                return;
            }

            // Only users with more than one contact are offered the member picker; others get a
            // circle containing just themselves.
            if (CachedUser.getCurrentUser().getContactIds().size() > 1) {

                openAddMembers();

            } else {

                createCircle(null);
            }
        });

        promptTextView.setText(R.string._CircleSettings_CircleDescriptionPromptText);
        charactersLeftTextView.setVisibility(View.GONE);
    }

    public final boolean isIntroValid() {
        // Trims before measuring, so leading and trailing spaces do not count toward the limit.
        return introEditText.getText().toString().trim().length() <= maxIntroLength;
    }

    public final void openAddMembers() {
        // Request code 16 routes the picker's result to the member branch of onActivityResult.
        AppUtils.startActivityForResultOf(this, AddInitialCircleMembersActivity.class, 16);
    }

    public final void openLanguagePicker() {

        Intent intent = new Intent(this, SetCircleLanguageActivity.class);

        if (selectedLanguage != null) {
            // Passes the current choice so the picker can show it; on the first call nothing is
            // passed.
            intent.putExtra("selectedLanguageCode", selectedLanguage.code);
        }

        // Request code 32 routes the result to the language branch of onActivityResult.
        startActivityForResult(intent, 32);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any cancelled result, from either picker, drops a pending creation, so the user must
        // press save again.
        if (resultCode != Activity.RESULT_OK) {
            pendingCreate = false;

            return;
        }

        if (requestCode == 32) {
            final String langCode = data.getStringExtra("selectedLanguageCode");

            // Builds the Language from the returned code and shows its display name in the
            // language row.
            selectedLanguage = new Language(langCode);
            languageFilter.label = selectedLanguage.displayName;
            languageRow.bind(languageFilter, 0);

            // Resumes the save that was deferred for lack of a language, using the same
            // contact-count branch as the save button.
            if (pendingCreate) {

                if (CachedUser.getCurrentUser().getContactIds().size() > 1) {
                    AppUtils.startActivityForResultOf(this, AddInitialCircleMembersActivity.class, 16);
                } else {
                    createCircle(null);
                }

                pendingCreate = false;
            }

        } else if (requestCode == 16) {
            // Ids picked in AddInitialCircleMembersActivity; createCircle accepts a null or empty
            // list.
            ArrayList<String> selectedUserIds = data.getStringArrayListExtra("selectedUserIds");

            createCircle(selectedUserIds);
        }
    }

    public final void createCircle(List<String> userIds) {
        // The wait view stays up until the join task finishes or the save fails.
        final WaitView waitView = new WaitView(this, R.string._WaitView_Creating, false);
        waitView.show();

        final AppUser currentUser = AppUser.getCurrentUser();
        final String currentUserId = AppUser.getCurrentUserId();

        // The saved intro is trimmed, and the field is overwritten with the trimmed text so the
        // screen matches what is stored.
        final String origIntro = introEditText.getText().toString().trim();
        introEditText.setText(origIntro);

        // Create a circle

        final Circle circle = ParseObject.create(Circle.class);

        if (!TextUtils.isEmpty(circleName)) {
            circle.put("name", circleName);
        }

        if (!TextUtils.isEmpty(logoUrl)) {
            circle.put("logoURLString", logoUrl);
        }

        circle.put("intro", origIntro);

        circle.put("languageFilterCode", selectedLanguage.code);

        // The creator is always the first member. Picked ids become pointer objects without data,
        // so two picked users give three members and numberOfMembers 3.
        List<AppUser> memberList = new ArrayList<>();
        memberList.add(currentUser);

        if (!CollectionUtils.isEmpty(userIds)) {

            for (String userId: userIds) {
                AppUser memberUser = (AppUser) ParseObject.createWithoutData(AppUser.class, userId);
                memberList.add(memberUser);
            }
        }

        circle.put("members", memberList);
        circle.put("numberOfMembers", memberList.size());

        circle.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    // Runs only after the server save succeeds, so the event counts created
                    // circles, not attempts.
                    AnalyticsTracker.trackEvent("Create Circle", (Properties) null);

                    circle.setConnectivenessScore(1.0);

                    // The continuation runs on the UI thread because it dismisses the dialog,
                    // broadcasts and finishes the activity.
                    app.data.realm.Circle.joinCircle(circle, currentUserId)
                    .continueWith(task ->
                    {
                        waitView.dismiss();

                        // Parse revert drops any local changes to the circle that were not saved.
                        circle.revert();

                        if (addToShowCircles) {
                            // Copies the current list before appending, so the user object is
                            // changed only through put.
                            List<String> showCircleIds = new ArrayList<>(currentUser.getShowCircleIds());

                            showCircleIds.add(circle.getObjectId());

                            // The list is built from getShowCircleIds() with the new circle id appended.
                            currentUser.put("showCircleIds", showCircleIds);

                            // On success the cache is refreshed from the saved user. On failure
                            // the local change is reverted. In both cases the user is refetched
                            // afterwards.
                            currentUser.saveInBackground((SaveCallback) saveException -> {
                                if (saveException == null) {
                                    CachedUser.updateFromUser(currentUser, currentUserId);
                                } else {
                                    currentUser.revert();
                                }

                                currentUser.fetchInBackground(new IntroMembersCallbackA(currentUser, currentUserId));
                            });

                        } else {
                            // With no show-circle change, the user is only refetched so the cache
                            // can pick up server state.
                            currentUser.fetchInBackground(new IntroMembersCallbackB(currentUser, currentUserId));
                        }

                        // Notify that a new circle was created
                        ParseCloud.broadcastLocalString(R.string.KCNewCircleDidCreateOnCurrentDeviceNotification, "circleId", circle.getObjectId());
                        // Two broadcasts carry the new circle id: one limited to this device and
                        // one general. EnterCircleLogoNameActivity listens for the device one.
                        ParseCloud.broadcastLocalString(R.string.KCNewCircleDidCreateNotification, "circleId", circle.getObjectId());

                        // Finishes even if the user save or fetch above is still running; their
                        // callbacks do not touch this activity.
                        finish();

                        return null;

                    }, Task.UI_THREAD_EXECUTOR);

                } else {
                    waitView.dismiss();
                    // On a failed save the activity stays open with its inputs, so the user can
                    // retry from the save button.
                    AppUtils.showAlertDialog(EnterCircleIntroMembersActivity.this, new ParseError(EnterCircleIntroMembersActivity.this, e, true).getErrorStringRes());
                }
            }
        });
    }

    /** The user refetched after the save: the cache takes the server's copy. */
    public static void onCurrentUserSaved(AppUser currentUser, String currentUserId, ParseObject object, ParseException fetchException) {
        // A failed fetch leaves the cache as it was.
        if (fetchException == null) {
            CachedUser.updateFromUser(currentUser, currentUserId);
        }
    }

    /** The user refetched with nothing changed locally: the cache takes the server's copy. */
    public static void onCurrentUserFetched(AppUser currentUser, String currentUserId, ParseObject object, ParseException fetchException) {
        if (fetchException == null) {
            CachedUser.updateFromUser(currentUser, currentUserId);
        }
    }
}
