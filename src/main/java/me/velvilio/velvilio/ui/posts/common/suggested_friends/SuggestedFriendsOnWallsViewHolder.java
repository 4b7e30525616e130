/*
 * Shows a horizontally scrolling strip of suggested users inside a list item, and hides the whole
 * strip when there are none. The constructor binds the wrapper view, then sets up the inner
 * RecyclerView with a SuggestedUsersAdapter, spacing, a touch listener and an ItemTouchHelper.
 * setSuggestedFriends compares the incoming users' names with the last set it saw and returns
 * early on a match. Otherwise it toggles the wrapper's visibility and swaps the adapter's list and
 * count. The constructor has to finish first, because setSuggestedFriends relies on the bound
 * wrapper and on the adapter.
 */
package me.velvilio.velvilio.ui.posts.common.suggested_friends;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import app.helpers.AppUtils;
import app.model2.User;
import app.news.list.NewsItemDecoration;
import app.news.list.reorder.ReorderableItemTouchCallback;
import app.ui.posts.holder.suggested.SuggestedUsersAdapter;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;

import org.apache.commons.collections4.CollectionUtils;

public class SuggestedFriendsOnWallsViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout mWrapperLinearLayout;

    /**
     * Starts empty, so if the names of the first list come back empty, the first call returns
     * early and leaves the wrapper's visibility as inflated.
     */
    public List<String> lastSuggestedNames = new ArrayList<>();
    public final SuggestedUsersAdapter adapter;

    public SuggestedFriendsOnWallsViewHolder(View itemView) {
        super(itemView);

        // Fills mWrapperLinearLayout through SuggestedFriendsOnWallsViewHolder_ViewBinding, which
        // fails at once if the layout lacks the wrapper id.
        ButterKnife.bind(this, itemView);

        RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
        // Create the suggested users adapter
        adapter = new SuggestedUsersAdapter();
        // Set performance optimization
        recyclerView.setHasFixedSize(true);
        // Set adapter
        recyclerView.setAdapter(adapter);
        // Set layout manager (horizontal)
        recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Add item decoration
        recyclerView.addItemDecoration(new NewsItemDecoration.HorizontalSpacingDecoration(16.0F));
        // Prevent the vertical scrolling when scrolling the users list horizontally
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            // Start point of the current gesture, recorded on ACTION_DOWN and compared against on
            // each ACTION_MOVE.
            private float downX;
            private float downY;

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                int action = e.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        downX = e.getX();
                        downY = e.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A drag from (100,50) to (130,60) moves 30 horizontally against 10
                        // vertically, so the parent list is stopped from stealing it. An equal or
                        // mostly vertical move leaves the parent free to scroll.
                        if (Math.abs(e.getX() - downX) > Math.abs(e.getY() - downY)) {
                            rv.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                }

                // Returning false means the listener only watches, and the RecyclerView still
                // handles every touch itself.
                return false;
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }
        });

        // Setup item touch handling
        ReorderableItemTouchCallback reorderableScrollUpCallback = new ReorderableItemTouchCallback(adapter, true, false, true);
        // The callback shares the same adapter, so reorder drags act on the list set in
        // setSuggestedFriends.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(reorderableScrollUpCallback);

        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    public void setSuggestedFriends(List<User> users) {
        List<String> newSuggestedNames = AppUtils.getUserNames(users);
        // Equality is by names in order, so a list with the same names but changed user details is
        // not redrawn.
        if (lastSuggestedNames.equals(newSuggestedNames))
            return;

        lastSuggestedNames = newSuggestedNames;

        // A null list counts as empty here, so it hides the wrapper and leaves the adapter with a
        // fresh empty list.
        if (!CollectionUtils.isEmpty(users)) {
            if (mWrapperLinearLayout.getVisibility() != View.VISIBLE) {
                mWrapperLinearLayout.setVisibility(View.VISIBLE);
            }
            adapter.suggestedUsers = users;
            // The adapter keeps its count apart from its list, so it is reset to the list size
            // before notifyDataSetChanged redraws every item.
            adapter.itemCount = adapter.suggestedUsers.size();
            adapter.notifyDataSetChanged();
        } else {
            mWrapperLinearLayout.setVisibility(View.GONE);
            adapter.suggestedUsers = new ArrayList<>();
            adapter.itemCount = adapter.suggestedUsers.size();
            adapter.notifyDataSetChanged();
        }
    }
}
