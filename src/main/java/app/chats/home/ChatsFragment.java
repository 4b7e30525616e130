package app.chats.home;

import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.apache.commons.collections4.CollectionUtils;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.parse.ParseCloud;

import app.helpers.UserTipsManager;
import app.helpers.AppUtils;
import app.deeplink.ScanSource;
import app.ui.chats.adapters.TitledPagerAdapter;
import app.ui.base.ActionListener;
import app.analytics.AnalyticsTracker;
import app.ui.base.popups.ActionSheet;
import app.ui.base.popups.PromptPopup;

import java.util.List;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.MainActivity;
import me.velvilio.velvilio.ui.chats.search.overview.ChatSearchOverviewActivity;
import me.velvilio.velvilio.ui.circles.search.SearchCirclesActivity;
import me.velvilio.velvilio.ui.create_post.CreatePostActivity;
import me.velvilio.velvilio.ui.general.BarcodeScannerActivity;
import me.velvilio.velvilio.ui.general.image_picker.ImagePickerActivity;
import me.velvilio.velvilio.ui.general.views.KCSearchView;
import me.velvilio.velvilio.ui.general.views.WaitView;
import me.velvilio.velvilio.ui.posts.chat_invites.ChatInvitesActivity;
import me.velvilio.velvilio.ui.users.search.SearchUsersActivity;

/**
 * Chats home: posts and direct-message tabs in a pager. The tab strip lives in the activity
 * toolbar while started, and the search view belongs to MainActivity.
 */
