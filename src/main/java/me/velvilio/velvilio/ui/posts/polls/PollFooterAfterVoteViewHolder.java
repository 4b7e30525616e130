/*
 * Holds the views of the poll footer row that offers vote results and post following, filled by
 * ButterKnife and styled once when the holder is built. The four buttons get rounded coloured
 * backgrounds with the same 8.0F radius, and both progress bars get the same tint.
 */
package me.velvilio.velvilio.ui.posts.polls;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import app.realm.migration.ViewUtils;

import me.velvilio.velvilio.R;

public class PollFooterAfterVoteViewHolder extends RecyclerView.ViewHolder
{
    public TextView mVotesInfoTextView;
    public Button   mOverallVotesButton;
    public Button   mFriendsAndMeVotesButton;
    public ProgressBar mLoadPollVotesProgressBar;
    public Button   mShowMyVoteButton;
    public Button   mFollowPostButton;
    public ProgressBar mFollowPostProgressBar;

    public PollFooterAfterVoteViewHolder(View itemView)
    {
        super(itemView);
        // Binding has to come before the styling calls below, because they read the fields that
        // ButterKnife assigns. Before this call the fields are still null.
        ButterKnife.bind(this, itemView);

        ViewUtils.setRoundedBackground(mOverallVotesButton, R.color.POLL_BLUE_COLOR_00BAEC, 8.0F);
        ViewUtils.setRoundedBackground(mFriendsAndMeVotesButton, R.color.POLL_ORANGE_COLOR_FF6A1A, 8.0F);
        ViewUtils.setRoundedBackground(mShowMyVoteButton, R.color.POLL_BLUE_COLOR_00BAEC, 8.0F);
        ViewUtils.setRoundedBackground(mFollowPostButton, R.color.PURE_GREEN_COLOR_389C42, 8.0F);

        ViewUtils.tintProgressBar(mLoadPollVotesProgressBar, R.color.DEEP_BLUE_COLOR_2E4C6A);
        ViewUtils.tintProgressBar(mFollowPostProgressBar, R.color.DEEP_BLUE_COLOR_2E4C6A);
    }
}
