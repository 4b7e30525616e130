/*
 * ButterKnife binding for SuggestedCirclesOnWallsViewHolder. The constructor looks up a text view
 * by id in the source view. unbind clears the stored holder and throws IllegalStateException if it
 * is called a second time.
 */
package me.velvilio.velvilio.ui.posts.common;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class SuggestedCirclesOnWallsViewHolder_ViewBinding implements Unbinder {
    private SuggestedCirclesOnWallsViewHolder target;

	public SuggestedCirclesOnWallsViewHolder_ViewBinding(SuggestedCirclesOnWallsViewHolder target, View source) {
        this.target = target;

		TextView titleTextView = Utils.findRequiredViewAsType(source, R.id.text2, "field 'mTitleTextView'", TextView.class);
		throw null;
	}

    @Override
    public void unbind() {
        SuggestedCirclesOnWallsViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

    }
}
