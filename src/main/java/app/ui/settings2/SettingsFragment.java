/*
 * Builds the main settings screen from DeepLinkRoute rows shown through an
 * AppVersionFooterAdapter, rebuilt in onResume from the cached current user and the sound
 * settings. Row clicks arrive as positions in onPositionSelected, which opens a settings activity,
 * the user's wall, a QR code view or a web page. The order of rows added in onResume must match
 * the cases there. The QR view's save request reaches onNewsAction, which asks for storage
 * permission, and onRequestPermissionsResult saves the code once it is granted and then drops the
 * view.
 */
package app.ui.settings2;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.AppUtils;
import app.helpers.SoundPlayer;
import app.analytics.AnalyticsTracker;
import app.wechat.share.WeChatManager;
import app.chat.invite.AppUser;
import app.language.DeepLinkRoute;
import app.data.realm.CachedUser;
import app.news.list.NewsActionListener;
import app.news.list.NewsItemDecoration;
import app.news.list.PositionCallback;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.MainActivity;
import me.velvilio.velvilio.ui.general.views.QRCodeView;
import me.velvilio.velvilio.ui.general.web_browser.WebActivity;
import me.velvilio.velvilio.ui.posts.users.UserWallActivity;
import me.velvilio.velvilio.ui.settings.account.ConnectFacebookActivity;
import me.velvilio.velvilio.ui.settings.account.ConnectWeChatActivity;
import me.velvilio.velvilio.ui.settings.account.PrivacySettingsActivity;
import me.velvilio.velvilio.ui.settings.account.SetEmailActivity;
import me.velvilio.velvilio.ui.settings.account.SetPasswordActivity;
import me.velvilio.velvilio.ui.settings.account.SetPhoneActivity;
import me.velvilio.velvilio.ui.settings.account.SetUsernameActivity;
import me.velvilio.velvilio.ui.settings.account.blocked_users.BlockedUsersActivity;
import me.velvilio.velvilio.ui.settings.account.chats_info_bubble_color.SetChatsInfoBubbleColorActivity;
import me.velvilio.velvilio.ui.settings.languages.SetLanguagePreferencesActivity;
import me.velvilio.velvilio.ui.settings.local.DataManagementActivity;
import me.velvilio.velvilio.ui.settings.local.SetNotificationSoundActivity;
import me.velvilio.velvilio.ui.settings.local.SetNotificationVibrationActivity;
import me.velvilio.velvilio.ui.settings.profile.ProfileSettingsActivity;

public class SettingsFragment extends Fragment implements PositionCallback, NewsActionListener {
    /**
     * Filled only in onResume; index i of this list is the position number that onPositionSelected
     * switches on.
     */
    public List<DeepLinkRoute> items;
    public AppVersionFooterAdapter adapter;
    /**
     * Holds the open QR view so that a later permission grant can save its code; it is cleared
     * after any result for request code 21.
     */
    public QRCodeView qrCodeView;

