/*
 * Renders a footprint row that states what a user did in a post or news chat and shows a preview
 * of that post. While the post data is not loaded, the row shows a tinted progress bar instead.
 * Each bind method picks a sentence, fills in the user name, then calls bindPreview. bindPreview
 * fills the preview and thumbnail, then switches visibility from the progress bar to the content.
 * When data is missing, the bind methods call setContentVisible(false) instead, so the same row
 * flips between the two states as data arrives.
 */
package me.velvilio.velvilio.ui.posts.common.footprint;

import android.content.res.Resources;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.parse.ParseCloud;

import app.realm.migration.ViewUtils;
import app.helpers.AppUtils;
import app.data.realm.CircleMember;
import app.data.realm.LocalPost;

import java.util.ArrayList;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;

public class SinglePostFootprintViewHolder extends RecyclerView.ViewHolder {
	// Regular content.
	public EmojiTextView mFootprintTextView;
	public TextView mNotJoinedTextView;

	public RelativeLayout mChatThumbnail;
	public TextView mPostPreviewTextView;
	public TextView mPostPreviewLine2TextView;
	public TextView mPostPreviewLine3TextView;
	// Progress bar.
	public ProgressBar mChatDataFetchingProgressBar;

	public SinglePostFootprintViewHolder(View itemView) {
		super(itemView);
		ButterKnife.bind(this, itemView);
	}

	/**
	 * Picks the sentence by the first matching activity: chatting, then voting, then following,
	 * else joining. For each one, isReported on the post swaps the post wording for the chat
	 * wording.
	 */
	public void bindPostFootprint(CircleMember circleMemberRecord, String userName) {
		if (ParseCloud.isManagedValid(circleMemberRecord) && AppUtils.isPostLoaded(circleMemberRecord.getPost())) {
			LocalPost post = circleMemberRecord.getPost();

			Resources resources = itemView.getResources();

			// Example: a participant count of 2 gives the chatted text. A count of 1 with
			// isFollowed false also gives it. A count of 1 with isFollowed true falls through to
			// the vote and follow checks.
			if (circleMemberRecord.getParticipantCount() > 1 || (circleMemberRecord.getParticipantCount() == 1 && !circleMemberRecord.isFollowed())) {
				mFootprintTextView.setText(String.format(resources.getString(
					post.isReported() ? R.string._Footprint_UserChattedInNewsChat : R.string._Footprint_UserChattedInPost
				), userName));
			} else if (circleMemberRecord.isVoted()) {
				mFootprintTextView.setText(String.format(resources.getString(
					post.isReported() ? R.string._Footprint_UserVotedInChat : R.string._Footprint_UserVotedInPost
				), userName));
			} else if (circleMemberRecord.isFollowed()) {
				mFootprintTextView.setText(String.format(resources.getString(
					post.isReported() ? R.string._Footprint_UserFollowedChat : R.string._Footprint_UserFollowedPost
				), userName));
			} else {
				mFootprintTextView.setText(String.format(resources.getString(
					post.isReported() ? R.string._NewsChat_UserJoined : R.string._Footprint_UserJoined
				), userName));
			}

			bindPreview(resources, post);
		} else {
			// Reached when the record is not valid or its post is not loaded; the tint is applied
			// each time before the bar is shown.
			ViewUtils.tintProgressBar(mChatDataFetchingProgressBar, R.color.DEEP_BLUE_COLOR_2E4C6A);

			// Show the progress bar, and hide the rest of the UI.
			setContentVisible(false);
		}
	}

	/**
	 * mNotJoinedTextView is hidden when visible is false but never shown when it is true; only
	 * bindPreview decides when it appears.
	 */
	public final void setContentVisible(boolean visible) {
		if (visible) {
			mFootprintTextView.setVisibility(View.VISIBLE);
			mChatThumbnail.setVisibility(View.VISIBLE);
			mPostPreviewTextView.setVisibility(View.VISIBLE);
			mPostPreviewLine2TextView.setVisibility(View.VISIBLE);
			mPostPreviewLine3TextView.setVisibility(View.VISIBLE);

			mChatDataFetchingProgressBar.setVisibility(View.GONE);
		} else {
			mFootprintTextView.setVisibility(View.GONE);
			mNotJoinedTextView.setVisibility(View.GONE);
			mChatThumbnail.setVisibility(View.GONE);
			mPostPreviewTextView.setVisibility(View.GONE);
			mPostPreviewLine2TextView.setVisibility(View.GONE);
			mPostPreviewLine3TextView.setVisibility(View.GONE);

			mChatDataFetchingProgressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Unlike bindPostFootprint, always uses the news-chat joined text, whatever the post's flags
	 * are.
	 */
	public void bindJoinedChat(LocalPost post, String userName) {
		if (AppUtils.isPostLoaded(post)) {
			Resources resources = itemView.getResources();

			mFootprintTextView.setText(String.format(resources.getString(R.string._NewsChat_UserJoined), userName));

			bindPreview(resources, post);
		} else {
			ViewUtils.tintProgressBar(mChatDataFetchingProgressBar, R.color.DEEP_BLUE_COLOR_2E4C6A);

			// Show the progress bar, and hide the rest of the UI.
			setContentVisible(false);
		}
	}

	public final void bindPreview(Resources resources, LocalPost post) {
		mNotJoinedTextView.setVisibility(post.isHidden() ? View.GONE : View.VISIBLE);

		ArrayList<String> previewLines = new ArrayList<>();
		// The same list instance is passed to both helpers, with the preview call made first.
		AppUtils.bindPostPreview(resources, mPostPreviewTextView, mPostPreviewLine2TextView, mPostPreviewLine3TextView, post, previewLines);
		AppUtils.bindChatThumbnail(resources, mChatThumbnail, post, previewLines, R.color.SILVER_COLOR_EFEFF4);

		// Content is shown only after both helpers have run, which replaces the progress bar.
		setContentVisible(true);
	}
}
