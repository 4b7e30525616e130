/*
 * Shows the create-post prompt row: the current cached user's avatar, plus a prompt whose wording
 * and color depend on whether a post draft exists and whether an active circle was given.
 * updatePrompt computes the prompt and records the chosen circle id in circleId. Tapping the row
 * broadcasts that id, so a tap uses whatever the most recent updatePrompt call chose.
 */
package me.velvilio.velvilio.ui.posts.common.create_post;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.parse.ParseCloud;

import app.helpers.AppUtils;
import app.model2.Circle;
import app.data.realm.CachedUser;
import app.core.main.model.realm.PostDraft;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;

public class CreatePostViewHolder extends RecyclerView.ViewHolder {
	public ImageView mAvatarImageView;
	public TextView mPromptTextView;

	/**
	 * Read by the click listener when the tap happens, not when the listener is set. The draft
	 * branch below clears it, and it starts out null.
	 */
	public String circleId;

	public CreatePostViewHolder(View itemView) {
		super(itemView);
		// Must run before updatePrompt, which writes to mAvatarImageView and mPromptTextView;
		// those fields stay null until the binding fills them here.
		ButterKnife.bind(this, itemView);

		itemView.setOnClickListener(v -> {
			ParseCloud.broadcastLocalString(R.string.KCShouldLaunchCreatePostFromHomeNotification, "circleId", circleId);
		});
	}

	/**
	 * Branches in priority order: a valid draft wins over any circle, then an active circle, then
	 * the plain prompt. Only the circle branch stores a real id; the others store an empty string.
	 * Example: an active circle with an empty name yields a prompt that uses "?" as the circle
	 * name.
	 */
	public void updatePrompt(Circle circle) {
		// Always load avatar and display name.
		CachedUser me = CachedUser.getCurrentUser();
		AppUtils.loadAvatar(mAvatarImageView, me.getAvatarUrl(), 40.0F, me.getChatsInfoBubbleColorIndex());

		String displayName = AppUtils.getDisplayName(me, "?", 0);

		@ColorRes int textColor;
		CharSequence text;

		// Check first if there's a draft available.
		PostDraft profile = PostDraft.findCurrentDraft(VelvilioApp.instance.getRealm());
		if (ParseCloud.isManagedValid(profile)) {
			circleId = "";
			text = mPromptTextView.getResources().getText(R.string._Walls_CreatePostPromptHasDraft);
			textColor = (R.color.DARK_RED_COLOR_990000);
		}
		// Now check for the compose circle option.
		else if (AppUtils.isUserActive(circle)) {
			circleId = circle.getObjectId();
			String circleName = !TextUtils.isEmpty(circle.getName()) ? circle.getName() : "?";

			text = String.format(mPromptTextView.getResources().getString(R.string._Walls_CreatePostInCirclePrompt), circleName, displayName);
			textColor = (R.color.IOS_LIGHT_GRAY_COLOR_AAAAAA);
		} else {
			circleId = "";
			text = String.format(mPromptTextView.getResources().getString(R.string._Walls_CreatePostPrompt), displayName);
			textColor = (R.color.IOS_LIGHT_GRAY_COLOR_AAAAAA);
		}

		mPromptTextView.setText(text);
		// Passing a null theme resolves the color from resources alone.
		mPromptTextView.setTextColor(ResourcesCompat.getColor(mPromptTextView.getResources(), textColor, null));
	}
}
