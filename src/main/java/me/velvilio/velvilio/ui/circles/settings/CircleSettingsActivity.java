/*
 * Lets a circle admin view and change a circle's settings in a list rebuilt from the local circle
 * on every resume. rebuildDeepLinkRoutes lays rows out at fixed indices that onPositionSelected
 * matches by position, so both must change together. Edits either open another screen, whose
 * result returns through onActivityResult, or call Circle.modifyCircle from here, pairing property
 * changes with a ServerModelUpdateJob so their rows stay disabled while the registry holds a
 * pending job. A local receiver rebuilds the rows when an update job begins or finishes, and the
 * QR view, permission request and permission result share the qrCodeView field.
 */
package me.velvilio.velvilio.ui.circles.settings;

import org.apache.commons.collections4.CollectionUtils;
import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Task;

import app.chat.invite.AppUser;
import app.chat.invite.Circle;
import app.language.Language;
import app.language.DeepLinkRoute;
import app.circles.settings.AbstractCircleActivity;
import app.circles.settings.CircleEmptyHeaderFooterAdapter;
import app.circles.settings.CircleSettingsFirstCallback;
import app.circles.settings.CircleSettingsSecondCallback;
import app.circles.settings.CircleSettingsThirdCallback;
import app.news.list.NewsItemDecoration;
import app.news.list.NewsActionListener;
import app.news.list.PositionCallback;
import app.ui.base.popups.ActionSheet;
import app.helpers.AppUtils;
import j.b.a.h.cache.ServerModelUpdateJob;
import j.b.a.h.cache.UpdateJobRegistry;
import app.upload.ImageUploader;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.circles.join_circle_requests.JoinCircleRequestsActivity;
import me.velvilio.velvilio.ui.general.hashtags.predefined_hashtags.PredefinedCirclePostHashtagsActivity;
import me.velvilio.velvilio.ui.general.image_picker.ImagePickerActivity;
import me.velvilio.velvilio.ui.general.views.QRCodeView;
import me.velvilio.velvilio.ui.general.views.WaitView;

public class CircleSettingsActivity extends AbstractCircleActivity implements PositionCallback, NewsActionListener {

    /**
     * Distinct request codes keep results apart: three are matched in onActivityResult and the
     * storage one in onRequestPermissionsResult, where other codes fall through to super.
     */
    private static final int REQUEST_CODE_IMAGE_PICKER = 10;
    private static final int REQUEST_CODE_ADD_CIRCLE_MEMBERS = 16;
    private static final int REQUEST_CODE_STORAGE_PERMISSION = 21;
    private static final int REQUEST_CODE_SELECT_CIRCLE_LANGUAGE = 32;

    /**
     * Created in onCreate; stays null when onCreate finishes early, which the receiver checks
     * before rebuilding.
     */
    public CircleEmptyHeaderFooterAdapter adapter;

    /**
     * Row list whose index is the adapter position; each rebuild clears and refills it in place,
     * and the logo upload reads index 1 from it.
     */
    public List<DeepLinkRoute> settingsItems;

    /**
     * Null when the circle has no filter code or the code is "a"; otherwise built from that code
     * and used for the language row and the language screen's preselection.
     */
    public Language languageFilter;

    /**
     * Kept outside the list so the tap handler at position 15 can read its current flagged state.
     */
    public DeepLinkRoute multiCirclePostItem;

    /**
     * Set when the QR row is tapped and cleared after a storage permission result, so a permission
     * request only goes out while a QR view exists.
     */
    public QRCodeView qrCodeView;

    /**
     * Created on first registration and reused after, so the same object is registered and later
     * unregistered.
     */
    public BroadcastReceiver circleReceiver;

