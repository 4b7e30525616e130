/*
 * Shows the poll footer row used before voting: a line of voter counts and a vote button. bind
 * hides the whole row when poll data is unavailable. Otherwise it picks singular or plural words
 * from the counts and chooses between a total-only text for pinned bundles and a text that also
 * counts friends. It enables the vote button only when an option has been chosen.
 */
package me.velvilio.velvilio.ui.posts.polls;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import app.realm.migration.ViewUtils;
import app.model2.Post;
import app.poll.ui.PollDataState;

import me.velvilio.velvilio.R;

public class PollFooterBeforeVoteViewHolder extends RecyclerView.ViewHolder
{
    public TextView mVotesInfoTextView;
    public Button   mVoteButton;


    public PollFooterBeforeVoteViewHolder(View itemView)
    {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(Post post, PollDataState pollDataState, int totalVotersCount, int friendsVotersCount, boolean hasUserSelectedOption)
    {
        if(pollDataState == PollDataState.DATA_UNAVAILABLE) {

            // GONE leaves no empty space in the list. The else branch sets VISIBLE again because
            // RecyclerView reuses holders, and a reused holder keeps whatever visibility it had
            // before.
            itemView.setVisibility(View.GONE);
        }
        else {

            itemView.setVisibility(View.VISIBLE);

            Resources resources = itemView.getResources();

            // Only a count of exactly 1 takes the singular resource; 0 and 2 both take the plural
            // one.
            String votersWord = resources.getString(totalVotersCount != 1 ? R.string._Polls_People : R.string._Polls_Person);

            // A pinned bundle gets the text that takes only the total count and its word; the
            // friend count is not shown.
            if(post.getBundle().isPinned()) {

                mVotesInfoTextView.setText(resources.getString(R.string._Polls_StatsBeforeAnonymousVote, totalVotersCount, votersWord));
            }
            else {

                // The friend word follows the same rule: only exactly 1 friend takes the singular
                // form.
                String friendsWord = resources.getString(friendsVotersCount != 1 ? R.string._Polls_Friends : R.string._Polls_Friend);

                mVotesInfoTextView.setText(resources.getString(R.string._Polls_StatsBeforeVote, totalVotersCount, votersWord, friendsVotersCount, friendsWord));
            }

            ViewUtils.setRoundedBackground(mVoteButton, R.color.POLL_YELLOW_COLOR_FFD23A, 8.0F);
            ViewUtils.setEnabledWithAlpha(mVoteButton, hasUserSelectedOption);
        }
    }
}
