/*
 * Binds the question and option fields of a PollOptionVotersHeaderViewHolder to
 * pollQuestionTextView and pollOptionTextView in the row. Both lookups are required and must find
 * EmojiTextView instances, or binding throws with the quoted field name.
 */
package me.velvilio.velvilio.ui.posts.polls;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;

public class PollOptionVotersHeaderViewHolder_ViewBinding implements Unbinder
{
    public PollOptionVotersHeaderViewHolder_ViewBinding(PollOptionVotersHeaderViewHolder target, View source)
    {
        target.mPollQuestionTextView  = Utils.findRequiredViewAsType(source, R.id.pollQuestionTextView,  "field 'mPollQuestionTextView'", EmojiTextView.class);
        target.mPollOptionTextView = Utils.findRequiredViewAsType(source, R.id.pollOptionTextView, "field 'mPollOptionTextView'", EmojiTextView.class);
    }

    /**
     * Fields stay set after unbind.
     */
    @Override
    public void unbind() { }
}
