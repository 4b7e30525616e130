/*
 * Connects SuggestedFriendsOnWallsViewHolder to its layout: the constructor finds the required
 * wrapper view by id and stores it in the holder's field, and unbind does nothing.
 */
package me.velvilio.velvilio.ui.posts.common.suggested_friends;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class SuggestedFriendsOnWallsViewHolder_ViewBinding implements Unbinder {
    public SuggestedFriendsOnWallsViewHolder_ViewBinding(SuggestedFriendsOnWallsViewHolder target, View source) {
        target.mWrapperLinearLayout = Utils.findRequiredViewAsType(source, R.id.wrapperLinearLayout, "field 'mWrapperLinearLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
    }
}
