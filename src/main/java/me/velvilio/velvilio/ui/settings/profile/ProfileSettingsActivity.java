/*
 * Builds the profile settings list, refills its rows from the cached current user on every resume,
 * and sends row taps to the editor screens or the image picker. Picking an avatar or wall header
 * image uploads the file and puts the returned URL on the current AppUser. The user is then saved
 * to the server and to the local cache, and only after both writes the matching row is refreshed.
 * The pickerTarget field carries which image was chosen from the tap through to the picker result.
 * The footer button logs the user out and opens the welcome screen.
 */
package me.velvilio.velvilio.ui.settings.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.segment.analytics.Properties;

import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.upload.ImageUploader;
import app.data.realm.CachedUser;
import app.chat.invite.AppUser;
import app.language.DeepLinkRoute;
import app.ui.base.BaseActivity.NavToolbarActivity;
import app.news.list.NewsItemDecoration;
import app.news.list.PositionCallback;
import app.ui.profile.settings.LogoutFooterAdapter;

import org.apache.commons.collections4.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.general.hashtags.predefined_hashtags.PredefinedUserPostHashtagsActivity;
import me.velvilio.velvilio.ui.general.image_picker.ImagePickerActivity;
import me.velvilio.velvilio.ui.general.views.WaitView;
import me.velvilio.velvilio.ui.users.profile.UserProfileActivity;
import me.velvilio.velvilio.ui.welcome.WelcomeActivity;

public class ProfileSettingsActivity extends NavToolbarActivity implements PositionCallback {

