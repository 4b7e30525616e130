/*
 * Holds two emoji text views for a poll question and an option; ButterKnife fills them in the
 * constructor.
 */
package me.velvilio.velvilio.ui.posts.polls;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import me.velvilio.velvilio.ui.general.views.EmojiTextView;

public class PollOptionVotersHeaderViewHolder extends RecyclerView.ViewHolder
{
    public EmojiTextView mPollQuestionTextView;
    public EmojiTextView mPollOptionTextView;


    public PollOptionVotersHeaderViewHolder(View itemView)
    {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }
}
