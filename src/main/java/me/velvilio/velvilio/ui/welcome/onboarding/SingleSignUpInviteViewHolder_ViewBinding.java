/*
 * Assigns the invite row's avatar, display name, status text, progress bar and action text by id
 * under the row view passed in. There is no decor-view constructor, since a view holder always has
 * its own root. A missing id or a wrong view class makes findRequiredViewAsType throw during
 * binding.
 */
package me.velvilio.velvilio.ui.welcome.onboarding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;

public class SingleSignUpInviteViewHolder_ViewBinding implements Unbinder {
    public SingleSignUpInviteViewHolder_ViewBinding(SingleSignUpInviteViewHolder singleSignUpInviteViewHolder, View view) {
        // Each description string names the target field for the error message thrown when its
        // view cannot be found.
        singleSignUpInviteViewHolder.mAvatarImageView = Utils.findRequiredViewAsType(view, R.id.avatarImageView, "field 'mAvatarImageView'", ImageView.class);
        singleSignUpInviteViewHolder.mDisplayNameTextView = Utils.findRequiredViewAsType(view, R.id.displayNameTextView, "field 'mDisplayNameTextView'", EmojiTextView.class);
        singleSignUpInviteViewHolder.mSignUpInviteStatusTextView = Utils.findRequiredViewAsType(view, R.id.signUpInviteStatusTextView, "field 'mSignUpInviteStatusTextView'", TextView.class);
        singleSignUpInviteViewHolder.mAcceptSignUpInviteProgressBar = Utils.findRequiredViewAsType(view, R.id.acceptSignUpInviteProgressBar, "field 'mAcceptSignUpInviteProgressBar'", ProgressBar.class);
        singleSignUpInviteViewHolder.mSignUpInviteActionTextView = Utils.findRequiredViewAsType(view, R.id.signUpInviteActionTextView, "field 'mSignUpInviteActionTextView'", TextView.class);
    }

    /**
     * Unbinding clears nothing, so the holder keeps its views for as long as it lives.
     */
    @Override
    public void unbind() {}
}
