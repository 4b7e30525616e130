/*
 * Looks up every view the user profile screen needs by resource id and stores each one in a field
 * of that activity, then clears those fields on unbind. Either constructor must run after the
 * activity's layout is set, because each lookup is required and fails if the view is absent or of
 * another type. The object holds one target reference; unbind releases it and the views, and may
 * be called only once.
 */
package me.velvilio.velvilio.ui.users.profile;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiButton;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;

public class UserProfileActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared in unbind; null means the bindings have already been
   * released.
   */
  private UserProfileActivity target;

  public UserProfileActivity_ViewBinding(UserProfileActivity target) {
    // Uses the window's decor view as the root, so the search covers the whole content layout
    // rather than one subtree.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Takes an explicit root, which lets a caller bind against any view that contains all the ids
   * listed below.
   */
  public UserProfileActivity_ViewBinding(UserProfileActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing from the layout or the view cannot be
    // cast to the requested class, and puts this field description in its message. A layout change
    // that drops or retypes a view therefore fails here at bind time rather than later.
    target.mAvatarImageView = Utils.findRequiredViewAsType(source, R.id.avatarImageView, "field 'mAvatarImageView'", ImageView.class);
    target.mDisplayNameTextView = Utils.findRequiredViewAsType(source, R.id.displayNameTextView, "field 'mDisplayNameTextView'", EmojiTextView.class);
    target.mUsernameTextView = Utils.findRequiredViewAsType(source, R.id.usernameTextView, "field 'mUsernameTextView'", TextView.class);
    target.mAgeSexLocationLinearLayout = Utils.findRequiredViewAsType(source, R.id.ageSexLocationLinearLayout, "field 'mAgeSexLocationLinearLayout'", LinearLayout.class);
    target.mGenderImageView = Utils.findRequiredViewAsType(source, R.id.genderImageView, "field 'mGenderImageView'", ImageView.class);
    target.mAgeTextView = Utils.findRequiredViewAsType(source, R.id.ageTextView, "field 'mAgeTextView'", TextView.class);
    target.mRegionTextView = Utils.findRequiredViewAsType(source, R.id.regionTextView, "field 'mRegionTextView'", TextView.class);
    target.mIntroTextView = Utils.findRequiredViewAsType(source, R.id.introTextView, "field 'mIntroTextView'", EmojiTextView.class);
    target.mMainActionButton = Utils.findRequiredViewAsType(source, R.id.mainActionButton, "field 'mMainActionButton'", EmojiButton.class);
    // The next six fields make up the mutual friends group: wrapper, title, list, left and right
    // gradient images, and a progress bar.
    target.mMutualFriendsWrapperRelativeLayout = Utils.findRequiredViewAsType(source, R.id.mutualFriendsWrapperRelativeLayout, "field 'mMutualFriendsWrapperRelativeLayout'", RelativeLayout.class);
    target.mMutualFriendsTitle = Utils.findRequiredViewAsType(source, R.id.mutualFriendsTitle, "field 'mMutualFriendsTitle'", EmojiTextView.class);
    target.mMutualFriendsRecyclerView = Utils.findRequiredViewAsType(source, R.id.mutualFriendsRecyclerView, "field 'mMutualFriendsRecyclerView'", RecyclerView.class);
    target.mMutualFriendsLeftGradientImageView = Utils.findRequiredViewAsType(source, R.id.mutualFriendsLeftGradientImageView, "field 'mMutualFriendsLeftGradientImageView'", ImageView.class);
    target.mMutualFriendsRightGradientImageView = Utils.findRequiredViewAsType(source, R.id.mutualFriendsRightGradientImageView, "field 'mMutualFriendsRightGradientImageView'", ImageView.class);
    target.mMutualFriendsProgressBar = Utils.findRequiredViewAsType(source, R.id.mutualFriendsProgressBar, "field 'mMutualFriendsProgressBar'", ProgressBar.class);
    // Two parallel groups follow, admin-of show circles and joined show circles, each with a
    // wrapper, a title, a list and a loading layout.
    target.mAdminOfShowCirclesWrapperRelativeLayout = Utils.findRequiredViewAsType(source, R.id.adminOfShowCirclesWrapperRelativeLayout, "field 'mAdminOfShowCirclesWrapperRelativeLayout'", RelativeLayout.class);
    target.mAdminOfShowCirclesTitle = Utils.findRequiredViewAsType(source, R.id.adminOfShowCirclesTitle, "field 'mAdminOfShowCirclesTitle'", EmojiTextView.class);
    target.mAdminOfShowCirclesRecyclerView = Utils.findRequiredViewAsType(source, R.id.adminOfShowCirclesRecyclerView, "field 'mAdminOfShowCirclesRecyclerView'", RecyclerView.class);
    target.mAdminOfShowCirclesLoadingRelativeLayout = Utils.findRequiredViewAsType(source, R.id.adminOfShowCirclesLoadingRelativeLayout, "field 'mAdminOfShowCirclesLoadingRelativeLayout'", RelativeLayout.class);
    target.mJoinedShowCirclesWrapperRelativeLayout = Utils.findRequiredViewAsType(source, R.id.joinedShowCirclesWrapperRelativeLayout, "field 'mJoinedShowCirclesWrapperRelativeLayout'", RelativeLayout.class);
    target.mJoinedShowCirclesTitle = Utils.findRequiredViewAsType(source, R.id.joinedShowCirclesTitle, "field 'mJoinedShowCirclesTitle'", EmojiTextView.class);
    target.mJoinedShowCirclesRecyclerView = Utils.findRequiredViewAsType(source, R.id.joinedShowCirclesRecyclerView, "field 'mJoinedShowCirclesRecyclerView'", RecyclerView.class);
    target.mJoinedShowCirclesLoadingRelativeLayout = Utils.findRequiredViewAsType(source, R.id.joinedShowCirclesLoadingRelativeLayout, "field 'mJoinedShowCirclesLoadingRelativeLayout'", RelativeLayout.class);
    target.mViewUserWallLinearLayout = Utils.findRequiredViewAsType(source, R.id.viewUserWallLinearLayout, "field 'mViewUserWallLinearLayout'", LinearLayout.class);
    target.mLatestPostWrapper = Utils.findRequiredViewAsType(source, R.id.latestPostWrapper, "field 'mLatestPostWrapper'", RelativeLayout.class);
    // Bound with the untyped lookup, so this field is a plain View and only its presence is
    // checked.
    target.mLatestPostWrapperAdjustmentView = Utils.findRequiredView(source, R.id.latestPostWrapperAdjustmentView, "field 'mLatestPostWrapperAdjustmentView'");
    target.mHashtagsSectionRelativeLayout = Utils.findRequiredViewAsType(source, R.id.hashtagsSectionRelativeLayout, "field 'mHashtagsSectionRelativeLayout'", RelativeLayout.class);
    target.mHashtagsLinearLayout = Utils.findRequiredViewAsType(source, R.id.hashtagsLinearLayout, "field 'mHashtagsLinearLayout'", LinearLayout.class);
    // The footer views: wrapper layout, button and progress bar.
    target.mFooterWrapper = Utils.findRequiredViewAsType(source, R.id.footerWrapper, "field 'mFooterWrapper'", RelativeLayout.class);
    target.mFooterButton = Utils.findRequiredViewAsType(source, R.id.footerButton, "field 'mFooterButton'", Button.class);
    target.mFooterProgressBar = Utils.findRequiredViewAsType(source, R.id.footerProgressBar, "field 'mFooterProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    // Copies the target into a local before clearing the field, so the views can still be nulled
    // after this object stops holding the activity.
    UserProfileActivity target = this.target;
    // A second call finds the target already null and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here, so adding a bound view means adding a
    // line to both lists; a view left out would outlive the unbind.
    target.mAvatarImageView = null;
    target.mDisplayNameTextView = null;
    target.mUsernameTextView = null;
    target.mAgeSexLocationLinearLayout = null;
    target.mGenderImageView = null;
    target.mAgeTextView = null;
    target.mRegionTextView = null;
    target.mIntroTextView = null;
    target.mMainActionButton = null;
    target.mMutualFriendsWrapperRelativeLayout = null;
    target.mMutualFriendsTitle = null;
    target.mMutualFriendsRecyclerView = null;
    target.mMutualFriendsLeftGradientImageView = null;
    target.mMutualFriendsRightGradientImageView = null;
    target.mMutualFriendsProgressBar = null;
    target.mAdminOfShowCirclesWrapperRelativeLayout = null;
    target.mAdminOfShowCirclesTitle = null;
    target.mAdminOfShowCirclesRecyclerView = null;
    target.mAdminOfShowCirclesLoadingRelativeLayout = null;
    target.mJoinedShowCirclesWrapperRelativeLayout = null;
    target.mJoinedShowCirclesTitle = null;
    target.mJoinedShowCirclesRecyclerView = null;
    target.mJoinedShowCirclesLoadingRelativeLayout = null;
    target.mViewUserWallLinearLayout = null;
    target.mLatestPostWrapper = null;
    target.mLatestPostWrapperAdjustmentView = null;
    target.mHashtagsSectionRelativeLayout = null;
    target.mHashtagsLinearLayout = null;
    target.mFooterWrapper = null;
    target.mFooterButton = null;
    target.mFooterProgressBar = null;
  }
}
