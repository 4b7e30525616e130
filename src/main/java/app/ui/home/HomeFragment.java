/*
 * Hosts the three-page posts pager and its tab strip, which it moves into the MainActivity toolbar
 * between onStart and onStop. It also hosts the toolbar plus-button popup for creating posts,
 * scanning QR codes and opening search or invite screens. On creation it may open a WeChat or
 * Facebook linking prompt, and it registers a HomeNotificationReceiver that reads and resets the
 * isCreatingPost flag set by launchCreatePost. QR codes arrive either from the camera scanner
 * through onActivityResult or from a picked image through the decode callback onResult, which
 * dismisses the wait view shown before decoding.
 */
package app.ui.home;

import androidx.core.content.res.ResourcesCompat;
import org.apache.commons.collections4.CollectionUtils;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.widget.PopupMenu;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;
import com.parse.ParseCloud;
import com.parse.facebook.ParseFacebookUtils;

import app.deeplink.ScanSource;
import app.data.realm.CachedUser;
import app.chat.invite.AppUser;
import app.helpers.AppUtils;
import app.helpers.UserTipsManager;
import app.analytics.AnalyticsTracker;
import app.wechat.share.WeChatManager;
import app.ui.base.ActionListener;
import app.ui.base.popups.ActionSheet;

import java.util.List;
import java.util.Map;
import java.util.Random;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.MainActivity;
import me.velvilio.velvilio.ui.circles.search.SearchCirclesActivity;
import me.velvilio.velvilio.ui.create_post.CreatePostActivity;
import me.velvilio.velvilio.ui.general.BarcodeScannerActivity;
import me.velvilio.velvilio.ui.general.image_picker.ImagePickerActivity;
import me.velvilio.velvilio.ui.general.views.WaitView;
import me.velvilio.velvilio.ui.posts.chat_invites.ChatInvitesActivity;
import me.velvilio.velvilio.ui.users.search.SearchUsersActivity;
import me.velvilio.velvilio.ui.welcome.onboarding.FacebookPromptActivity;
import me.velvilio.velvilio.ui.welcome.onboarding.WeChatPromptActivity;

