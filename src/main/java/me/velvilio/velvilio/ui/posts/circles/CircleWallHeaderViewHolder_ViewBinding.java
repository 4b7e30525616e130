/*
 * Looks up each header view by its layout id and stores it in the matching field of
 * CircleWallHeaderViewHolder, which the holder's ButterKnife.bind call relies on.
 * findRequiredViewAsType throws, naming the field, if an id is absent from the inflated layout or
 * holds a view of another type.
 */
package me.velvilio.velvilio.ui.posts.circles;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class CircleWallHeaderViewHolder_ViewBinding implements Unbinder {
  /**
   * All lookups happen here and no reference to the holder is kept, so unbind has nothing it could
   * clear.
   */
  public CircleWallHeaderViewHolder_ViewBinding(CircleWallHeaderViewHolder target, View source) {
    target.mCircleLogoImageView = Utils.findRequiredViewAsType(source, R.id.circleLogoImageView, "field 'mCircleLogoImageView'", ImageView.class);
    // The field is filled from the id ownerLabelButton, so renaming either the field or the id
    // needs the other side checked; the view must still be a TextView or subclass.
    target.mOwnerLabelTextView = Utils.findRequiredViewAsType(source, R.id.ownerLabelButton, "field 'mOwnerLabelTextView'", TextView.class);
    target.mJoinCircleButton = Utils.findRequiredViewAsType(source, R.id.joinCircleButton, "field 'mJoinCircleButton'", Button.class);
    target.mHashtagsSectionRelativeLayout = Utils.findRequiredViewAsType(source, R.id.hashtagsSectionRelativeLayout, "field 'mHashtagsSectionRelativeLayout'", RelativeLayout.class);
    target.mHashtagsLinearLayout = Utils.findRequiredViewAsType(source, R.id.hashtagsLinearLayout, "field 'mHashtagsLinearLayout'", LinearLayout.class);
    target.mHashtagsSectionLeftGradient = Utils.findRequiredViewAsType(source, R.id.hashtagsSectionLeftGradient, "field 'mHashtagsSectionLeftGradient'", ImageView.class);
    target.mHashtagsSectionRightGradient = Utils.findRequiredViewAsType(source, R.id.hashtagsSectionRightGradient, "field 'mHashtagsSectionRightGradient'", ImageView.class);
    target.mFeatureWrapperFrameLayout = Utils.findRequiredViewAsType(source, R.id.featureWrapperFrameLayout, "field 'mFeatureWrapperFrameLayout'", FrameLayout.class);
    target.mFeatureTextView = Utils.findRequiredViewAsType(source, R.id.featureTextView, "field 'mFeatureTextView'", TextView.class);
    target.mArrowImageView = Utils.findRequiredViewAsType(source, R.id.arrowImageView, "field 'mArrowImageView'", ImageView.class);
  }

  /**
   * Fields stay assigned after this call, so the holder keeps its views until it is itself
   * released.
   */
  @Override
  public void unbind() {
    // Nothing to release
  }
}
