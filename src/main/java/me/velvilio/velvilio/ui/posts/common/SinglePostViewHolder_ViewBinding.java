/*
 * Wires every view of a single-post row into a SinglePostViewHolder and releases them again on
 * unbind. The constructor looks up each view in the given source view and stores it in the
 * holder's matching field, all at once. Because of this, the layout must contain every listed id
 * or construction fails. unbind may run only once. After it, the holder's view fields are null and
 * must not be used.
 */
package me.velvilio.velvilio.ui.posts.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;

public class SinglePostViewHolder_ViewBinding implements Unbinder {
    /**
     * Kept only so unbind can find the holder; it is null once unbind has run.
     */
    private SinglePostViewHolder target;

	/**
	 * Fields are grouped by post section: words, uploaded video, embedded YouTube player, the
	 * pictures strip with its edge gradients, links, poll, and the hashtags strip with its edge
	 * gradients. Each lookup casts the found view to the given class, so changing a view's type in
	 * the layout means changing it here and in the holder field together.
	 */
	public SinglePostViewHolder_ViewBinding(SinglePostViewHolder target, View source) {
        this.target = target;


		// findRequiredViewAsType throws if the id is absent from source or the view has another
		// type; the quoted field name only feeds that error message, so keep it in step when
		// renaming a field.
		target.mWordsTextView = Utils.findRequiredViewAsType(source, R.id.wordsTextView, "field 'mWordsTextView'", EmojiTextView.class);
		target.mWordsViewFullTextTextView = Utils.findRequiredViewAsType(source, R.id.wordsViewFullTextTextView, "field 'mWordsViewFullTextTextView'", TextView.class);

		target.mVideoSectionRelativeLayout = Utils.findRequiredViewAsType(source, R.id.videoSectionRelativeLayout, "field 'mVideoSectionRelativeLayout'", RelativeLayout.class);
		target.mVideoThumbnailImageView = Utils.findRequiredViewAsType(source, R.id.videoThumbnailImageView, "field 'mVideoThumbnailImageView'", ImageView.class);
		target.mVideoPlayButtonImageView = Utils.findRequiredViewAsType(source, R.id.videoPlayButtonImageView, "field 'mVideoPlayButtonImageView'", ImageView.class);

		target.mYouTubePlayerWrapper = Utils.findRequiredViewAsType(source, R.id.youTubePlayerWrapper, "field 'mYouTubePlayerWrapper'", RelativeLayout.class);
		target.mYouTubeNotSupportedTextView = Utils.findRequiredViewAsType(source, R.id.youTubeNotSupportedTextView, "field 'mYouTubeNotSupportedTextView'", TextView.class);

		target.mPicturesSectionRelativeLayout = Utils.findRequiredViewAsType(source, R.id.picturesSectionRelativeLayout, "field 'mPicturesSectionRelativeLayout'", RelativeLayout.class);
		target.mPicturesLinearLayout = Utils.findRequiredViewAsType(source, R.id.picturesLinearLayout, "field 'mPicturesLinearLayout'", LinearLayout.class);
		target.mPicturesSectionLeftGradient = Utils.findRequiredViewAsType(source, R.id.picturesSectionLeftGradient, "field 'mPicturesSectionLeftGradient'", ImageView.class);
		target.mPicturesSectionRightGradient = Utils.findRequiredViewAsType(source, R.id.picturesSectionRightGradient, "field 'mPicturesSectionRightGradient'", ImageView.class);

		target.mLinksSectionLinearLayout = Utils.findRequiredViewAsType(source, R.id.linksSectionLinearLayout, "field 'mLinksSectionLinearLayout'", LinearLayout.class);

		target.mPollSectionLinearLayout = Utils.findRequiredViewAsType(source, R.id.pollSectionLinearLayout, "field 'mPollSectionLinearLayout'", LinearLayout.class);
		target.mPollIconImageView = Utils.findRequiredViewAsType(source, R.id.pollIconImageView, "field 'mPollIconImageView'", ImageView.class);
		target.mPollQuestionTextView = Utils.findRequiredViewAsType(source, R.id.pollQuestionTextView, "field 'mPollQuestionTextView'", EmojiTextView.class);
		target.mViewPollArrowImageView = Utils.findRequiredViewAsType(source, R.id.viewPollArrowImageView, "field 'mViewPollArrowImageView'", ImageView.class);

		target.mHashtagsSectionRelativeLayout = Utils.findRequiredViewAsType(source, R.id.hashtagsSectionRelativeLayout, "field 'mHashtagsSectionRelativeLayout'", RelativeLayout.class);
		target.mHashtagsLinearLayout = Utils.findRequiredViewAsType(source, R.id.hashtagsLinearLayout, "field 'mHashtagsLinearLayout'", LinearLayout.class);
		target.mHashtagsSectionLeftGradient = Utils.findRequiredViewAsType(source, R.id.hashtagsSectionLeftGradient, "field 'mHashtagsSectionLeftGradient'", ImageView.class);
		target.mHashtagsSectionRightGradient = Utils.findRequiredViewAsType(source, R.id.hashtagsSectionRightGradient, "field 'mHashtagsSectionRightGradient'", ImageView.class);

	}

    @Override
    public void unbind() {
        // Copying the target to a local and clearing this.target before the resets makes a second
        // unbind call hit the null check and throw, rather than do nothing.
        SinglePostViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field set in the constructor is reset here so the holder drops its view
        // references; a field added to the constructor needs a matching line in this list.
        target.mWordsTextView = null;
        target.mWordsViewFullTextTextView = null;
        target.mVideoSectionRelativeLayout = null;
        target.mVideoThumbnailImageView = null;
        target.mVideoPlayButtonImageView = null;
        target.mYouTubePlayerWrapper = null;
        target.mYouTubeNotSupportedTextView = null;
        target.mPicturesSectionRelativeLayout = null;
        target.mPicturesLinearLayout = null;
        target.mPicturesSectionLeftGradient = null;
        target.mPicturesSectionRightGradient = null;
        target.mLinksSectionLinearLayout = null;
        target.mPollSectionLinearLayout = null;
        target.mPollIconImageView = null;
        target.mPollQuestionTextView = null;
        target.mViewPollArrowImageView = null;
        target.mHashtagsSectionRelativeLayout = null;
        target.mHashtagsLinearLayout = null;
        target.mHashtagsSectionLeftGradient = null;
        target.mHashtagsSectionRightGradient = null;
    }
}