// Home fragment of MainActivity. Contains the posts view pager and the toolbar actions.
public class HomeFragment extends Fragment
    implements
        TabLayout.OnTabSelectedListener,
        PopupMenu.OnMenuItemClickListener,
        BarcodeScannerActivity.ScanCallback, ActionListener {

    /**
     * Created once in onCreate and kept if onCreate runs again; registered there and unregistered
     * in onDestroy.
     */
    public BroadcastReceiver receiver;

    public ViewPager viewPager;

    /**
     * Inflated without a parent and reused across view recreations, because it is placed in the
     * activity toolbar rather than in this fragment's layout.
     */
    public TabLayout tabLayout;

    /**
     * Set by launchCreatePost and cleared by HomeNotificationReceiver when a post is created or
     * cancelled. The receiver switches tabs and shares only while it is true.
     */
    public boolean isCreatingPost = false;

    /**
     * Shown before decoding a picked image and dismissed in onResult.
     */
    public WaitView waitView;

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        ((MainActivity) getActivity()).setTitle("");

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        HomePagerAdapter adapter =
                new HomePagerAdapter(getChildFragmentManager(), getResources());
        viewPager = view.findViewById(R.id.postsViewPager);
        viewPager.setAdapter(adapter);
        // With three pages, a limit of 3 keeps every page created while the user swipes.
        viewPager.setOffscreenPageLimit(3);
        // Only the first view creation inflates the tab strip; later calls reuse it. That is why
        // the selected listener added below is removed again in onDestroyView.
        if (tabLayout == null) {
            tabLayout = (TabLayout) inflater.inflate(R.layout.top_tab, null);
        }
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The linking prompts run in two cases. With pending auth data, WeChat is prompted if it
        // is not linked; otherwise the auth data is cleared. Without auth data, the checks run
        // only while the app-wide data-loaded flag is unset, and they set that flag at the end, so
        // they run once until it is cleared.
        VelvilioApp app = VelvilioApp.instance;
        // Prompts users to link WeChat and/or Facebook accounts.
        if (AppUser.authData != null) {
            if (!WeChatManager.isLinked(AppUser.getCurrentUser()))
                AppUtils.startActivity(getContext(), WeChatPromptActivity.class);
            else
                AppUser.setAuthData((Map<String, String>) null); // Clears auth data.

        } else if (!app.isDataLoaded()) {
            // WeChat is prompted when it is installed and unlinked, and either no earlier request
            // is recorded in preferences or a 1-in-25 random draw hits.
            if (!WeChatManager.isLinked(AppUser.getCurrentUser())
                    && WeChatManager.isInstalled()
                    && (!getContext().getSharedPreferences("DefaultPreferences", Context.MODE_PRIVATE)
                            .getBoolean("LinkWeChatSettingsRequestRecord", false)
                    || new Random().nextInt(25) == 0)) {
                AppUtils.startActivity(getContext(), WeChatPromptActivity.class);
            } else {
                Context context = getContext();
                boolean shouldPromptFacebook;
                if (!ParseFacebookUtils.isLinked(AppUser.getCurrentUser())) {
                    CachedUser cachedUser = CachedUser.getCurrentUser();
                    // Facebook prompt if the Facebook app or Messenger is installed,
                    // or the user looks like a North American / English speaking one.
                    boolean facebookInstalled = false;
                    try {
                        context.getPackageManager().getPackageInfo("com.facebook.katana", PackageManager.GET_META_DATA);
                        facebookInstalled = true;
                    } catch (PackageManager.NameNotFoundException e) {}
                    if (!facebookInstalled) {
                        boolean messengerInstalled = false;
                        try {
                            context.getPackageManager().getPackageInfo("com.facebook.orca", PackageManager.GET_META_DATA);
                            messengerInstalled = true;
                        } catch (PackageManager.NameNotFoundException e) {}
                        // Facebook is skipped only when all of the following hold. Neither
                        // Facebook app is installed. The phone number is empty, or it does not
                        // start with "+1" while either starting with "+86" or having no English
                        // language filter. The region is empty or is neither US nor CA. For
                        // example, "+44" with an "en" filter in region GB still prompts, while
                        // "+86" in region CN does not.
                        if (!messengerInstalled && (TextUtils.isEmpty(cachedUser.getPhoneNumber())
                                || !cachedUser.getPhoneNumber().startsWith("+1")
                                && (cachedUser.getPhoneNumber().startsWith("+86")
                                        || TextUtils.isEmpty(cachedUser.getDefaultLanguageFilterCode())
                                        || !cachedUser.getDefaultLanguageFilterCode().contains("en")))
                                && (TextUtils.isEmpty(cachedUser.getRegionCode())
                                        || !cachedUser.getRegionCode().equals("US")
                                        && !cachedUser.getRegionCode().equals("CA"))) {
                            shouldPromptFacebook = false;
                        } else {
                            shouldPromptFacebook = true;
                        }
                    } else {
                        shouldPromptFacebook = true;
                    }
                } else {
                    shouldPromptFacebook = false;
                }
                // Even when the user is eligible, a recorded earlier request limits the Facebook
                // prompt to a 1-in-56 random draw.
                if (shouldPromptFacebook
                        && (!getContext().getSharedPreferences("DefaultPreferences", Context.MODE_PRIVATE)
                                .getBoolean("LinkFacebookSettingsRequestRecord", false)
                        || new Random().nextInt(56) == 0))
                    AppUtils.startActivity(getContext(), FacebookPromptActivity.class);
            }

            app.setDataLoaded(true);
        }

        // Sets receiver
        IntentFilter intentFilter = new IntentFilter();
        // The action strings come from string resources, and HomeNotificationReceiver compares
        // incoming actions against the same resources.
        intentFilter.addAction(getString(R.string.KCShouldLaunchCreatePostFromHomeNotification));
        intentFilter.addAction(getString(R.string.KCCurrentUserDidCreateNewPostNotification));
        intentFilter.addAction(getString(R.string.KCCurrentUserDidCancelNewPostNotification));
        // The existing receiver is reused, so the instance unregistered in onDestroy is the one
        // registered here.
        if (receiver == null)
            receiver = new HomeNotificationReceiver(this);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_toolbar_right, menu);
        // Set title and title number
        MenuItem menuItem = menu.findItem(R.id.menuItemRight);
        menuItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.plus_icon_reverse, null));
        // The ellipsis title goes with the plus icon; tapping the item opens the popup in
        // onOptionsItemSelected.
        menuItem.setTitle("…");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuItemRight) {
            // The popup is anchored to the item's view, which is looked up in the activity because
            // the toolbar belongs to MainActivity.
            View menuItemView = getActivity().findViewById(R.id.menuItemRight);
            PopupMenu popupMenu = new PopupMenu(getContext(), menuItemView);
            popupMenu.inflate(R.menu.menu_toolbar_posts_home);
            popupMenu.setOnMenuItemClickListener(this);
            popupMenu.show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK)
            return;

        // Code 15 carries a camera scan, whose decoded text is opened directly. Codes 10 and 11
        // carry picked images, which are decoded with this fragment as the callback that receives
        // onResult.
        if (requestCode == 15) {
            String decodedString = BarcodeScannerActivity.getDecodedString(data);
            AppUtils.openScannedLink(getContext(), decodedString, ScanSource.QR_CODE_FROM_CAMERA);
        } else if (requestCode == 10 || requestCode == 11) {
            // Decodes the QR code of the first picked image.
            List imagePaths = ImagePickerActivity.getOutputList(data);
            // With no picked image, nothing is decoded and no wait view is shown.
            if (!CollectionUtils.isEmpty(imagePaths)) {
                waitView = new WaitView(getContext(), R.string._WaitView_OneMoment, false);
                waitView.show();
                BarcodeScannerActivity.decodeImage(getContext(), this, (String) imagePaths.get(0));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Resets listeners.
        tabLayout.removeOnTabSelectedListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        /*
         * Unregister receivers
         */
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    /*
     * TabSelectedListener interface methods.
     */

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Positions follow the page order of HomePagerAdapter. Only pages 1 and 2 are tracked, and
        // only when tracking is allowed.
        int position = tab.getPosition();
        this.viewPager.setCurrentItem(position);

        switch (position) {
            case 1:
                if (AnalyticsTracker.allowTrackingEvent())
                    AnalyticsTracker.trackEvent("View Curated Posts",
                            AnalyticsTracker.buildProperties("Home", (Object) null));
                break;

            case 2:
                if (AnalyticsTracker.allowTrackingEvent())
                    AnalyticsTracker.trackEvent("View Explore Posts",
                            AnalyticsTracker.buildProperties("Home", (Object) null));
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /*
     * PopupMenuListener interface method.
     */

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.createPostMenuItem:
                // Post type 20 is passed to analytics for launches from this menu, while
                // HomeNotificationReceiver passes 21.
                launchCreatePost(HomeFragment.this, 20);
                return true;
            case R.id.scanQRCodesMenuItem://扫描qr二维码
                // The sheet offers a camera scan, reading from an image, or cancel; each choice
                // dismisses the sheet after starting its screen.
                ActionSheet actionSheet = new ActionSheet(getActivity(), null, getActivity().getWindow());
                actionSheet.addItem(getString(R.string._QRCodes_ScanQRCodes), v -> {
                    BarcodeScannerActivity.startForResult(HomeFragment.this);
                    actionSheet.dismiss();
                });
                actionSheet.addItem(getString(R.string._QRCodes_ReadQRCodeFromImage), v -> {
                    ImagePickerActivity.startQRCodeScan(HomeFragment.this);
                    actionSheet.dismiss();
                });
                actionSheet.addItem(getString(R.string._Cancel), v -> actionSheet.dismiss());
                actionSheet.showAtLocation(getView(), Gravity.CENTER, 0, 0);
                return true;

            case R.id.addFriendMenuItem:
                AppUtils.startActivity(getActivity(), SearchUsersActivity.class);
                return true;

            case R.id.searchCirclesMenuItem:
                AppUtils.startActivity(getActivity(), SearchCirclesActivity.class);
                return true;

            case R.id.chatInvitesMenuItem:
                AppUtils.startActivity(getActivity(), ChatInvitesActivity.class);
                return true;
        }

        return false;
    }

    /*
     * DecodeCallback interface.
     */

    @Override
    public void onResult(String decodedString, Exception e) {
        // The exception is not inspected: the decoded string goes to openScannedLink as returned,
        // tagged as coming from the album.
        waitView.dismiss();
        AppUtils.openScannedLink(getContext(), decodedString, ScanSource.QR_CODE_FROM_ALBUM);
    }

    /*
     * ActionListener interface.
     */

    @Override
    public void onAction() {
        // Before the first view is created there is no tab strip, so nothing is broadcast.
        // Otherwise the selected tab position is sent with the scroll request.
        if (tabLayout == null)
            return;

        ParseCloud.broadcastLocalInt(R.string.KCShouldScrollPosts, "selectedTabPosition",
                tabLayout.getSelectedTabPosition());
    }

    // Launches create post.
    public static void launchCreatePost(HomeFragment fragment, int postType) {
        // The flag is set after the screen is started. The receiver then relies on it to switch to
        // the first tab, and optionally share, once the post is created.
        AppUtils.startActivity(fragment.getContext(), CreatePostActivity.class);

        fragment.isCreatingPost = true;
        AnalyticsTracker.trackLaunchCreatePostComposer(postType);
    }

    @Override
    public void onStart() {
        // The tab strip is added to the toolbar here and removed in onStop. The two must stay
        // paired, since Android throws when a view that already has a parent is added again.
        super.onStart();

        ((MainActivity) getActivity()).getToolbar().addView(this.tabLayout);
    }

    @Override
    public void onStop() {
        super.onStop();

        ((MainActivity) getActivity()).getToolbar().removeView(this.tabLayout);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clears pending tips.
        UserTipsManager.clearTips();
    }


}
