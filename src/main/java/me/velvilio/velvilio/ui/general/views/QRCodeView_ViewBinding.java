/*
 * Binding class that ButterKnife.bind finds by name for QRCodeView; it fills the avatar, name, QR
 * image and prompt fields from the view it is given.
 */
package me.velvilio.velvilio.ui.general.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class QRCodeView_ViewBinding implements Unbinder {
    public QRCodeView_ViewBinding(QRCodeView target) {
        // With no source, lookups run under the dialog window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    public QRCodeView_ViewBinding(QRCodeView target, View source) {
        // Each lookup throws when its id is absent or has another type, and the message names the
        // quoted field.
        target.mAvatarImageView = Utils.findRequiredViewAsType(source, R.id.avatarImageView, "field 'mAvatarImageView'", ImageView.class);
        target.mNameTextView = Utils.findRequiredViewAsType(source, R.id.nameTextView, "field 'mNameTextView'", TextView.class);
        target.mQRCodeImageView = Utils.findRequiredViewAsType(source, R.id.qrCodeImageView, "field 'mQRCodeImageView'", ImageView.class);
        target.mPromptTextView = Utils.findRequiredViewAsType(source, R.id.promptTextView, "field 'mPromptTextView'", TextView.class);
    }

    /**
     * Nothing is released here.
     */
    public void unbind() {
    }
}
