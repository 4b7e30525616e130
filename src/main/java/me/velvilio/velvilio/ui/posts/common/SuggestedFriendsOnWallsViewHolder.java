/*
 * Bare RecyclerView holder for a suggested-friends row that keeps only the item view it is given.
 */
package me.velvilio.velvilio.ui.posts.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SuggestedFriendsOnWallsViewHolder extends RecyclerView.ViewHolder {
	protected SuggestedFriendsOnWallsViewHolder(View itemView) {
		super(itemView);
	}
}
