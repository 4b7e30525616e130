/*
 * ButterKnife binding for SuggestedCirclesOnWallsViewHolder. Its constructor looks up the seven
 * views the card uses by id in the given view, checks each against its expected class and stores
 * it in the holder's matching public field. Every lookup is required, so a layout lacking an id or
 * using another view class fails here with the quoted field name. unbind does nothing, leaving the
 * fields in place.
 */
package me.velvilio.velvilio.ui.posts.common.suggested_circles;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.SquareImageView;

public class SuggestedCirclesOnWallsViewHolder_ViewBinding implements Unbinder {

    public SuggestedCirclesOnWallsViewHolder_ViewBinding(SuggestedCirclesOnWallsViewHolder target, View view) {
        target.mTitleTextView = Utils.findRequiredViewAsType(view, R.id.titleTextView, "field 'mTitleTextView'", TextView.class);
        target.mAnotherCircleTextView = Utils.findRequiredViewAsType(view, R.id.anotherCircleTextView, "field 'mAnotherCircleTextView'", TextView.class);
        // Typed as LinearLayout, so the layout's circleWrapperView must be one for binding to
        // succeed.
        target.mCircleWrapperView = Utils.findRequiredViewAsType(view, R.id.circleWrapperView, "field 'mCircleWrapperView'", LinearLayout.class);
        // Checked against the app's SquareImageView, matching the holder's field type.
        target.mLogoImageView = Utils.findRequiredViewAsType(view, R.id.logoImageView, "field 'mLogoImageView'", SquareImageView.class);
        target.mNameTextView = Utils.findRequiredViewAsType(view, R.id.nameTextView, "field 'mNameTextView'", TextView.class);
        target.mIntroTextView = Utils.findRequiredViewAsType(view, R.id.introTextView, "field 'mIntroTextView'", TextView.class);
        target.mJoinButton = Utils.findRequiredViewAsType(view, R.id.joinButton, "field 'mJoinButton'", Button.class);
    }

    @Override
    public void unbind() {

    }
}
