package me.velvilio.velvilio.ui;

import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.chats.home.ChatsFragment;
import app.helpers.AppUtils;
import app.push.handlers.RealtimeManager;
import app.receiver.MainActivityReceiver;
import app.ui.base.BaseActivity;
import app.ui.home.HomeFragment;
import app.ui.settings2.SettingsFragment;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.ui.circles.main_tab.CirclesTabFragment;
import me.velvilio.velvilio.ui.general.views.KCSearchView;
import me.velvilio.velvilio.ui.users.main_tab.FriendsTabFragment;

/**
 * The main screen of a logged-in user: the home, circles, chats, friends and settings tabs, each
 * with its count of unread items in its title.
 */
public class MainActivity extends BaseActivity {

    public static final int TAB_HOME = 0;
    public static final int TAB_CIRCLES = 1;
    public static final int TAB_CHATS = 2;
    public static final int TAB_FRIENDS = 3;
    public static final int TAB_SETTINGS = 4;

    private static final int[] TAB_TITLES = {R.string._Home, R.string._Circles, R.string._Chats, R.string._Friends, R.string._Settings};

    public TabLayout tabLayout;
    public KCSearchView searchView;
    public MainActivityReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        searchView = findViewById(R.id.searchView);

        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(TAB_TITLES.length);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case TAB_HOME:
                        return new HomeFragment();
                    case TAB_CIRCLES:
                        return new CirclesTabFragment();
                    case TAB_CHATS:
                        return new ChatsFragment();
                    case TAB_FRIENDS:
                        return new FriendsTabFragment();
                    default:
                        return new SettingsFragment();
                }
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            // The tab layout takes each tab's title from here whenever it (re)builds its tabs.
            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TAB_TITLES[position]);
            }
        });
        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        refreshAllBadges(this);

        IntentFilter filter = new IntentFilter();
        for (int action : new int[]{R.string.KCAppConfigDidFetchNotification, R.string.KCLocalAlertsDidUpdateNotification,
                R.string.KCNumberOfUnreadChatInvitesDidUpdateNotification, R.string.KCNumberOfUnreadChatMessagesDidUpdateNotification,
                R.string.KCDidReceiveChatInviteNotification, R.string.KCDidReceiveAndFetchChatInviteNotification,
                R.string.KCShouldRefreshChatInvitesAfterPostDeletionNotification, R.string.KCDidReceiveFriendRequestNotification,
                R.string.KCDidReceiveAndFetchFriendRequestNotification, R.string.KCNumberOfUnreadJoinCircleRequestsDidUpdateNotification,
                R.string.KCNumberOfUnreadFriendRequestsDidUpdateNotification}) {
            filter.addAction(getString(action));
        }
        receiver = new MainActivityReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        // The main screen is shown to a logged-in user: start the realtime updates, unless they
        // already run or are being authorized (log-out clears subscribed).
        RealtimeManager realtimeManager = RealtimeManager.getInstance();
        if (!realtimeManager.subscribed && !realtimeManager.authorizing) {
            realtimeManager.connect();
            // As after a break: what came while no connection ran (as before the log-in) is fetched
            VelvilioApp.instance.onPubNubBreak();
        } else {
            // What came while no main screen listened (as chat invites by realtime) is counted again
            VelvilioApp.instance.refreshUnreadCounts();
        }

        // A post kept from a tapped push notification (the app was in the background) opens over
        // the main screen
        AppUtils.openPendingDeepLink(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public KCSearchView getSearchView() {
        return searchView;
    }

    public void setToolbarTitle(String title) {
        setTitle2(title);
    }

    /** Shows the count in the tab's title; no count when there is nothing unread. */
    public static void setTabBadge(MainActivity activity, int tab, int count) {
        TabLayout.Tab tabView = activity.tabLayout.getTabAt(tab);
        if (tabView != null) {
            String title = activity.getString(TAB_TITLES[tab]);
            tabView.setText(count > 0 ? title + " (" + count + ")" : title);
        }
    }

    public static void refreshAllBadges(MainActivity activity) {
        refreshHomeBadge(activity);
        refreshCirclesBadge(activity);
        refreshChatsBadge(activity);
        refreshFriendsBadge(activity);
    }

    public static void refreshHomeBadge(MainActivity activity) {
        setTabBadge(activity, TAB_HOME, VelvilioApp.instance.getUnreadChatInvites());
    }

    public static void refreshCirclesBadge(MainActivity activity) {
        setTabBadge(activity, TAB_CIRCLES, VelvilioApp.instance.getUnreadJoinRequests());
    }

    public static void refreshChatsBadge(MainActivity activity) {
        setTabBadge(activity, TAB_CHATS, VelvilioApp.instance.getUnreadChatMessages() + VelvilioApp.instance.getUnreadGroupMessages());
    }

    public static void refreshFriendsBadge(MainActivity activity) {
        setTabBadge(activity, TAB_FRIENDS, VelvilioApp.instance.getUnreadFriendRequests());
    }
}