public class ChatsFragment extends Fragment
    implements TabLayout.OnTabSelectedListener, PopupMenu.OnMenuItemClickListener, BarcodeScannerActivity.ScanCallback, ActionListener {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public KCSearchView searchView;

    public RelativeLayout searchChatMessagesLayout;
    public TextView searchChatMessagesTextView;

    public BroadcastReceiver broadcastReceiver;

    public String queryText;

    public boolean postCreatedPending = false;

    public final String getPostsTabTitle() {
        int unreadChatMessages = VelvilioApp.instance.getUnreadChatMessages();
        String tabTitle = getString(R.string._Chats_TypePosts);

        // Counts above 99 are capped: 5 gives "(5)", 150 gives "(99+)"; zero adds no suffix.
        if (unreadChatMessages > 0) {
            tabTitle += " (" +
                ((unreadChatMessages > 99) ? "99+" :
                    Integer.valueOf(unreadChatMessages)) + ")";
        }

        return tabTitle;
    }

    public final String getDirectMessagesTabTitle() {
        int unreadGroupMessages = VelvilioApp.instance.getUnreadGroupMessages();
        String tabTitle = getString(R.string._Chats_TypeDirectMessages);

        // Same capping rule as the posts title.
        if (unreadGroupMessages > 0) {
            tabTitle += " (" +
                ((unreadGroupMessages > 99) ? "99+" :
                    Integer.valueOf(unreadGroupMessages)) + ")";
        }

        return tabTitle;
    }

    public final void updateSearchHint() {
        searchView.setQueryHint(getString (
            viewPager.getCurrentItem() == 0 ? R.string._Chats_SearchPosts :
                R.string._Chats_SearchRecipients));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) return;

        if (requestCode == 15) {
            String barcode = BarcodeScannerActivity.getDecodedString(data);
            AppUtils.openScannedLink(getContext(), barcode, ScanSource.QR_CODE_FROM_CAMERA);
        }
        else if (requestCode == 10 ||
                 requestCode == 11
                ) {
            // 用户已从（相机或设备相册）选择并返回结果到我们的应用程序
            List<String> imagePaths = ImagePickerActivity.getOutputList(data);

            // 仅在某个地方提取了图像时处理。用户可能未选择任何照片/没有任何可用的图片。
            if (!CollectionUtils.isEmpty(imagePaths)) {
                // Only the first picked image is decoded; onResult dismisses this wait view.
                waitView = new WaitView(getContext(), R.string._WaitView_OneMoment, false);
                waitView.show();

                BarcodeScannerActivity.decodeImage(getContext(), this, imagePaths.get(0));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 让这个 Fragment 负责向父 Activity 添加菜单项
        setHasOptionsMenu(true);

        IntentFilter intentFilter = new IntentFilter ();

        intentFilter.addAction (
            getString(R.string.KCNumberOfUnreadChatMessagesDidUpdateNotification));
        intentFilter.addAction (
            getString(R.string.KCCurrentUserDidCreateNewPostNotification));
        intentFilter.addAction(getString(R.string.KCCurrentUserDidCancelNewPostNotification));

        // One receiver instance is kept so onDestroy unregisters the same object registered here.
        if (broadcastReceiver == null) broadcastReceiver = new ChatsBroadcastReceiver(this);

        // Registered for the whole fragment lifetime, so it can fire while no view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate (R.menu.menu_toolbar_right, menu);

        MenuItem item = menu.findItem (R.id.menuItemRight);
        item.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.plus_icon_reverse, null));
        item.setTitle("\u2026");
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(layoutInflater, parent, savedInstanceState);

        ((MainActivity) getActivity()).setToolbarTitle("");

        View v = layoutInflater.inflate(R.layout.fragment_chats, parent, false);

        searchChatMessagesLayout = v.findViewById(R.id.searchChatMessagesRelativeLayout);
        // Passes the selected tab and the current query to the search overview.
        searchChatMessagesLayout.setOnClickListener(v2 -> {
            Intent intent = new Intent(getContext(), ChatSearchOverviewActivity.class);
            intent.putExtra("selectedTabIndex", tabLayout.getSelectedTabPosition());
            intent.putExtra("searchString", queryText);
            getContext().startActivity(intent);
        });

        searchChatMessagesTextView = v.findViewById(R.id.searchChatMessagesTextView);

        FragmentManager fragmentManager = getChildFragmentManager();

        TitledPagerAdapter pagerAdapter = new ChatsPagerAdapter(fragmentManager);
        // Titles are set once here; the receiver refreshes them when unread counts change.
        pagerAdapter.titles = new CharSequence[]{getPostsTabTitle(), getDirectMessagesTabTitle()};

        viewPager = v.findViewById(R.id.chatsViewPager);
        viewPager.setAdapter(pagerAdapter);

        // Inflated without a parent and kept across view re-creation, because it is attached to
        // the toolbar in onStart, not to this layout.
        if (tabLayout == null) tabLayout = (TabLayout) layoutInflater.inflate (R.layout.top_tab, null);

        tabLayout.setupWithViewPager(viewPager);
        // Opens direct messages first only when posts have nothing unread and direct messages do.
        if (VelvilioApp.instance.getUnreadChatMessages() == 0 && VelvilioApp.instance.getUnreadGroupMessages() > 0) viewPager.setCurrentItem(1);

        // Added per created view and removed in onDestroyView, so there is one registration per
        // view.
        tabLayout.addOnTabSelectedListener(this);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        tabLayout.removeOnTabSelectedListener(this);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        ActionSheet actionSheet;

        switch (item.getItemId()) {
            case R.id.scanQRCodesMenuItem:
                actionSheet = new ActionSheet(getActivity(), null, getActivity ().getWindow ());

                actionSheet.addItem(getString(R.string._QRCodes_ScanQRCodes),
                    v -> {
                        BarcodeScannerActivity.startForResult(ChatsFragment.this);
                        actionSheet.dismiss();
                    });

                actionSheet.addItem(getString(R.string._QRCodes_ReadQRCodeFromImage),
                    v -> {
                        ImagePickerActivity.startQRCodeScan(ChatsFragment.this);
                        actionSheet.dismiss ();
                    });

                actionSheet.addItem(getString(R.string._Cancel), v -> actionSheet.dismiss());

                actionSheet.showAtLocation(getView(), Gravity.CENTER, 0, 0);

                return true;
            case R.id.createPostMenuItem:
                AppUtils.startActivity(getContext(), CreatePostActivity.class);

                // Lets the receiver share the new post; the create or cancel broadcast clears it.
                postCreatedPending = true;

                AnalyticsTracker.trackLaunchCreatePostComposer(30);

                return true;
            case R.id.searchCirclesMenuItem:
                AppUtils.startActivity(getActivity(), SearchCirclesActivity.class);
                return true;
            case R.id.addFriendMenuItem:
                AppUtils.startActivity(getActivity(), SearchUsersActivity.class);
                return true;
            case R.id.chatInvitesMenuItem:
                AppUtils.startActivity(getActivity(), ChatInvitesActivity.class);
                return true;
        }

        // Unhandled ids are not consumed.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuItemRight) {
            PopupMenu popupMenu = new PopupMenu(getContext(), getActivity().findViewById(R.id.menuItemRight));

            popupMenu.inflate(R.menu.menu_toolbar_chats);
            popupMenu.setOnMenuItemClickListener(this);

            popupMenu.show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The search view is shared with the activity, so the query is cleared before leaving.
        searchView.clearSearch();

        UserTipsManager.clearTips();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetched on every resume and given a new listener, so queries reach this fragment and not
        // the previous owner.
        searchView = ((MainActivity) getActivity()).getSearchView();

        updateSearchHint();
        searchView.setVisibility(View.VISIBLE);
        searchView.setOnQueryTextListener(new ChatsSearchListener(this));

        // Restores the query kept in queryText, or empties the field.
        if (TextUtils.isEmpty (queryText)) {
            searchView.setQuery("", false);
        }
        else {
            searchView.setQuery(queryText, false);
        }

        // The tip runs only on the posts tab, when direct messages have unread items, and points
        // at the second tab.
        if (UserTipsManager.updateTipsEnabled() && tabLayout.getSelectedTabPosition() == 0) {
            int unreadGroupMessages = VelvilioApp.instance.getUnreadGroupMessages();

            // Android-OneToOneUnreadMessageOnChatsShownFirstTime-1 弹出提示文字
            LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
            if (tabStrip != null && unreadGroupMessages != 0) {
                View tabView = tabStrip.getChildAt(1);

                if (tabView != null) {
                    int[] locations = new int[2];
                    tabView.getLocationOnScreen(locations);

                    // A tab view still at screen x 0 gets no tip.
                    if (locations[0] != 0)
                        UserTipsManager.showPromptTip("Android-OneToOneUnreadMessageOnChatsShownFirstTime-1", tabView, PromptPopup.Direction.UP, true);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        ((MainActivity) getActivity()).getToolbar().addView(tabLayout);
    }

    @Override
    public void onStop() {
        super.onStop();

        ((MainActivity) getActivity()).getToolbar().removeView (tabLayout);
    }


    @Override
    public void onResult(String scannedLink, Exception e) {
        // Dismisses the wait view shown before decodeImage.
        waitView.dismiss();
        AppUtils.openScannedLink(getContext(), scannedLink, ScanSource.QR_CODE_FROM_ALBUM);
    }

    public WaitView waitView;

    @Override
    public void onAction() {
        // Skipped until the tab layout exists; passes whether the posts tab is selected.
        if (tabLayout != null)
            ParseCloud.broadcastLocalBoolean(R.string.KCShouldScrollChats,
                "isPostChats", tabLayout.getSelectedTabPosition() == 0);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Keeps the pager, search hint and tips in step with the chosen tab; searchView stays null
     * until the first onResume.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());

        if (searchView != null) updateSearchHint();

        UserTipsManager.clearTips();
    }
}
