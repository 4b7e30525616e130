/*
 * Assigns the four view fields of ConnectWeChatActivity by resource id; this is the binding
 * ButterKnife.bind runs for that activity. The one-argument constructor searches the window's
 * decor view, so it finds the views only after setContentView.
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

/**
 * Connect with WeChat activity view binding.
 */
public class ConnectWeChatActivity_ViewBinding implements Unbinder {

    /**
     * Clears nothing, so the fields keep their views after unbinding.
     */
    @Override public void unbind() {

    }

    public ConnectWeChatActivity_ViewBinding(ConnectWeChatActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ConnectWeChatActivity_ViewBinding(ConnectWeChatActivity target, View source) {

        // findRequiredViewAsType throws if the id is missing or the view has another type, and the
        // quoted field name goes into that error message.
        target.mRequestProgressBar = Utils.findRequiredViewAsType(source, R.id.requestProgressBar, "field 'mRequestProgressBar'", ProgressBar.class);

        target.mUserWeChatAvatarImageView = Utils.findRequiredViewAsType(source, R.id.userAvatarImageView, "field 'mUserWeChatAvatarImageView'", ImageView.class);

        target.mUserWeChatDisplayNameTextView = Utils.findRequiredViewAsType(source, R.id.userDisplayNameTextView, "field 'mUserWeChatDisplayNameTextView'", EmojiTextView.class);

        target.mLinkOrUnlinkButton = Utils.findRequiredViewAsType(source, R.id.linkOrUnlinkButton, "field 'mLinkOrUnlinkButton'", Button.class);
    }
}
