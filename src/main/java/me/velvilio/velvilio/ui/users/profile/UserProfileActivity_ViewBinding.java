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

import d.b.a_2;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiButton;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;

/**
 * Assigns every view field of UserProfileActivity from ids in its layout, in a single pass.
 */
public class UserProfileActivity_ViewBinding implements Unbinder {
  public UserProfileActivity_ViewBinding(UserProfileActivity target) {
    // Uses the window's decor view as the root. It must therefore run after setContentView,
    // because before that none of these ids can be found.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each id must exist under source, and the view found there must fit the class named beside it.
   * A new view field in UserProfileActivity needs a line here with a matching id and type. The
   * quoted name after each id should follow the field when it is renamed.
   */
  public UserProfileActivity_ViewBinding(UserProfileActivity target, View source) {
    target.mAvatarImageView = a_2.a(source, R.id.avatarImageView, "field 'mAvatarImageView'", ImageView.class);
    target.mDisplayNameTextView = a_2.a(source, R.id.displayNameTextView, "field 'mDisplayNameTextView'", EmojiTextView.class);
    target.mUsernameTextView = a_2.a(source, R.id.usernameTextView, "field 'mUsernameTextView'", TextView.class);
    target.mAgeSexLocationLinearLayout = a_2.a(source, R.id.ageSexLocationLinearLayout, "field 'mAgeSexLocationLinearLayout'", LinearLayout.class);
    target.mGenderImageView = a_2.a(source, R.id.genderImageView, "field 'mGenderImageView'", ImageView.class);
    target.mAgeTextView = a_2.a(source, R.id.ageTextView, "field 'mAgeTextView'", TextView.class);
    target.mRegionTextView = a_2.a(source, R.id.regionTextView, "field 'mRegionTextView'", TextView.class);
    target.mIntroTextView = a_2.a(source, R.id.introTextView, "field 'mIntroTextView'", EmojiTextView.class);
    target.mMainActionButton = a_2.a(source, R.id.mainActionButton, "field 'mMainActionButton'", EmojiButton.class);
    target.mMutualFriendsWrapperRelativeLayout = a_2.a(source, R.id.mutualFriendsWrapperRelativeLayout, "field 'mMutualFriendsWrapperRelativeLayout'", RelativeLayout.class);
    target.mMutualFriendsTitle = a_2.a(source, R.id.mutualFriendsTitle, "field 'mMutualFriendsTitle'", EmojiTextView.class);
    target.mMutualFriendsRecyclerView = a_2.a(source, R.id.mutualFriendsRecyclerView, "field 'mMutualFriendsRecyclerView'", RecyclerView.class);
    target.mMutualFriendsLeftGradientImageView = a_2.a(source, R.id.mutualFriendsLeftGradientImageView, "field 'mMutualFriendsLeftGradientImageView'", ImageView.class);
    target.mMutualFriendsRightGradientImageView = a_2.a(source, R.id.mutualFriendsRightGradientImageView, "field 'mMutualFriendsRightGradientImageView'", ImageView.class);
    target.mMutualFriendsProgressBar = a_2.a(source, R.id.mutualFriendsProgressBar, "field 'mMutualFriendsProgressBar'", ProgressBar.class);
    target.mAdminOfShowCirclesWrapperRelativeLayout = a_2.a(source, R.id.adminOfShowCirclesWrapperRelativeLayout, "field 'mAdminOfShowCirclesWrapperRelativeLayout'", RelativeLayout.class);
    target.mAdminOfShowCirclesTitle = a_2.a(source, R.id.adminOfShowCirclesTitle, "field 'mAdminOfShowCirclesTitle'", EmojiTextView.class);
    target.mAdminOfShowCirclesRecyclerView = a_2.a(source, R.id.adminOfShowCirclesRecyclerView, "field 'mAdminOfShowCirclesRecyclerView'", RecyclerView.class);
    target.mAdminOfShowCirclesLoadingRelativeLayout = a_2.a(source, R.id.adminOfShowCirclesLoadingRelativeLayout, "field 'mAdminOfShowCirclesLoadingRelativeLayout'", RelativeLayout.class);
    target.mJoinedShowCirclesWrapperRelativeLayout = a_2.a(source, R.id.joinedShowCirclesWrapperRelativeLayout, "field 'mJoinedShowCirclesWrapperRelativeLayout'", RelativeLayout.class);
    target.mJoinedShowCirclesTitle = a_2.a(source, R.id.joinedShowCirclesTitle, "field 'mJoinedShowCirclesTitle'", EmojiTextView.class);
    target.mJoinedShowCirclesRecyclerView = a_2.a(source, R.id.joinedShowCirclesRecyclerView, "field 'mJoinedShowCirclesRecyclerView'", RecyclerView.class);
    target.mJoinedShowCirclesLoadingRelativeLayout = a_2.a(source, R.id.joinedShowCirclesLoadingRelativeLayout, "field 'mJoinedShowCirclesLoadingRelativeLayout'", RelativeLayout.class);
    target.mViewUserWallLinearLayout = a_2.a(source, R.id.viewUserWallLinearLayout, "field 'mViewUserWallLinearLayout'", LinearLayout.class);
    target.mLatestPostWrapper = a_2.a(source, R.id.latestPostWrapper, "field 'mLatestPostWrapper'", RelativeLayout.class);
    // No class is given for this id, so the field receives the view found as a plain View.
    target.mLatestPostWrapperAdjustmentView = a_2.a(source, R.id.latestPostWrapperAdjustmentView, "field 'mLatestPostWrapperAdjustmentView'");
    target.mHashtagsSectionRelativeLayout = a_2.a(source, R.id.hashtagsSectionRelativeLayout, "field 'mHashtagsSectionRelativeLayout'", RelativeLayout.class);
    target.mHashtagsLinearLayout = a_2.a(source, R.id.hashtagsLinearLayout, "field 'mHashtagsLinearLayout'", LinearLayout.class);
    target.mFooterWrapper = a_2.a(source, R.id.footerWrapper, "field 'mFooterWrapper'", RelativeLayout.class);
    target.mFooterButton = a_2.a(source, R.id.footerButton, "field 'mFooterButton'", Button.class);
    target.mFooterProgressBar = a_2.a(source, R.id.footerProgressBar, "field 'mFooterProgressBar'", ProgressBar.class);
  }
}
