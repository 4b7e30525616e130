/*
 * ButterKnife binding that fills CreatePostViewHolder's avatar and prompt views from the source
 * view when constructed, and nulls them on unbind.
 */
package me.velvilio.velvilio.ui.posts.common.create_post;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class CreatePostViewHolder_ViewBinding implements Unbinder {
    private CreatePostViewHolder target;

	public CreatePostViewHolder_ViewBinding(CreatePostViewHolder target, View source) {
        this.target = target;

		target.mAvatarImageView = Utils.findRequiredViewAsType(source, R.id.avatarImageView, "field 'mAvatarImageView'", ImageView.class);
		target.mPromptTextView = Utils.findRequiredViewAsType(source, R.id.promptTextView, "field 'mPromptTextView'", TextView.class);
	}

    @Override
    public void unbind() {
        // Clearing this.target first makes a second unbind throw IllegalStateException; afterwards
        // both of the holder's view fields are null.
        CreatePostViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mAvatarImageView = null;
        target.mPromptTextView = null;
    }
}