    // 1: avatar, 2: wall header image
    private int pickerTarget;
    /**
     * This list is reused. onResume clears and refills it, and the upload callbacks patch entries
     * 1 and 2 in place, so the row order built in onResume is what onPositionSelected and those
     * callbacks index by.
     */
    private List<DeepLinkRoute> rows;
    private LogoutFooterAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        initToolbar();
        setTitleRes(R.string._ProfileSettings_PageTitle);

        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.settingsRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        adapter = new LogoutFooterAdapter(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1, false, true));

        // Left empty here because onResume always follows onCreate and fills it.
        this.rows = new ArrayList<>();
    }

    //region Logout

    public void onFooterButtonClick(View view) {
        // A wait view blocks the screen during logout. The continuation runs on UI_THREAD_EXECUTOR
        // so it can dismiss the view and then start an activity or show a dialog.
        final WaitView waitView = new WaitView(this, R.string._WaitView_LoggingOut, false);
        waitView.show();
        AppUser.logOutAndClearInstallation().continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                waitView.dismiss();
                if (!task.isFaulted()) {
                    AnalyticsTracker.trackEvent("Log Out Success", (Properties) null);
                    AppUtils.startActivityWithFlags(ProfileSettingsActivity.this, WelcomeActivity.class, true);
                } else {
                    // A failed logout keeps the user on this screen and shows the ParseError
                    // message for the task's error.
                    AppUtils.showAlertDialog(ProfileSettingsActivity.this, new ParseError(ProfileSettingsActivity.this, task.getError(), false).getErrorStringRes());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    //endregion

    //region Resume

    @Override
    public void onResume() {
        super.onResume();

        // Rows are rebuilt from the cached user each time, so changes saved by the editor screens
        // show up when they finish and return here.
        CachedUser cachedCurrentUser = CachedUser.getCurrentUser();

        rows.clear();

        // Rows built without arguments sit at positions 0 and 3 and have no case in
        // onPositionSelected. The others land at 1 avatar, 2 wall header, 4 view profile, 5 name,
        // 6 gender, 7 intro, 8 circles and 9 hashtags.
        rows.add(new DeepLinkRoute());
        rows.add(new DeepLinkRoute(getString(R.string._ProfileSettings_Avatar), cachedCurrentUser.getAvatarUrl(), 5));
        rows.add(new DeepLinkRoute(getString(R.string._ProfileSettings_WallHeaderBackground), cachedCurrentUser.getWallHeaderImageUrl(), 5));

        rows.add(new DeepLinkRoute());
        rows.add(new DeepLinkRoute(getString(R.string._ProfileSettings_ViewMyProfile)));

        rows.add(new DeepLinkRoute(getString(R.string._ProfileSettings_DisplayName), AppUtils.getDisplayNameOrDefault(cachedCurrentUser, "", R.string._ProfileSettings_SetDisplayName), 3));

        // getIdentifier returns 0 when no string resource has that name, so 0 means "show the
        // set-gender prompt". For example, gender "Female" looks up _UserProfile_Female, while an
        // empty gender or one with no matching resource falls back to the prompt.
        int genderStringId = 0;
        if (!TextUtils.isEmpty(cachedCurrentUser.getGender())) {
            genderStringId = getResources().getIdentifier("_UserProfile_" + cachedCurrentUser.getGender(), "string", VelvilioApp.instance.getPackageName());
        }

        rows.add(new DeepLinkRoute(getString(R.string._ProfileSettings_Gender), genderStringId != 0 ? (String)getResources().getText(genderStringId) : getString(R.string._ProfileSettings_SetGender), 3));
        // The intro row only shows whether an intro exists (set versus update prompt), not the
        // intro text.
        rows.add(new DeepLinkRoute(getString(R.string._ProfileSettings_Intro), getString(TextUtils.isEmpty(cachedCurrentUser.getIntro()) ? R.string._ProfileSettings_SetIntro : R.string._ProfileSettings_UpdateIntro), 3));
        // The circles and hashtags rows show counts, turned into strings by appending "" to the
        // list size.
        rows.add(new DeepLinkRoute(getString(R.string._ProfileSettings_ShowCircles), cachedCurrentUser.getShowCircleIds().size() + "", 3));
        rows.add(new DeepLinkRoute(getString(R.string._ProfileSettings_PostHashtags), cachedCurrentUser.getPostHashtags().size() + "", 3));

        adapter.setItems(rows);
    }

    //endregion

    //region PositionCallback

    @Override
    public void onPositionSelected(int i) {
        // The cases follow the row order built in onResume. Positions 1 and 2 record pickerTarget
        // before opening the picker, because onActivityResult and the upload callback read it to
        // pick the field to update.
        switch (i) {
            case 1: {
                pickerTarget = 1;
                ImagePickerActivity.startImagePicker(this, false, false);
                break;
            }
            case 2: {
                pickerTarget = 2;
                ImagePickerActivity.startImagePicker(this, false, false);
                break;
            }
            case 4:
            {
                UserProfileActivity.start(this, AppUser.getCurrentUserId(), 0, null);
                AnalyticsTracker.trackEnterUserProfile(CachedUser.getCurrentUser(), 109, null);
                break;
            }
            case 5:
            {
                AppUtils.startActivity(this, SetUserDisplayNameActivity.class);
                break;
            }
            case 6:
            {
                AppUtils.startActivity(this, SetUserGenderActivity.class);
                break;
            }
            case 7:
            {
                AppUtils.startActivity(this, SetUserIntroActivity.class);
                break;
            }
            case 8:
            {
                AppUtils.startActivity(this, SelectShowCirclesActivity.class);
                break;
            }
            case 9:
            {
                AppUtils.startActivity(this, PredefinedUserPostHashtagsActivity.class);
                break;
            }
        }
    }

    //endregion

    //region Avatar/Wall Header

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK with request code 10 is handled. A cancelled pick or an empty output
        // list returns before any wait view is shown.
        if (requestCode == 10 &&
                resultCode == Activity.RESULT_OK) {

            List<String> paths = ImagePickerActivity.getOutputList(data);
            if (CollectionUtils.isEmpty(paths)) return;

            // Only the first picked path is uploaded.
            String path = paths.get(0);

            final WaitView waitView = new WaitView(this, R.string._WaitView_Uploading, false);
            waitView.show();

            final AppUser user = AppUser.getCurrentUser();

            // This continuation has no executor, so it runs on whichever thread completes the
            // upload. The failure branch therefore moves to the UI thread before touching views,
            // and the success branch reaches the UI through the save callback and a UI-thread
            // continuation.
            ImageUploader.getInstance().uploadImage(path, 100, pickerTarget, user.getObjectId()).continueWith(new Continuation<String, Void>() {
                @Override
                public Void then(Task<String> task) throws Exception {
                    if (!task.isFaulted()) {
                        String imageURLStr = task.getResult();
                        if (pickerTarget == 1) {
                            // The URL is set on the user before saving. If the save fails, revert
                            // drops this unsaved change so the in-memory user no longer carries
                            // it.
                            user.put("avatarURLString", imageURLStr);
                            AnalyticsTracker.updateAvatarTrait();
                            user.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    waitView.dismiss();
                                    if (e == null) {
                                        // The cache is written first and the row then reads the
                                        // URL back from user, so the list shows the value that was
                                        // saved.
                                        CachedUser.saveAccount(user, user.getObjectId()).continueWith(new Continuation<Void, Void>() {
                                            @Override
                                            public Void then(Task<Void> task) throws Exception {
                                                // Only row 1 is patched and notified, instead of
                                                // rebuilding every row.
                                                rows.get(1).extra = user.getAvatarUrl();
                                                adapter.notifyItemChanged(1);
                                                return null;
                                            }
                                        }, Task.UI_THREAD_EXECUTOR, null);
                                    } else {
                                        user.revert();
                                        AppUtils.showAlertDialog(ProfileSettingsActivity.this, new ParseError(ProfileSettingsActivity.this, e, true).getErrorStringRes());
                                    }
                                }
                            });
                        } else if (pickerTarget == 2) {
                            user.put("wallHeaderImageURLString", imageURLStr);
                            AnalyticsTracker.updateWallHeaderTrait();
                            user.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    waitView.dismiss();
                                    if (e == null) {
                                        CachedUser.saveAccount(user, user.getObjectId()).continueWith(new Continuation<Void, Void>() {
                                            @Override
                                            public Void then(Task<Void> task) throws Exception {
                                                // Same as the avatar path, but for row 2 and the
                                                // wall header URL.
                                                rows.get(2).extra = user.getWallHeaderImageUrl();
                                                adapter.notifyItemChanged(2);
                                                return null;
                                            }
                                        }, Task.UI_THREAD_EXECUTOR, null);
                                    } else {
                                        user.revert();
                                        AppUtils.showAlertDialog(ProfileSettingsActivity.this, new ParseError(ProfileSettingsActivity.this, e, true).getErrorStringRes());
                                    }
                                }
                            });
                        }
                    } else {
                        // Task.call on UI_THREAD_EXECUTOR moves the dismiss and the dialog onto
                        // the main thread. Upload failures show a generic error rather than a
                        // ParseError message.
                        Task.call(new Callable<Void>() {
                                      @Override
                                      public Void call() throws Exception {
                                          waitView.dismiss();
                                          AppUtils.showAlertDialog(ProfileSettingsActivity.this, R.string._Error_Generic);
                                          return null;
                                      }
                                  }
                                , Task.UI_THREAD_EXECUTOR);
                    }
                    return null;
                }
            });
        }
    }

    //endregion
}
