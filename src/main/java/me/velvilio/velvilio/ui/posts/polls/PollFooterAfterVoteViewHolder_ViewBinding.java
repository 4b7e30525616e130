package me.velvilio.velvilio.ui.posts.polls;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import d.b.a_2;

import me.velvilio.velvilio.R;

/**
 * Fills each view field of the holder from the item view by id. Each id must exist in the inflated
 * layout with the listed type.
 */
public class PollFooterAfterVoteViewHolder_ViewBinding implements Unbinder
{
    public PollFooterAfterVoteViewHolder_ViewBinding(PollFooterAfterVoteViewHolder target, View source)
    {
        // This field is filled from the votersInfoTextView id, not from an id named after the
        // field.
        target.mVotesInfoTextView        = a_2.a(source, R.id.votersInfoTextView,        "field 'mVotesInfoTextView'",        TextView.class);
        target.mOverallVotesButton       = a_2.a(source, R.id.overallVotesButton,        "field 'mOverallVotesButton'",       Button.class);
        target.mFriendsAndMeVotesButton  = a_2.a(source, R.id.friendsAndMeVotesButton,   "field 'mFriendsAndMeVotesButton'",  Button.class);
        target.mLoadPollVotesProgressBar = a_2.a(source, R.id.loadPollVotesProgressBar,  "field 'mLoadPollVotesProgressBar'", ProgressBar.class);
        target.mShowMyVoteButton         = a_2.a(source, R.id.showMyVoteButton,          "field 'mShowMyVoteButton'",         Button.class);
        target.mFollowPostButton         = a_2.a(source, R.id.followPostButton,          "field 'mFollowPostButton'",         Button.class);
        target.mFollowPostProgressBar    = a_2.a(source, R.id.followPostProgressBar,     "field 'mFollowPostProgressBar'",    ProgressBar.class);
    }

    /**
     * Releases nothing; the fields keep their views after unbind.
     */
    @Override
    public void unbind() { }
}
