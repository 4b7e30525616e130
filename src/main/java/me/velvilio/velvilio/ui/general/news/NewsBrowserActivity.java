/*
 * Hosts a three-page ViewPager of news lists built by NewsPagerAdapter, with a tab layout inflated
 * into the toolbar and linked to the pager. The intent extra "selectedKey" picks the first page:
 * "friends" opens page 1, "my" page 2, and anything else, including no extra, page 0. The page
 * shown at start and each tab selected afterwards are reported to analytics through
 * trackSelectedTab.
 */
package me.velvilio.velvilio.ui.general.news;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.analytics.AnalyticsTracker;
import app.ui.base.BaseActivity;
import app.news.feed.NewsPagerAdapter;

import me.velvilio.velvilio.R;

public class NewsBrowserActivity extends BaseActivity.NavToolbarActivity implements TabLayout.OnTabSelectedListener {
    public TabLayout tabLayout;
    public ViewPager viewPager;

    /**
     * Maps the pager's current page to one analytics call; page 1 reports friends' want-to-chat
     * news, page 2 the user's own want-to-chat news, and page 0 or any other index reports latest
     * news.
     */
    public final void trackSelectedTab() {
        switch (viewPager.getCurrentItem()) {
            case 1 :        // Friend News
                AnalyticsTracker.trackViewFriendsWantToChatNews(1);
                break;

            case 2 :        // Want to chat
                AnalyticsTracker.trackViewMyWantToChatNews(1);
                break;

            case 0 : default :
                AnalyticsTracker.trackViewLatestNews(1);
                break;
        }
    }

    //region - Activity lifecycle
    @SuppressLint("InflateParams") @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_browser);

        initToolbar();
        setTitle2("");

        NewsPagerAdapter adapter = new NewsPagerAdapter(getSupportFragmentManager(), getResources());
        viewPager = (ViewPager) findViewById(R.id.newsViewPager);
        viewPager.setAdapter(adapter);
        // A key other than "friends" or "my" leaves the pager on page 0.
        String selectedKey = getIntent().getStringExtra("selectedKey");
        if (selectedKey != null) {
            if (selectedKey.equals("friends")) {
                viewPager.setCurrentItem(1);
            }
            else if (selectedKey.equals("my")) {
                viewPager.setCurrentItem(2);
            }
        }
        // Reports the initial page once; later tab selections are reported in onTabSelected.
        trackSelectedTab();

        // Top tab layout
        LayoutInflater inflater = LayoutInflater.from(toolbar.getContext());
        // Inflated with no parent because it is attached by hand to the toolbar below, which is
        // why the lint warning is suppressed.
        tabLayout = (TabLayout) inflater.inflate(R.layout.top_tab, null);
        // Links tabs and pages, so the tab titles follow the pager adapter and swiping the pager
        // moves the selected tab.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);

        toolbar.addView(tabLayout);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Paired with tabLayout.addOnTabSelectedListener(this) in onCreate.
        tabLayout.removeOnTabSelectedListener(this);
    }
    //endregion - Activity lifecycle

    //region - TabLayout.OnTabSelectedListener
    @Override public void onTabSelected(TabLayout.Tab tab) {
        // Moves the pager to the tapped tab before reporting, so trackSelectedTab reads the new
        // page.
        viewPager.setCurrentItem(tab.getPosition());
        trackSelectedTab();
    }
    /**
     * Unselecting or reselecting a tab changes nothing and reports nothing.
     */
    @Override public void onTabUnselected(TabLayout.Tab tab) { }
    @Override public void onTabReselected(TabLayout.Tab tab) { }
    //endregion - TabLayout.OnTabSelectedListener
}
