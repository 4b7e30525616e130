package me.velvilio.velvilio.ui.posts.polls;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;

/**
 * Assigns the six header view fields of a PollHeaderViewHolder from the row by id when ButterKnife
 * binds it. Every lookup is required and type-checked. Removing one of these views from the
 * layout, or changing its class, therefore fails at bind time with the quoted field name.
 */
public class PollHeaderViewHolder_ViewBinding implements Unbinder
{
    public PollHeaderViewHolder_ViewBinding(PollHeaderViewHolder target, View source)
    {
        // The avatar field reads avatarImageView. The name and question fields are cast to
        // EmojiTextView, so those layout views must be of that class.
        target.mPosterAvatarImageView      = Utils.findRequiredViewAsType(source, R.id.avatarImageView,            "field 'mPosterAvatarImageView'",      ImageView.class);
        target.mPosterDisplayNameTextView  = Utils.findRequiredViewAsType(source, R.id.posterDisplayNameTextView,  "field 'mPosterDisplayNameTextView'",  EmojiTextView.class);
        target.mPostTimePassedTextView     = Utils.findRequiredViewAsType(source, R.id.postTimePassedTextView,     "field 'mPostTimePassedTextView'",     TextView.class);
        target.mClonePollButton            = Utils.findRequiredViewAsType(source, R.id.clonePollButton,            "field 'mClonePollButton'",            Button.class);
        target.mPollQuestionTextView       = Utils.findRequiredViewAsType(source, R.id.pollQuestionTextView,       "field 'mPollQuestionTextView'",       EmojiTextView.class);
        target.mPollPromptTextView         = Utils.findRequiredViewAsType(source, R.id.pollPromptTextView,         "field 'mPollPromptTextView'",         TextView.class);
    }

    /**
     * Unbinding clears nothing; the fields keep their views.
     */
    @Override
    public void unbind() { }
}
