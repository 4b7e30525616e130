/*
 * Holds one sign-up invite row's views. ButterKnife fills them at construction, and the accept
 * progress bar is then tinted. acceptInvite passes the invitation to a NewsActionListener with the
 * ACCEPT action, leaving the handling of the acceptance to that listener.
 */
package me.velvilio.velvilio.ui.welcome.onboarding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import app.chat.invite.KCSignUpInvite;
import app.realm.migration.ViewUtils;
import app.news.list.NewsActionListener;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;

public class SingleSignUpInviteViewHolder extends RecyclerView.ViewHolder {

    public ImageView mAvatarImageView;

    public EmojiTextView mDisplayNameTextView;

    public TextView mSignUpInviteStatusTextView;

    public ProgressBar mAcceptSignUpInviteProgressBar;

    public TextView mSignUpInviteActionTextView;

    public SingleSignUpInviteViewHolder(View view) {
        super(view);

        // Binding must run first, because the tint call below uses the progress bar field that
        // binding assigns.
        ButterKnife.bind(this, view);

        ViewUtils.tintProgressBar(mAcceptSignUpInviteProgressBar, R.color.DEEP_BLUE_COLOR_2E4C6A);
    }

    public static void acceptInvite(NewsActionListener newsActionListener,
                                    KCSignUpInvite invitation,
                                    View view) {
        // Only the ACCEPT action is reported, together with the invitation object itself.
        newsActionListener.onNewsAction(invitation, NewsActionListener.NewsAction.ACCEPT);
    }
}
