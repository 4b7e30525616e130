/*
 * Last step of circle creation: collects an intro and a language, then saves a new Circle and
 * closes. The Create button first makes sure a language is chosen, opening the picker with request
 * 33 and remembering the tap in pendingCreate. With more than one friend it then opens the member
 * picker with request 16; otherwise it creates the circle at once. onActivityResult feeds both
 * results back into that flow, and createCircle saves, initializes, optionally shows the circle
 * and posts notifications.
 */
package me.velvilio.velvilio.ui.circles.create_circles;

import android.app.Activity;
import android.content.Context;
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

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bolts.Continuation;
import bolts.Task;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseErrorFormatter;
import me.velvilio.velvilio.common.analytics.Analytics;
import me.velvilio.velvilio.common.util.ActivityNavigator;
import me.velvilio.velvilio.common.util.DialogUtils;
import me.velvilio.velvilio.common.util.NotificationUtils;
import me.velvilio.velvilio.common.util.ViewUtils;
import app.chat.invite.AppUser;
import me.velvilio.velvilio.data.model.Circle;
import me.velvilio.velvilio.data.setting.CircleSetting;
import app.language.Language;
import me.velvilio.velvilio.data.user.CurrentUser;
import me.velvilio.velvilio.ui.circles.settings.SetCircleLanguageActivity;
import app.ui.base.BaseActivity;
import me.velvilio.velvilio.ui.general.views.WaitView;
import me.velvilio.velvilio.ui.general.recycler_view.ItemSelectionListener;
import me.velvilio.velvilio.ui.settings.adapter.rows.LanguageRow;
import me.velvilio.velvilio.ui.settings.adapter.rows.ShowCircleIdsRow;

public class EnterCircleIntroMembersActivity extends ToolbarActivity {

    private EditText introEditText;
    private Button saveButton;

    /**
     * Name and logo URL come from the starting intent's extras; either stays null when absent.
     */
    private String circleName;
    private String logoUrl;
    /**
     * Set when Create was tapped before a language existed, so that returning from the language
     * picker continues the creation.
     */
    private boolean pendingCreate;

    /**
     * Null until the picker returns a code; createCircle reads its code, and every path into
     * createCircle sets it first.
     */
    private Language selectedLanguage;
    private LanguageRow languageRow;
    private CircleSetting languageFilter;
    private ShowCircleIdsRow showCircleIdsRow;

    /**
     * Starts true and follows the toggle row; read in createCircle's continuation to decide
     * whether the new circle joins the user's showCircleIds.
     */
    boolean showCircleIds;

