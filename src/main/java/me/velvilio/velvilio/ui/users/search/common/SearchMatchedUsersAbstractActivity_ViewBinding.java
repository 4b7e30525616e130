/*
 * Fills the activity's five view fields by looking up each id under a root view. The one-argument
 * constructor uses the window's decor view as that root, and the two-argument one takes an
 * explicit root. ButterKnife's `findRequiredViewAsType` throws if a view is missing or has the
 * wrong type, so the layout must contain all five ids.
 */
package me.velvilio.velvilio.ui.users.search.common;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.PlaceholderView;

public class SearchMatchedUsersAbstractActivity_ViewBinding implements Unbinder {
    public SearchMatchedUsersAbstractActivity_ViewBinding(final SearchMatchedUsersAbstractActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public SearchMatchedUsersAbstractActivity_ViewBinding(final SearchMatchedUsersAbstractActivity target,
                                                          final View source) {
        target.mNoDataView = Utils.findRequiredViewAsType(source, R.id.noDataView, "field 'mNoDataView'", PlaceholderView.class);
        target.mNonFriendsRecyclerView = Utils.findRequiredViewAsType(source, R.id.nonFriendsRecyclerView, "field 'mNonFriendsRecyclerView'", RecyclerView.class);
        target.mFriendsRecyclerView = Utils.findRequiredViewAsType(source, R.id.friendsRecyclerView, "field 'mFriendsRecyclerView'", RecyclerView.class);
        target.mNonFriendsTextView = Utils.findRequiredViewAsType(source, R.id.nonFriendsTextView, "field 'mNonFriendsTextView'", TextView.class);
        target.mFriendsTextView = Utils.findRequiredViewAsType(source, R.id.friendsTextView, "field 'mFriendsTextView'", TextView.class);
    }

    /**
     * Does nothing, so the activity keeps its view references after unbinding.
     */
    @Override
    public void unbind() {
    }
}
