/*
 * Finds each view of the post-composition screen inside a root view and stores it in the matching
 * field of CreatePostActivity. The one-argument constructor passes the window's decor view to the
 * two-argument one, which does all the lookups in sequence. Every lookup is required, so a layout
 * missing one of these ids, or holding a view of another type, makes binding throw an exception
 * that names the field.
 */
package me.velvilio.velvilio.ui.create_post;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;

public class CreatePostActivity_ViewBinding implements Unbinder {
  /**
   * Uses the decor view as the search root, so any view in the activity window can be found.
   * setContentView must already have run, or the first lookup fails.
   */
  public CreatePostActivity_ViewBinding(CreatePostActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Lookups run top to bottom and stop at the first failure, which leaves later fields unassigned.
   * The quoted description string is used only in that error message.
   */
  public CreatePostActivity_ViewBinding(CreatePostActivity target, View source) {
    // Text entry, plus the labels for the language filter and the hashtags.
    target.mWordsEditText = Utils.findRequiredViewAsType(source, R.id.wordsEditText, "field 'mWordsEditText'", EditText.class);
    target.mLanguageFilterTextView = Utils.findRequiredViewAsType(source, R.id.languageFilterTextView, "field 'mLanguageFilterTextView'", EmojiTextView.class);
    target.mHashtagsTextView = Utils.findRequiredViewAsType(source, R.id.hashtagsTextView, "field 'mHashtagsTextView'", EmojiTextView.class);
    // WeChat share toggle, followed by the video controls: the delete and add buttons and the
    // YouTube player view.
    target.mToggleShareToWeChatImageView = Utils.findRequiredViewAsType(source, R.id.toggleShareToWeChatImageView, "field 'mToggleShareToWeChatImageView'", ImageView.class);
    target.mDeleteVideoImageButton = Utils.findRequiredViewAsType(source, R.id.deleteVideoImageButton, "field 'mDeleteVideoImageButton'", ImageButton.class);
    target.mAddVideoImageButton = Utils.findRequiredViewAsType(source, R.id.addVideoImageButton, "field 'mAddVideoImageButton'", ImageButton.class);
    target.mYouTubePlayerView = Utils.findRequiredViewAsType(source, R.id.youTubePlayerView, "field 'mYouTubePlayerView'", YouTubePlayerView.class);
    // Picture and link sections. Each has an add button and a RecyclerView for the items added.
    target.mAddPicturesImageButton = Utils.findRequiredViewAsType(source, R.id.addPicturesImageButton, "field 'mAddPicturesImageButton'", ImageButton.class);
    target.mPicturesRecyclerView = Utils.findRequiredViewAsType(source, R.id.picturesRecyclerView, "field 'mPicturesRecyclerView'", RecyclerView.class);
    target.mAddLinksImageButton = Utils.findRequiredViewAsType(source, R.id.addLinksImageButton, "field 'mAddLinksImageButton'", ImageButton.class);
    target.mLinksRecyclerView = Utils.findRequiredViewAsType(source, R.id.linksRecyclerView, "field 'mLinksRecyclerView'", RecyclerView.class);
    // Poll section: icon, title, delete, edit and add buttons, the wrapping layout and the
    // question text.
    target.mPollIconImageView = Utils.findRequiredViewAsType(source, R.id.pollIconImageView, "field 'mPollIconImageView'", ImageView.class);
    target.mPollTitleTextView = Utils.findRequiredViewAsType(source, R.id.pollTitleTextView, "field 'mPollTitleTextView'", TextView.class);
    target.mDeletePollImageButton = Utils.findRequiredViewAsType(source, R.id.deletePollImageButton, "field 'mDeletePollImageButton'", ImageButton.class);
    target.mEditPollImageButton = Utils.findRequiredViewAsType(source, R.id.editPollImageButton, "field 'mEditPollImageButton'", ImageButton.class);
    target.mAddPollImageButton = Utils.findRequiredViewAsType(source, R.id.addPollImageButton, "field 'mAddPollImageButton'", ImageButton.class);
    target.mPollSectionLinearLayout = Utils.findRequiredViewAsType(source, R.id.pollSectionLinearLayout, "field 'mPollSectionLinearLayout'", LinearLayout.class);
    target.mPollQuestionTextView = Utils.findRequiredViewAsType(source, R.id.pollQuestionTextView, "field 'mPollQuestionTextView'", EmojiTextView.class);
    // Friends audience. A wrapper and checkbox hold the option itself, followed by the all-friends
    // and selected-friends sub-options, each a wrapper with an ImageView used as its checkbox, and
    // a label for the chosen friends.
    target.mPostToFriendsWrapper = Utils.findRequiredViewAsType(source, R.id.postToFriendsWrapper, "field 'mPostToFriendsWrapper'", LinearLayout.class);
    target.mPostToFriendsCheckbox = Utils.findRequiredViewAsType(source, R.id.postToFriendsCheckbox, "field 'mPostToFriendsCheckbox'", ImageView.class);
    target.mPostToFriendsAllFriendsWrapper = Utils.findRequiredViewAsType(source, R.id.postToFriendsAllFriendsWrapper, "field 'mPostToFriendsAllFriendsWrapper'", LinearLayout.class);
    target.mPostToFriendsAllFriendsCheckbox = Utils.findRequiredViewAsType(source, R.id.postToFriendsAllFriendsCheckbox, "field 'mPostToFriendsAllFriendsCheckbox'", ImageView.class);
    target.mPostToFriendsSelectedFriendsWrapper = Utils.findRequiredViewAsType(source, R.id.postToFriendsSelectedFriendsWrapper, "field 'mPostToFriendsSelectedFriendsWrapper'", LinearLayout.class);
    target.mPostToFriendsSelectedFriendsCheckbox = Utils.findRequiredViewAsType(source, R.id.postToFriendsSelectedFriendsCheckbox, "field 'mPostToFriendsSelectedFriendsCheckbox'", ImageView.class);
    target.mSelectedIncludedFriendsTextView = Utils.findRequiredViewAsType(source, R.id.selectedIncludedFriendsTextView, "field 'mSelectedIncludedFriendsTextView'", EmojiTextView.class);
    // Circles audience, laid out like the friends one: the circles option with its
    // selected-circles label, then the all-members and selected-members sub-options and a label
    // for the chosen members.
    target.mPostToCirclesWrapper = Utils.findRequiredViewAsType(source, R.id.postToCirclesWrapper, "field 'mPostToCirclesWrapper'", LinearLayout.class);
    target.mPostToCirclesCheckbox = Utils.findRequiredViewAsType(source, R.id.postToCirclesCheckbox, "field 'mPostToCirclesCheckbox'", ImageView.class);
    target.mSelectedCirclesTextView = Utils.findRequiredViewAsType(source, R.id.selectedCirclesTextView, "field 'mSelectedCirclesTextView'", EmojiTextView.class);
    target.mPostToCirclesAllMembersWrapper = Utils.findRequiredViewAsType(source, R.id.postToCirclesAllMembersWrapper, "field 'mPostToCirclesAllMembersWrapper'", LinearLayout.class);
    target.mPostToCirclesAllMembersCheckbox = Utils.findRequiredViewAsType(source, R.id.postToCirclesAllMembersCheckbox, "field 'mPostToCirclesAllMembersCheckbox'", ImageView.class);
    target.mPostToCirclesSelectedMembersWrapper = Utils.findRequiredViewAsType(source, R.id.postToCirclesSelectedMembersWrapper, "field 'mPostToCirclesSelectedMembersWrapper'", LinearLayout.class);
    target.mPostToCirclesSelectedMembersCheckbox = Utils.findRequiredViewAsType(source, R.id.postToCirclesSelectedMembersCheckbox, "field 'mPostToCirclesSelectedMembersCheckbox'", ImageView.class);
    target.mSelectedIncludedMembersTextView = Utils.findRequiredViewAsType(source, R.id.selectedIncludedMembersTextView, "field 'mSelectedIncludedMembersTextView'", EmojiTextView.class);
    // Invite section: wrapper, label and the text listing the selected invitees.
    target.mInviteUsersWrapper = Utils.findRequiredViewAsType(source, R.id.inviteUsersWrapper, "field 'mInviteUsersWrapper'", LinearLayout.class);
    target.mInviteUsersTextView = Utils.findRequiredViewAsType(source, R.id.inviteUsersTextView, "field 'mInviteUsersTextView'", TextView.class);
    target.mSelectedInvitedUsersTextView = Utils.findRequiredViewAsType(source, R.id.selectedInvitedUsersTextView, "field 'mSelectedInvitedUsersTextView'", EmojiTextView.class);
  }

  /**
   * Empty, so no field is cleared and the target keeps its view references after unbind.
   */
  @Override
  public void unbind() {
  }
}
