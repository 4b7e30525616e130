/*
 * Assigns each view field of a PollFooterAfterVoteViewHolder from the row by resource id when
 * ButterKnife binds that holder. Each lookup is required and type-checked:
 * Utils.findRequiredViewAsType throws if the id is not found or the view has another class. The
 * quoted field name is what its error message reports.
 */
package me.velvilio.velvilio.ui.posts.polls;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class PollFooterAfterVoteViewHolder_ViewBinding implements Unbinder
{
    public PollFooterAfterVoteViewHolder_ViewBinding(PollFooterAfterVoteViewHolder target, View source)
    {
        // The field name and the layout id differ here (votersInfoTextView), so a rename on either
        // side must keep this pairing.
        target.mVotesInfoTextView        = Utils.findRequiredViewAsType(source, R.id.votersInfoTextView,        "field 'mVotesInfoTextView'",        TextView.class);
        target.mOverallVotesButton       = Utils.findRequiredViewAsType(source, R.id.overallVotesButton,        "field 'mOverallVotesButton'",       Button.class);
        target.mFriendsAndMeVotesButton  = Utils.findRequiredViewAsType(source, R.id.friendsAndMeVotesButton,   "field 'mFriendsAndMeVotesButton'",  Button.class);
        target.mLoadPollVotesProgressBar = Utils.findRequiredViewAsType(source, R.id.loadPollVotesProgressBar,  "field 'mLoadPollVotesProgressBar'", ProgressBar.class);
        target.mShowMyVoteButton         = Utils.findRequiredViewAsType(source, R.id.showMyVoteButton,          "field 'mShowMyVoteButton'",         Button.class);
        target.mFollowPostButton         = Utils.findRequiredViewAsType(source, R.id.followPostButton,          "field 'mFollowPostButton'",         Button.class);
        target.mFollowPostProgressBar    = Utils.findRequiredViewAsType(source, R.id.followPostProgressBar,     "field 'mFollowPostProgressBar'",    ProgressBar.class);
    }

    /**
     * Nothing is cleared on unbind, so the fields stay set on the target afterwards.
     */
    @Override
    public void unbind() { }
}