    private int maxIntroLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_set_intro);

        setUpToolbar();

        setToolbarTitle(R.string._CreateCircle);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            circleName = bundle.getString("name");
            logoUrl = bundle.getString("logoURLString");
        }

        maxIntroLength = getResources().getInteger(R.integer.KCMaxCircleIntroLength);

        //init the showCircleIds
        showCircleIds = true;

        TextView promptTextView = (TextView) findViewById(R.id.promptTextView);
        TextView charactersLeftTextView = (TextView) findViewById(R.id.charactersLeftTextView);
        introEditText = (EditText) findViewById(R.id.introEditText);
        saveButton = (Button) findViewById(R.id.saveButton);

        // Keeps any filters the EditText already has and appends a length cap, so typing or
        // pasting stops at maxIntroLength characters.
        final List<InputFilter> filtersList = new ArrayList<>(Arrays.asList(introEditText.getFilters()));
        filtersList.add(new InputFilter.LengthFilter(maxIntroLength));
        InputFilter[] filters = filtersList.toArray(new InputFilter[filtersList.size()]);
        introEditText.setFilters(filters);

        introEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public final void afterTextChanged(Editable s) {
                ViewUtils.setEnabledState((View) saveButton, isIntroValid());
            }
        });

        introEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed, by hiding the keyboard and clearing focus;
                // other actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ViewUtils.hideKeyboard(v);

                    v.clearFocus();
                    return true;
                }
                return false;
            }
        });

        // Starts with an empty value; the row shows the language name once one is picked.
        languageFilter = new CircleSetting(getString(R.string._CircleSettings_LanguageFilterCode), "", 3);

        if (languageRow == null) {
            languageRow = new LanguageRow(findViewById(R.id.rowForSetCircleLanguage));

            languageRow.setOnItemSelectedListener(new ItemSelectionListener() {
                @Override
                public final void onItemSelected(int position) {
                    // Opening the picker from the row leaves pendingCreate unset, so choosing a
                    // language here does not start creation.
                    openLanguagePicker();
                }
            });
        }
        languageRow.bind(languageFilter, 0);
        languageRow.a.setVisibility(View.VISIBLE);

        final CircleSetting showCircleIdsSetting = new CircleSetting(getString(R.string._CreateCircles_AddToShowCircleIds), true);

        if (showCircleIdsRow == null) {
            showCircleIdsRow = new ShowCircleIdsRow(findViewById(R.id.rowForAddToShowCircleIds));

            showCircleIdsRow.setOnToggledListener(new ItemSelectionListener() {
                @Override
                public final void onItemSelected(int position) {
                    // Copies the setting's checked flag into the field each time the row reports a
                    // toggle.
                    showCircleIds = showCircleIdsSetting.checked;
                }
            });
        }
        showCircleIdsRow.bind(showCircleIdsSetting, 1);
        showCircleIdsRow.a.setVisibility(View.VISIBLE);

        saveButton.setText(R.string._CreateCircle_CreateNewCircleButton);

        ViewUtils.setRoundedBackgroundColor(saveButton, R.color.PURE_GREEN_COLOR_389C42, 8f);
        // Sets the initial enabled state before anything is typed; an empty intro counts as valid.
        ViewUtils.setEnabledState((View) saveButton, isIntroValid());
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // No language yet opens the picker and defers creation; with a language and two or
                // more friends the member picker opens; with zero or one friend the circle is
                // created with no extra members.
                if (selectedLanguage == null) {
                    pendingCreate = true;
                    openLanguagePicker();
                } else {
                    if (CurrentUser.getInstance().getFriendIds().size() > 1) {
                        openAddMembers();
                    } else {
                        createCircle(null);
                    }
                }
            }
        });

        promptTextView.setText(R.string._CircleSettings_CircleDescriptionPromptText);
        charactersLeftTextView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled result, from either picker, clears the deferred creation and changes
        // nothing else; cancelling the member picker leaves the screen open without a circle.
        if (resultCode != Activity.RESULT_OK) {
            pendingCreate = false;

            return;
        }

        if (requestCode == 33) {
            String selectedLanguageCode = data.getStringExtra("selectedLanguageCode");

            // Builds the language from the returned code and the name Language.nameForCode gives
            // for it, then refreshes the row to show that name.
            selectedLanguage = new Language(selectedLanguageCode, Language.nameForCode(selectedLanguageCode));
            languageFilter.value = selectedLanguage.name;
            languageRow.bind(languageFilter, 0);

            // Resumes a Create tap that was waiting for the language, using the same friend-count
            // rule as the button.
            if (pendingCreate) {
                if (CurrentUser.getInstance().getFriendIds().size() > 1) {
                    openAddMembers();
                } else {
                    createCircle(null);
                }
                // Cleared after use so a later language change from the row does not create
                // another circle.
                pendingCreate = false;
            }
        } else if (requestCode == 16) {
            // Request 16 comes from openAddMembers; the returned ids go straight into
            // createCircle.
            List<String> selectedUserIds = data.getStringArrayListExtra("selectedUserIds");

            createCircle(selectedUserIds);
        }
    }

    private boolean isIntroValid() {
        // Trimmed, so leading and trailing spaces don't count toward the limit, and only an upper
        // bound is checked.
        String intro = introEditText.getText().toString().trim();

        return intro.length() <= maxIntroLength;
    }

    final void openLanguagePicker() {
        Intent intent = new Intent(EnterCircleIntroMembersActivity.this, SetCircleLanguageActivity.class);
        // Sends the current code only when one is chosen; on first use the extra is left out.
        if (selectedLanguage != null) {
            intent.putExtra("selectedLanguageCode", selectedLanguage.code);
        }
        startActivityForResult(intent, 33);
    }

    private void openAddMembers() {
        ActivityNavigator.startForResult(this, AddInitialCircleMembersActivity.class, 16);
    }

    private void createCircle(List<String> selectedUserIds) {
        // The wait view stays up until the save fails or the initialization continuation runs;
        // both branches dismiss it.
        final WaitView waitView = new WaitView(this, R.string._WaitView_Creating);
        waitView.show();

        final AppUser accountApi = AppUser.getCurrentUser();
        final String intro = introEditText.getText().toString().trim();

        // Writes the trimmed text back so the field shows what is saved.
        introEditText.setText(intro);

        final Circle circle = Circle.create(Circle.class);
        // Name and logo are stored only when non-empty; intro and language code are always stored.
        if (!TextUtils.isEmpty(circleName)) {
            circle.put("name", circleName);
        }
        if (!TextUtils.isEmpty(logoUrl)) {
            circle.put("logoURLString", logoUrl);
        }
        circle.put("intro", intro);
        circle.put("languageFilterCode", selectedLanguage.code);

        final List<AppUser> members = new ArrayList<>();

        members.add(accountApi);

        if (!org.apache.commons.collections4.b_2.a(selectedUserIds)) {
            // Each selected id becomes a user reference without fetched data, listed after the
            // creator.
            for (String userId : selectedUserIds) {
                members.add(AppUser.createWithoutData(AppUser.class, userId));
            }
        }

        circle.put("members", members);

        circle.saveInBackground(new SaveCallback() {
            @Override
            public final void done(ParseException exception) {
                // On success the creation is logged and Circle.initializeNewCircle runs for this
                // circle and its creator before the continuation below; on failure an error dialog
                // shows and the screen stays open for another try.
                if (exception == null) {
                    Analytics.logCircleCreated();
                    Circle.initializeNewCircle(circle, accountApi.getObjectId()).a(new Continuation() {
                        @Override
                        public final Object then(Task task) throws Exception {
                            waitView.dismiss();

                            // Tests the field; the list declared inside shadows it only within
                            // this block.
                            if (showCircleIds) {
                                // Copied into a new list so the addition does not change the list
                                // getShowCircleIds returned until it is put back on the user.
                                List<String> showCircleIds = new ArrayList<>(accountApi.getShowCircleIds());
                                showCircleIds.add(circle.getObjectId());
                                accountApi.put("showCircleIds", showCircleIds);
                                accountApi.saveInBackground(new SaveCallback() {
                                    @Override
                                    public final void done(ParseException exception) {
                                        // A successful save refreshes the cached user; a failed
                                        // one reverts the local change.
                                        if (exception == null) {
                                            CurrentUser.updateCachedUser(accountApi, accountApi.getObjectId());
                                        } else {
                                            accountApi.revert();
                                        }

                                        // Fetched afterwards in both cases so the cache matches
                                        // the server copy whenever the fetch succeeds.
                                        accountApi.fetchInBackground(new GetCallback() {
                                            @Override
                                            public final void done(Object object, Throwable throwable) {
                                                if ((ParseException) throwable == null) {
                                                    CurrentUser.updateCachedUser(accountApi, accountApi.getObjectId());
                                                }
                                            }
                                        });
                                    }
                                });
                            } else {
                                accountApi.fetchInBackground(new GetCallback() {
                                    @Override
                                    public final void done(Object object, Throwable throwable) {
                                        if ((ParseException) throwable == null) {
                                            CurrentUser.updateCachedUser(accountApi, accountApi.getObjectId());
                                        }
                                    }
                                });
                            }

                            // Both notifications carry the new circle's id under circleId; they
                            // are posted without waiting for the user save or fetch above.
                            NotificationUtils.post(R.string.KCNewCircleDidCreateOnCurrentDeviceNotification,
                                    "circleId", circle.getObjectId());

                            NotificationUtils.post(R.string.KCNewCircleDidCreateNotification,
                                    "circleId", circle.getObjectId());

                            // Finishes right away; the save and fetch callbacks above may still
                            // run after the activity closes.
                            finish();
                            return null;
                        }
                    }, Task.c_3, null);
                } else {
                    waitView.dismiss();

                    ParseErrorFormatter formatter = new ParseErrorFormatter(EnterCircleIntroMembersActivity.this, exception);
                    DialogUtils.showError((Context) EnterCircleIntroMembersActivity.this, formatter.getMessage());
                }
            }
        });
    }
}
