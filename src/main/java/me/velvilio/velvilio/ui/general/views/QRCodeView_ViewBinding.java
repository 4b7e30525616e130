package me.velvilio.velvilio.ui.general.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import d.b.a_2;

import me.velvilio.velvilio.R;

/**
 * Assigns the dialog's four view fields from source by resource id.
 */
public class QRCodeView_ViewBinding implements Unbinder {
    public QRCodeView_ViewBinding(QRCodeView target) {
        // With no explicit source, views are looked up under the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    public QRCodeView_ViewBinding(QRCodeView target, View source) {
        target.mAvatarImageView = a_2.a(source, R.id.avatarImageView, "field 'mAvatarImageView'", ImageView.class);
        target.mNameTextView = a_2.a(source, R.id.nameTextView, "field 'mNameTextView'", TextView.class);
        target.mQRCodeImageView = a_2.a(source, R.id.qrCodeImageView, "field 'mQRCodeImageView'", ImageView.class);
        target.mPromptTextView = a_2.a(source, R.id.promptTextView, "field 'mPromptTextView'", TextView.class);
    }

    public void unbind() {
    }
}
