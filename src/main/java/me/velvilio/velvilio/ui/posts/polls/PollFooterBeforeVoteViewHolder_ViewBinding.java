/*
 * Assigns the two view fields of a PollFooterBeforeVoteViewHolder by id when ButterKnife binds it.
 * A missing or wrongly typed view throws and names the quoted field.
 */
package me.velvilio.velvilio.ui.posts.polls;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class PollFooterBeforeVoteViewHolder_ViewBinding implements Unbinder
{
    public PollFooterBeforeVoteViewHolder_ViewBinding(PollFooterBeforeVoteViewHolder target, View source)
    {
        // Maps to votersInfoTextView, the same id the after-vote footer binds.
        target.mVotesInfoTextView = Utils.findRequiredViewAsType(source, R.id.votersInfoTextView, "field 'mVotesInfoTextView'", TextView.class);
        target.mVoteButton        = Utils.findRequiredViewAsType(source, R.id.voteButton,         "field 'mVoteButton'",        Button.class);
    }

    @Override
    public void unbind() { }
}
