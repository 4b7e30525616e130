/*
 * Hosts a chat picker: a view pager of picker pages, whose tabs sit inside the toolbar, plus a
 * search view. Tab selection drives the pager page, and the page then drives the search hint.
 * Intent extras set the confirmation title and menu item strings that the pager adapter passes on
 * to its pages. Query text changes go to a ChatPickerSearchListener that is given this activity.
 */
package me.velvilio.velvilio.ui.chats.picker;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import chats.picker.ChatPickerPagerAdapter;
import chats.picker.ChatPickerSearchListener;
import app.ui.base.BaseActivity;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.KCSearchView;

public class ChatPickerActivity extends BaseActivity.ToolbarActivity implements TabLayout.OnTabSelectedListener {

    public ViewPager viewPager;
    public TabLayout tabLayout;

    public KCSearchView searchView;
    public String queryText;

    /**
     * The lint suppression covers inflating the tab layout with a null parent; it is attached to
     * the toolbar by hand afterwards.
     */
    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chats);
        initToolbar();

        // Hide the main title
        setTitle2("");

        // Without these extras, the share-to-chat confirmation title and the share menu item
        // strings are used.
        int confirmationTitleRes = getIntent().getIntExtra("confirmationTitle",R.string._Chats_ShareToSelectedChatConfirmation);
        int confirmationMenuItemRes = getIntent().getIntExtra("confirmationMenuItem",R.string._Chats_ShareMenuItem);
        ChatPickerPagerAdapter pagerAdapter = new ChatPickerPagerAdapter(getSupportFragmentManager(), getResources(),
                confirmationTitleRes, confirmationMenuItemRes);
        viewPager = findViewById(R.id.chatsViewPager);
        viewPager.setAdapter(pagerAdapter);

        LayoutInflater inflater = LayoutInflater.from(toolbar.getContext());
        tabLayout = (TabLayout) inflater.inflate(R.layout.top_tab,null);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);
        // Adding the tabs to the toolbar puts them where the title would be, which is why the
        // title was cleared above.
        toolbar.addView(tabLayout);

        searchView = findViewById(R.id.searchView);
        SearchableInfo searchableInfo;
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // With no search service, the search view gets neither searchable info, a hint, a
        // visibility change nor a query listener. It is still given a query below.
        if (searchManager != null) {
            searchableInfo = searchManager.getSearchableInfo(getComponentName());
            searchView.setSearchableInfo(searchableInfo);

            // Setup search hint
            updateSearchHint();

            searchView.setVisibility(View.VISIBLE);
            searchView.setOnQueryTextListener(new ChatPickerSearchListener(this));
        }

        // Passing false sets the text without submitting it. An empty query is set when there is
        // no saved text, so that every chat is listed.
        if (!TextUtils.isEmpty(queryText)) {
            searchView.setQuery(queryText,false);
        } else {
            // Empty search by default to show all chats
            searchView.setQuery("",false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener stops the tab layout from calling back into this activity once it
        // has been destroyed.
        tabLayout.removeOnTabSelectedListener(this);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Update viewPager
        viewPager.setCurrentItem(tab.getPosition());

        // Update search hint accordingly
        if (searchView != null) {
            updateSearchHint();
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

    public final void updateSearchHint() {
        // Page 0 gets the posts hint, and every other page gets the recipients hint: switching
        // from tab 0 to tab 1 changes the hint from posts to recipients.
        searchView.setQueryHint(getString((viewPager.getCurrentItem() == 0 ? R.string._Chats_SearchPosts : R.string._Chats_SearchRecipients)));
    }
}