    @Override
    public void registerReceiver() {
        super.registerReceiver();

        // Both job notifications lead to a rebuild, which reevaluates the registry checks that
        // enable or disable the join level, poster type and multi-circle post rows.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(this.getString(R.string.KCServerModelUpdateJobWillBeginNotification));
        intentFilter.addAction(this.getString(R.string.KCServerModelUpdateJobDidFinishNotification));

        if (circleReceiver == null) {
            circleReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action != null && (action.equals(getString(R.string.KCServerModelUpdateJobWillBeginNotification))
                            || action.equals(getString(R.string.KCServerModelUpdateJobDidFinishNotification)))
                    ) {
                        // rebuildDeepLinkRoutes dereferences settingsItems and adapter, both set
                        // only by a completed onCreate.
                        if (adapter != null) {
                            rebuildDeepLinkRoutes();
                        }
                    }
                }
            };
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(circleReceiver, intentFilter);
    }

    @Override
    public void unregisterReceiver() {
        super.unregisterReceiver();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(circleReceiver);
    }

    /**
     * Recomputes every row from the local circle and hands the whole list to the adapter;
     * argument-less entries fill indices 0, 2, 7 and 13, which no branch of onPositionSelected
     * handles. Inserting or reordering rows shifts the positions that onPositionSelected and the
     * logo upload (index 1) rely on.
     */
    public final void rebuildDeepLinkRoutes() {
        // A null code and the code "a" both leave languageFilter null, so the row shows the
        // not-set text.
        if (localCircle().getLanguageFilterCode() != null && !localCircle().getLanguageFilterCode().equals("a")) {
            this.languageFilter = new Language(localCircle().getLanguageFilterCode());
        } else {
            this.languageFilter = null;
        }

        settingsItems.clear();

        settingsItems.add(new DeepLinkRoute());

        // Index 1, the logo row; a successful upload later overwrites this row's extra with the
        // circle's new logo URL.
        DeepLinkRoute logoItem = new DeepLinkRoute(getString(R.string._CircleSettings_CircleLogo), localCircle().getLogoUrl(), 5);
        logoItem.showImage = true;
        settingsItems.add(logoItem);

        settingsItems.add(new DeepLinkRoute());

        // Index 3; an empty or null name shows the prompt text instead.
        settingsItems.add(new DeepLinkRoute(
                getString(R.string._CircleSettings_CircleName),
                !TextUtils.isEmpty(circle.getName()) ? circle.getName() : getString(R.string._CircleSettings_SetCircleName),
                3));

        settingsItems.add(new DeepLinkRoute(
                getString(R.string._CircleSettings_CircleDescription),
                !TextUtils.isEmpty(localCircle().getIntro()) ? localCircle().getIntro() : getString(R.string._CircleSettings_SetCircleDescription),
                3));

        // Index 5 shows only the number of predefined hashtags as text, such as "4" for four.
        settingsItems.add(new DeepLinkRoute(
                getString(R.string._CircleSettings_PostHashtags),
                String.valueOf(localCircle().getPostHashtags().size()),
                3));

        settingsItems.add(new DeepLinkRoute(
                getString(R.string._CircleSettings_LanguageFilterCode),
                languageFilter != null ? languageFilter.displayName : getString(R.string._CircleSettings_LanguageFilterCodeNotSet),
                3));

        settingsItems.add(new DeepLinkRoute());

        // Index 8 is enabled only while the circle is below its member limit and someone is left
        // to invite; a circle with 10 of 10 members gets a disabled row.
        final DeepLinkRoute addMembersItem = new DeepLinkRoute(getString(R.string._CircleSettings_AddMembers));
        addMembersItem.enabled = circle.getMemberCount() < localCircle().getMaxMemberCount() && !CollectionUtils.isEmpty(AppUtils.getInvitableUserIds(circle));
        settingsItems.add(addMembersItem);
        settingsItems.add(new DeepLinkRoute(getString(R.string._CircleSettings_EditMembers)));

        // Index 10 maps level 3 to friends of friends, 2 to friends, 1 to starred friends and any
        // other value to nobody; the action sheet can set only 0, 2 or 3.
        final DeepLinkRoute joinLevelItem = new DeepLinkRoute(
                getString(R.string._CircleSettings_JoinAutoApprovedLevel),
                getString(
                        localCircle().getJoinAutoApprovedLevel() == 3
                                ?  R.string._CircleSettings_JoinAutoApprovedLevelFriendsOfFriends
                                : localCircle().getJoinAutoApprovedLevel() == 2
                                ? R.string._CircleSettings_JoinAutoApprovedLevelFriends
                                : localCircle().getJoinAutoApprovedLevel() == 1
                                ? R.string._CircleSettings_JoinAutoApprovedLevelStarredFriends
                                : R.string._CircleSettings_JoinAutoApprovedLevelNobody
                ),
                3);
        // Enabled only for a circle type other than 0, when the current user owns the circle and
        // no update job for this property is registered, so a pending change locks the row until
        // the job is gone.
        joinLevelItem.enabled = localCircle().getCircleType() != 0 && localCircle().getOwnerId().equals(AppUser.getCurrentUserId()) && UpdateJobRegistry.getInstance().get(ServerModelUpdateJob.propertyKey(circleId, "joinAutoApprovedLevel")) == null;
        settingsItems.add(joinLevelItem);

        // Indices 11 and 12 are enabled only when the circle type is not 0.
        final DeepLinkRoute joinRequestsItem = new DeepLinkRoute(getString(R.string._CircleSettings_JoinCircleRequests));
        joinRequestsItem.enabled = localCircle().getCircleType() != 0;
        settingsItems.add(joinRequestsItem);

        final DeepLinkRoute qrItem = new DeepLinkRoute(getString(R.string._CircleSettings_ShowCircleQRCode));
        qrItem.enabled = localCircle().getCircleType() != 0;
        settingsItems.add(qrItem);

        settingsItems.add(new DeepLinkRoute());

        // Index 14 maps 2 to owner, 1 to admin and any other value to member; only the owner can
        // change it, and not while a job for this property is registered.
        final DeepLinkRoute permittedPosterTypeItem = new DeepLinkRoute(
                getString(R.string._CircleSettings_CirclePermittedPosterType),
                getString(
                        localCircle().getPermittedPosterType() == 2
                                ?  R.string._CircleSettings_CirclePermittedPosterTypeOwner
                                : localCircle().getPermittedPosterType() == 1
                                ? R.string._CircleSettings_CirclePermittedPosterTypeAdmin
                                : R.string._CircleSettings_CirclePermittedPosterTypeMember
                ),
                3);
        permittedPosterTypeItem.enabled = localCircle().getOwnerId().equals(AppUser.getCurrentUserId()) && UpdateJobRegistry.getInstance().get(ServerModelUpdateJob.propertyKey(circleId, "permittedPosterType")) == null;
        settingsItems.add(permittedPosterTypeItem);

        // Index 15; the boolean is true only for a circle type other than 0 whose multi-circle
        // post rule is 0, and the row stays disabled for type 0 or while its job is registered.
        multiCirclePostItem = new DeepLinkRoute(
                getString(R.string._CircleSettings_AllowMultiCirclePostsTitle),
                getString(R.string._CircleSettings_AllowMultiCirclePostsSubtitle),
                localCircle().getCircleType() != 0 && localCircle().getMultiCirclePostRule() == 0);
        multiCirclePostItem.enabled = localCircle().getCircleType() != 0 && UpdateJobRegistry.getInstance().get(ServerModelUpdateJob.propertyKey(circleId, "multiCirclePostRule")) == null;

        settingsItems.add(multiCirclePostItem);

        adapter.setItems(settingsItems);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every handled result needs RESULT_OK, so cancelled screens change nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CODE_IMAGE_PICKER) {
            List<String> imagePaths = ImagePickerActivity.getOutputList(data);

            if (CollectionUtils.isEmpty(imagePaths)) {
                return;
            }

            // One image only by default.
            final String path = imagePaths.get(0);

            // Upload the circle logo image.
            final WaitView view = new WaitView(this, R.string._WaitView_Uploading, false);
            view.show();
            // The wait view is dismissed on each path: in the upload failure branch or once the
            // modify call finishes.
            ImageUploader.getInstance().uploadImage(path, 100, 3, circleId)
                    .continueWith(task -> {
                        if (task.isFaulted()) {
                            view.dismiss();
                            AppUtils.showToast(CircleSettingsActivity.this, R.string._CircleSettings_CircleLogoUploadError);
                            return null;
                        }
                        final String logoURLString = task.getResult();
                        // Only the uploaded URL is written to the circle's logoURLString property,
                        // and this second step also runs on the UI thread.
                        Circle.modifyCircle(circleId, "logoURLString", logoURLString)
                                .continueWith(task1 -> {
                                    view.dismiss();

                                    if (task1.isFaulted()) {
                                        // Errors are cast to ParseError to get a message resource.
                                        AppUtils.showToast(CircleSettingsActivity.this, ((ParseError) task1.getError()).getErrorStringRes());
                                    } else {
                                        // On success row 1 takes its new extra from localCircle()
                                        // rather than from logoURLString, and only that row is
                                        // redrawn.
                                        DeepLinkRoute item = settingsItems.get(1);
                                        item.extra = localCircle().getLogoUrl();
                                        adapter.notifyItemChanged(1);
                                    }

                                    return null;
                                }, Task.UI_THREAD_EXECUTOR);
                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
        } else if (requestCode == REQUEST_CODE_ADD_CIRCLE_MEMBERS) {
            // Ids chosen on the add-members screen; null or empty means nothing to add.
            final List<String> selectedUserIds = data.getStringArrayListExtra("selectedUserIds");
            if (CollectionUtils.isEmpty(selectedUserIds)) {
                return;
            }

            final WaitView view = new WaitView(this, R.string._WaitView_Adding, false);
            view.show();
            Circle.addUsersToCircle(circleId, selectedUserIds)
                    .continueWith(task -> {
                        view.dismiss();
                        if (!task.isFaulted()) {
                            // Rebuilding refreshes the add-members row, whose enabled state
                            // depends on the member count; with 3 ids the message uses the plural
                            // form for 3.
                            rebuildDeepLinkRoutes();
                            AppUtils.showMessage(CircleSettingsActivity.this, getResources().getQuantityString(R.plurals._CircleSettings_MembersAdded, selectedUserIds.size(), selectedUserIds.size()));
                        } else {
                            AppUtils.showToast(CircleSettingsActivity.this, ((ParseError) task.getError()).getErrorStringRes());
                        }
                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
        } else if (requestCode == REQUEST_CODE_SELECT_CIRCLE_LANGUAGE) {
            String languageCode = data.getStringExtra("selectedLanguageCode");
            // Picking the circle's current code makes no server call.
            if (languageCode.equals(localCircle().getLanguageFilterCode())) {
                return;
            }

            final WaitView view = new WaitView(this, R.string._WaitView_OneMoment, false);
            view.show();
            Circle.modifyCircle(circleId, "languageFilterCode", languageCode)
                    .continueWith(task -> {
                        view.dismiss();
                        if (!task.isFaulted()) {
                            // The rebuild reads the code from the local circle again for the
                            // language row.
                            rebuildDeepLinkRoutes();
                            AppUtils.showToast(CircleSettingsActivity.this, R.string._CircleSettings_LanguageChanged);
                        } else {
                            AppUtils.showToast(CircleSettingsActivity.this, ((ParseError) task.getError()).getErrorStringRes());
                        }
                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Make sure the current user is a member and may edit the circle.
        if (!AppUtils.isCurrentUserMember(circle) || !localCircle().isCurrentUserAdmin()) {
            // finish() inside onCreate makes Android skip onStart and onResume, so
            // rebuildDeepLinkRoutes does not run with the list and adapter still null.
            finish();
            return;
        }

        setContentView(R.layout.activity_settings);
        initToolbar();
        setTitleRes(R.string._CircleSettings);

        final RecyclerView view = findViewById(R.id.settingsRecyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        this.adapter = new CircleEmptyHeaderFooterAdapter(this);

        view.setLayoutManager(layoutManager);
        view.setAdapter(adapter);
        view.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1.f));

        // The list is created here and filled in onResume, which follows a completed onCreate.
        this.settingsItems = new ArrayList<>();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The save goes ahead only if the QR view still exists and the first result is a grant;
        // the field is cleared either way, so a later request needs a new tap on the QR row.
        if (requestCode == REQUEST_CODE_STORAGE_PERMISSION) {
            if (qrCodeView != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                qrCodeView.saveQrCode();
            }
            qrCodeView = null;
            return;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rows are rebuilt on each resume, including after returning from the editors opened by
        // onPositionSelected.
        rebuildDeepLinkRoutes();
    }

    @Override
    public void onPositionSelected(int position) {
        // Positions match the row order built in rebuildDeepLinkRoutes.
        if (position == 1) {
            // Edit circle logo.
            ImagePickerActivity.startImagePicker(this, false, false);
        } else if (position == 3) {
            // Edit circle name.
            AppUtils.startActivityWithString(this, SetCircleNameActivity.class, "circleId", circleId);
        } else if (position == 4) {
            // Edit circle intro.
            AppUtils.startActivityWithString(this, SetCircleIntroActivity.class, "circleId", circleId);
        } else if (position == 5) {
            // Edit circle hashtags.
            AppUtils.startActivityWithString(this, PredefinedCirclePostHashtagsActivity.class, "circleId", circleId);
        } else if (position == 6) {
            // Edit circle language code.
            Intent intent = new Intent(this, SetCircleLanguageActivity.class);
            // Preselects the current filter in the language screen; with no filter the extra is
            // left out.
            if (languageFilter != null) {
                intent.putExtra("selectedLanguageCode", languageFilter.code);
            }
            startActivityForResult(intent, REQUEST_CODE_SELECT_CIRCLE_LANGUAGE);
        } else if (position == 8) {
            // Passes REQUEST_CODE_ADD_CIRCLE_MEMBERS, the code onActivityResult matches to read
            // the chosen ids.
            AppUtils.startActivityWithExtra(this, AddCircleMembersActivity.class, REQUEST_CODE_ADD_CIRCLE_MEMBERS, "circleId", circleId);
        } else if (position == 9) {
            // Edit circle members.
            AppUtils.startActivityWithString(this, EditCircleMembersActivity.class, "circleId", circleId);
        } else if (position == 10) {
            // Edit join auto approved level.
            final ActionSheet actionSheet = new ActionSheet(this, getString(R.string._CircleSettings_JoinAutoApprovedLevelLong), getWindow());
            // The sheet offers levels 0, 2 and 3; level 1 is displayed by the row but never chosen
            // here, and setJoinAutoApprovedLevel skips a choice equal to the current level.
            actionSheet.addItem(getString(R.string._CircleSettings_JoinAutoApprovedLevelNobody), v -> {
                setJoinAutoApprovedLevel(0);
                actionSheet.dismiss();
            });
            actionSheet.addItem(getString(R.string._CircleSettings_JoinAutoApprovedLevelFriends), v -> {
                setJoinAutoApprovedLevel(2);
                actionSheet.dismiss();
            });
            actionSheet.addItem(getString(R.string._CircleSettings_JoinAutoApprovedLevelFriendsOfFriendsLong), v -> {
                setJoinAutoApprovedLevel(3);
                actionSheet.dismiss();
            });
            actionSheet.addItem(getString(R.string._Cancel), v -> {
                actionSheet.dismiss();
            });
            actionSheet.showAtLocation(findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
        } else if (position == 11) {
            AppUtils.startActivityWithString(this, JoinCircleRequestsActivity.class, "circleId", circleId);
        } else if (position == 12) {
            // Keeps the view in qrCodeView so its save permission request and the result can reach
            // it.
            qrCodeView = new QRCodeView(this, circle, this);
            qrCodeView.show();
        } else if (position == 14) {
            // Edit circle permittedPosterType.
            final ActionSheet actionSheet = new ActionSheet(this, getString(R.string._CircleSettings_CirclePermittedPosterType), getWindow());
            // Choices map member to 0, admin to 1 and owner to 2, matching how the row reads the
            // value.
            actionSheet.addItem(getString(R.string._CircleSettings_CirclePermittedPosterTypeMember), v -> {
                setPermittedPosterType(0);
                actionSheet.dismiss();
            });
            actionSheet.addItem(getString(R.string._CircleSettings_CirclePermittedPosterTypeAdmin), v -> {
                setPermittedPosterType(1);
                actionSheet.dismiss();
            });
            actionSheet.addItem(getString(R.string._CircleSettings_CirclePermittedPosterTypeOwner), v -> {
                setPermittedPosterType(2);
                actionSheet.dismiss();
            });
            actionSheet.addItem(getString(R.string._Cancel), v -> {
                actionSheet.dismiss();
            });
            actionSheet.showAtLocation(findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
        } else if (position == 15) {
            // Edit circle multi post ban.
            int newRule = multiCirclePostItem.flagged ? 0 : 1;
            // A flagged row sends rule 1, an unflagged one rule 0; the job is started before the
            // request and handed to the callback that runs on the UI thread.
            final ServerModelUpdateJob job = ServerModelUpdateJob.startPropertyUpdate(circleId, "multiCirclePostRule");
            Circle.modifyCircle(circleId, "multiCirclePostRule", newRule)
                    .continueWith(new CircleSettingsSecondCallback(job), Task.UI_THREAD_EXECUTOR);
        }
    }

    @Override
    public void onNewsAction(Object object, NewsActionListener.NewsAction actionType) {
        // Event triggered passively by QRCodeView.
        if (actionType == NewsActionListener.NewsAction.QR_CODE_SAVE_REQUEST_PERMISSION) {
            // The request is sent only while a QR view is open; its outcome comes back in
            // onRequestPermissionsResult under REQUEST_CODE_STORAGE_PERMISSION.
            if (qrCodeView != null) {
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string._RequestPermission_WriteReadExternalStorageRequestRationale, REQUEST_CODE_STORAGE_PERMISSION);
            }
        }
    }

    /**
     * Skips the call when the type is unchanged; otherwise starts a job for the property before
     * modifying it, and the row stays disabled while the registry holds that job.
     */
    public final void setPermittedPosterType(int newLevel) {
        if (newLevel == localCircle().getPermittedPosterType()) {
            return;
        }

        final ServerModelUpdateJob job = ServerModelUpdateJob.startPropertyUpdate(circleId, "permittedPosterType");
        Circle.modifyCircle(circleId, "permittedPosterType", newLevel)
                .continueWith(new CircleSettingsThirdCallback(job), Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Same pattern as setPermittedPosterType for the join level: an unchanged level sends nothing,
     * such as choosing 2 when the circle already has 2.
     */
    public final void setJoinAutoApprovedLevel(int newLevel) {
        if (newLevel == localCircle().getJoinAutoApprovedLevel()) {
            return;
        }

        final ServerModelUpdateJob job = ServerModelUpdateJob.startPropertyUpdate(circleId, "joinAutoApprovedLevel");
        Circle.modifyCircle(circleId, "joinAutoApprovedLevel", newLevel)
                .continueWith(new CircleSettingsFirstCallback(job), Task.UI_THREAD_EXECUTOR);
    }

    /** The shown circle as the local copy, which carries the settings' properties. */
    public final app.data.realm.Circle localCircle() {
        return (app.data.realm.Circle) circle;
    }

    /** The join level call is over, faulted or not: the row unlocks. */
    public static void clearJoinLevelCache(ServerModelUpdateJob job, Task task) {
        job.finishPropertyUpdate();
    }

    /** The multi-circle post rule call is over, faulted or not: the row unlocks. */
    public static void clearMultiPostRuleCache(ServerModelUpdateJob job, Task task) {
        job.finishPropertyUpdate();
    }

    /** The poster type call is over, faulted or not: the row unlocks. */
    public static void clearPosterTypeCache(ServerModelUpdateJob job, Task task) {
        job.finishPropertyUpdate();
    }
}
