/*
 * Assigns ConnectFacebookActivity's four view fields from its content layout. The one-argument
 * constructor is the form used when binding an activity, and it searches under the window's decor
 * view. Each lookup throws if the id is missing or the view has a different type.
 */
package me.velvilio.velvilio.ui.settings.account;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;

public class ConnectFacebookActivity_ViewBinding implements Unbinder {
    public ConnectFacebookActivity_ViewBinding(ConnectFacebookActivity activity) {
        // The decor view is the window's root, so the search covers the content set by
        // setContentView, which onCreate runs before binding.
        this(activity, activity.getWindow().getDecorView());
    }

    public ConnectFacebookActivity_ViewBinding(ConnectFacebookActivity activity, View view) {
        activity.mRequestProgressBar = Utils.findRequiredViewAsType(view, R.id.requestProgressBar, "field 'mRequestProgressBar'", ProgressBar.class);
        activity.mUserFacebookAvatarImageView = Utils.findRequiredViewAsType(view, R.id.userAvatarImageView, "field 'mUserFacebookAvatarImageView'", ImageView.class);
        activity.mUserFacebookDisplayNameTextView = Utils.findRequiredViewAsType(view, R.id.userDisplayNameTextView, "field 'mUserFacebookDisplayNameTextView'", EmojiTextView.class);
        activity.mLinkOrUnlinkButton = Utils.findRequiredViewAsType(view, R.id.linkOrUnlinkButton, "field 'mLinkOrUnlinkButton'", Button.class);
    }

    /** The bound fields are left set. */
    @Override
    public void unbind() {}
}
