/*
 * Hosts the chat message search: a ViewPager of result pages with a TabLayout placed in the
 * toolbar, plus a KCSearchView whose queries go to a SearchQueryListener. The starting tab and the
 * query come from the intent. Selecting a tab moves the pager and swaps the search hint so it
 * names the kind of chat being searched. The tab listener is added in onCreate and removed in
 * onDestroy.
 */
package me.velvilio.velvilio.ui.chats.search.overview;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.segment.analytics.Properties;

import app.analytics.AnalyticsTracker;
import app.ui.base.BaseActivity;

import chat.search.list.ChatSearchPagerAdapter;
import chat.search.list.SearchQueryListener;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.KCSearchView;

public class ChatSearchOverviewActivity extends BaseActivity.ToolbarActivity implements TabLayout.OnTabSelectedListener {

    public String searchString;

    public ViewPager viewPager;
    public TabLayout tabLayout;

    public KCSearchView searchView;


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());

        // onCreate attaches this listener before searchView is looked up, so the hint is updated
        // only once the view exists.
        if (searchView != null) {
            updateQueryHint();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    public KCSearchView getSearchView() {
        return searchView;
    }

    public final void updateQueryHint() {
        // Page 0 searches post chats and every other page searches regular chats; for example,
        // opening with selectedTabIndex 1 shows the regular-chat hint.
        searchView.setQueryHint(getString(viewPager.getCurrentItem() == 0 ?
                R.string._SearchChats_SearchPostChatMessages : R.string._SearchChats_SearchRegularChatMessages));
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chats);

        initToolbar();

        setTitle2("");

        // Without the extra, the first tab is shown.
        int selectedTabIndex = getIntent().getIntExtra("selectedTabIndex", 0);
        searchString = getIntent().getStringExtra("searchString");

        ChatSearchPagerAdapter adapter = new ChatSearchPagerAdapter(getSupportFragmentManager(), getResources());
        viewPager = findViewById(R.id.chatsViewPager);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(selectedTabIndex);

        // The tab strip is inflated without a parent and then added to the toolbar, so it sits
        // inside the toolbar rather than in the page layout.
        tabLayout = (TabLayout) LayoutInflater.from(toolbar.getContext()).inflate(R.layout.top_tab, null);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);
        toolbar.addView(tabLayout);

        searchView = findViewById(R.id.searchView);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The searchable info, hint, visibility and query listener are set up only when the search
        // service is available.
        if (null != searchManager) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            updateQueryHint();
            searchView.setVisibility(View.VISIBLE);
            searchView.setOnQueryTextListener(new SearchQueryListener(this));
        }

        if (TextUtils.isEmpty(searchString)) {
            // setQuery with submit false fills the box without submitting a search; a null or
            // empty extra leaves it blank.
            searchView.setQuery("", false);
        } else {
            searchView.setQuery(searchString, false);
        }

        AnalyticsTracker.trackEvent("Perform Chat Messages Search", (Properties) null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tabLayout.removeOnTabSelectedListener(this);
    }
}