    @Override
    public void onPositionSelected(int position) {
        // Indices above 20 and negative values fall through the switch and do nothing.
        switch (position) {
            case 1:
                AppUtils.startActivity(getContext(), ProfileSettingsActivity.class);
                break;
            case 2:
                UserWallActivity.launch(getContext(), AppUser.getCurrentUserId(), 0, null);
                AnalyticsTracker.trackEnterUserWall(CachedUser.getCurrentUser(), 109, null);
                break;
            case 3:
                // The fragment passes itself to the QR view, which lets it receive that view's
                // actions through onNewsAction.
                this.qrCodeView = new QRCodeView(getActivity(), CachedUser.getCurrentUser(), this);
                this.qrCodeView.show();
                break;
            case 4:
                AppUtils.startActivity(getContext(), SetUsernameActivity.class);
                break;
            case 5:
                AppUtils.startActivity(getContext(), SetPhoneActivity.class);
                break;
            case 6:
                AppUtils.startActivity(getContext(), SetEmailActivity.class);
                break;
            case 7:
                // The password screen also receives the user's display name under the extra key
                // accountInfoText.
                AppUtils.startActivity(getContext(), SetPasswordActivity.class, "accountInfoText", AppUtils.getDisplayName(CachedUser.getCurrentUser(), "", 0));
                break;
            case 8:
                AppUtils.startActivity(getContext(), ConnectFacebookActivity.class);
                break;
            case 9:
                AppUtils.startActivity(getContext(), ConnectWeChatActivity.class);
                break;
            case 10:
                AppUtils.startActivity(getContext(), SetLanguagePreferencesActivity.class);
                break;
            case 11:
                AppUtils.startActivity(getContext(), PrivacySettingsActivity.class);
                break;
            case 12:
                AppUtils.startActivity(getContext(), BlockedUsersActivity.class);
                break;
            case 14:
                AppUtils.startActivity(getContext(), SetChatsInfoBubbleColorActivity.class);
                break;
            case 16:
                AppUtils.startActivity(getContext(), SetNotificationSoundActivity.class);
                break;
            case 17:
                AppUtils.startActivity(getContext(), SetNotificationVibrationActivity.class);
                break;
            case 18:
                AppUtils.startActivity(getContext(), DataManagementActivity.class);
                break;
            case 19:
                // The terms and privacy rows open the same base link with different anchors,
                // #terms_of_service or #privacy_policy.
                WebActivity.start(getContext(), getString(R.string._Welcome_PrivacyPolicyAndEULALink) + "#terms_of_service", true);
                break;
            case 20:
                WebActivity.start(getContext(), getString(R.string._Welcome_PrivacyPolicyAndEULALink) + "#privacy_policy", true);
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onResume clears and refills this same list on each visit.
        this.items = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(layoutInflater, container, savedInstanceState);

        ((MainActivity) getActivity()).setTitleRes(R.string._Settings);
        View root = layoutInflater.inflate(R.layout.fragment_settings, container, false);

        RecyclerView recyclerView = root.findViewById(R.id.settingsRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        // The fragment itself is the row click callback, so clicks reach onPositionSelected.
        this.adapter = new AppVersionFooterAdapter(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(this.adapter);
        recyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1.0f, false, true));

        return root;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 21 is the request code that onNewsAction uses for the storage permission.
        if (requestCode == 21) {
            // The code is saved only if the view still exists and the first result is a grant; an
            // empty result array, as Android gives for a cancelled request, skips saving.
            if (this.qrCodeView != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.qrCodeView.saveQrCode();
            }
            // The reference is dropped whether or not permission was granted, so another save
            // needs the QR row tapped again to create a new view.
            this.qrCodeView = null;
            return;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).getSearchView().setVisibility(View.GONE);

        // Rows are rebuilt on every resume from current values, so changes made in the settings
        // screens, such as phone or sound, show up on return.
        CachedUser currentUser = CachedUser.getCurrentUser();
        this.items.clear();
        // This first row, like the argument-less rows at indices 13 and 15, has no case in
        // onPositionSelected.
        this.items.add(new DeepLinkRoute());
        this.items.add(new DeepLinkRoute(getString(R.string._Settings_MyProfileSettings)));
        this.items.add(new DeepLinkRoute(getString(R.string._Settings_MyPosts)));
        this.items.add(new DeepLinkRoute(getString(R.string._Settings_MyQRCode)));
        // The ID is shown only when its length is within the min/max integers and it does not
        // start with "+velvilio". Otherwise the set prompt is shown. For example, an ID of valid
        // length that starts with "+velvilio" still shows the prompt.
        this.items.add(new DeepLinkRoute(getString(R.string._Settings_VelvilioID), (currentUser.getChatIds().length() < getResources().getInteger(R.integer.KCMinUsernameLength) || currentUser.getChatIds().length() > getResources().getInteger(R.integer.KCMaxUsernameLength) || currentUser.getChatIds().startsWith("+velvilio")) ? getResources().getString(R.string._Settings_SetVelvilioID) : currentUser.getChatIds(), 3));
        // The phone and email rows show the stored value, or an add prompt when it is null or
        // empty; for example, an empty phone number shows the _Settings_AddPhone text.
        this.items.add(new DeepLinkRoute(getString(R.string._Settings_Phone), TextUtils.isEmpty(currentUser.getPhoneNumber()) ? getResources().getString(R.string._Settings_AddPhone) : currentUser.getPhoneNumber(), 3));
        this.items.add(new DeepLinkRoute(getString(R.string._Settings_Email), TextUtils.isEmpty(currentUser.getEmailAddress()) ? getResources().getString(R.string._Settings_AddEmail) : currentUser.getEmailAddress(), 3));
        this.items.add(new DeepLinkRoute(getString(R.string._Settings_Password)));
        this.items.add(new DeepLinkRoute(getString(R.string._Settings_ConnectFacebook)));

        DeepLinkRoute wechatRoute = new DeepLinkRoute(getString(R.string._Settings_ConnectWeChat));
        // When WeChat is not installed, the row is still added but disabled, so the positions of
        // later rows never shift.
        if (!WeChatManager.isInstalled()) {
            wechatRoute.enabled = false;
        }

        this.items.add(wechatRoute);
        this.items.add(new DeepLinkRoute(getString(R.string._Settings_Languages)));
        this.items.add(new DeepLinkRoute(getString(R.string._Settings_Privacy)));

        DeepLinkRoute blockedUsersRoute = new DeepLinkRoute(getString(R.string._Settings_BlockedUsers));
        this.items.add(blockedUsersRoute);
        // Blocked users is enabled only when the user's chat ID text is non-empty. Setting the
        // flag after adding the row still works because the list holds this same object and
        // setItems runs later.
        blockedUsersRoute.enabled = !TextUtils.isEmpty(CachedUser.getCurrentUser().getChatIdText());

        this.items.add(new DeepLinkRoute());
        // The bubble row shows the colour that AppUtils derives from the stored bubble colour
        // index.
        this.items.add(new DeepLinkRoute(getString(R.string._Settings_MyChatsInfoBubble), AppUtils.getBubbleColor(getContext(), CachedUser.getCurrentUser().getChatsInfoBubbleColorIndex())));
        this.items.add(new DeepLinkRoute());
        // The sound and vibration rows read the SoundPlayer singleton flags and show the On or Off
        // string.
        this.items.add(new DeepLinkRoute(getString(R.string._Settings_NotificationSound), getString(SoundPlayer.getInstance().soundEnabled ? R.string._On : R.string._Off), 3));
        this.items.add(new DeepLinkRoute(getString(R.string._Settings_NotificationVibration), getString(SoundPlayer.getInstance().vibrationEnabled ? R.string._On : R.string._Off), 3));
        this.items.add(new DeepLinkRoute(getString(R.string._Settings_DataManagement)));
        this.items.add(new DeepLinkRoute(getString(R.string._Settings_TermsOfService)));
        this.items.add(new DeepLinkRoute(getString(R.string._Settings_PrivacyPolicy)));

        // The adapter receives the list only after every row and enabled flag is set.
        adapter.setItems(items);
    }

    @Override
    public void onNewsAction(Object item, NewsActionListener.NewsAction action) {
        // Only the permission request action is handled, and only while a QR view is open.
        if (action == NewsAction.QR_CODE_SAVE_REQUEST_PERMISSION && this.qrCodeView != null) {
            // When Android says a rationale should be shown, a dialog explains storage access
            // first and its button then sends the same request with code 21; otherwise the request
            // goes out directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                AppUtils.showPermissionRationale(getContext(), R.string._RequestPermission_WriteReadExternalStorageRequestRationale, (dialog, which) -> requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 21));
            } else {
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 21);
            }
        }
    }
}
