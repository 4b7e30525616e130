/*
 * ButterKnife binding for SuggestedFriendsOnWallsViewHolder. The constructor looks up a linear
 * layout by id in the source view. unbind clears the stored holder and throws
 * IllegalStateException on any call after the first.
 */
package me.velvilio.velvilio.ui.posts.common;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class SuggestedFriendsOnWallsViewHolder_ViewBinding implements Unbinder {
    private SuggestedFriendsOnWallsViewHolder target;

	public SuggestedFriendsOnWallsViewHolder_ViewBinding(SuggestedFriendsOnWallsViewHolder target, View source) {
        this.target = target;

		LinearLayout wrapperLinearLayout = Utils.findRequiredViewAsType(source, R.id.withText, "field 'mWrapperLinearLayout'", LinearLayout.class);
		throw null;
	}

    @Override
    public void unbind() {
        SuggestedFriendsOnWallsViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

    }
}
