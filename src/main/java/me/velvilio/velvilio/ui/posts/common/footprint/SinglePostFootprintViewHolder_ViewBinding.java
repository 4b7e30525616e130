/*
 * Fills SinglePostFootprintViewHolder's text, thumbnail, preview-line and progress-bar fields from
 * the source view on construction, and clears them on unbind. The holder's bind methods use these
 * fields without null checks. They must therefore run only after this binding is built and before
 * its unbind.
 */
package me.velvilio.velvilio.ui.posts.common.footprint;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;

public class SinglePostFootprintViewHolder_ViewBinding implements Unbinder {
    private SinglePostFootprintViewHolder target;

	public SinglePostFootprintViewHolder_ViewBinding(SinglePostFootprintViewHolder target, View source) {
        this.target = target;

		// Each lookup throws if the id is missing from source or the view is not of the named
		// class; the quoted field name only appears in that error message.
		target.mFootprintTextView = Utils.findRequiredViewAsType(source, R.id.footprintTextView, "field 'mFootprintTextView'", EmojiTextView.class);
		target.mNotJoinedTextView = Utils.findRequiredViewAsType(source, R.id.notJoinedTextView, "field 'mNotJoinedTextView'", TextView.class);

		target.mChatThumbnail = Utils.findRequiredViewAsType(source, R.id.chatThumbnail, "field 'mChatThumbnail'", RelativeLayout.class);
		target.mPostPreviewTextView = Utils.findRequiredViewAsType(source, R.id.postPreviewTextView, "field 'mPostPreviewTextView'", TextView.class);
		target.mPostPreviewLine2TextView = Utils.findRequiredViewAsType(source, R.id.postPreviewLine2TextView, "field 'mPostPreviewLine2TextView'", TextView.class);
		target.mPostPreviewLine3TextView = Utils.findRequiredViewAsType(source, R.id.postPreviewLine3TextView, "field 'mPostPreviewLine3TextView'", TextView.class);

		target.mChatDataFetchingProgressBar = Utils.findRequiredViewAsType(source, R.id.chatDataFetchingProgressBar, "field 'mChatDataFetchingProgressBar'", ProgressBar.class);
	}

    @Override
    public void unbind() {
        // Clearing this.target before nulling the fields makes any later unbind call throw instead
        // of repeating the resets.
        SinglePostFootprintViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field assigned in the constructor is reset here; a new binding needs a matching
        // line.
        target.mFootprintTextView = null;
        target.mNotJoinedTextView = null;
        target.mChatThumbnail = null;
        target.mPostPreviewTextView = null;
        target.mPostPreviewLine2TextView = null;
        target.mPostPreviewLine3TextView = null;
        target.mChatDataFetchingProgressBar = null;
    }
}
