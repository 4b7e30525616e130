/*
 * Binds the news screen's layout views onto the activity's fields after the inherited bindings
 * run. The one-argument constructor searches the window's decor view; each lookup fails with an
 * exception naming the field if the view is absent or of another type.
 */
package me.velvilio.velvilio.ui.general.news;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;
import me.velvilio.velvilio.ui.general.web_browser.WebActivity_ViewBinding;

public class WebNewsActivity_ViewBinding extends WebActivity_ViewBinding {

    public WebNewsActivity_ViewBinding(WebNewsActivity target) {
        // Uses the whole window as the search root.
        this(target, target.getWindow().getDecorView());
    }

    public WebNewsActivity_ViewBinding(WebNewsActivity target, View source) {
        // Parent bindings come first so the inherited fields are set too.
        super(target, source);

        // Action bar views, shown when no post exists for the news.
        target.mNewsActionsLinearLayout = Utils.findRequiredViewAsType(source, R.id.newsActionsLinearLayout, "field 'mNewsActionsLinearLayout'", LinearLayout.class);
        target.mOpenChatRoomButton = Utils.findRequiredViewAsType(source, R.id.openChatRoomButton, "field 'mOpenChatRoomButton'", Button.class);
        target.mNotInterestedImageView = Utils.findRequiredViewAsType(source, R.id.notInterestedImageView, "field 'mNotInterestedImageView'", ImageView.class);
        target.mBookmarkImageView = Utils.findRequiredViewAsType(source, R.id.bookmarkImageView, "field 'mBookmarkImageView'", ImageView.class);

        // Post preview card views, filled by onUrlChanged.
        target.mNewsPostLinearLayout = Utils.findRequiredViewAsType(source, R.id.newsPostLinearLayout, "field 'mNewsPostLinearLayout'", LinearLayout.class);
        target.mNewsPostTitleTextView = Utils.findRequiredViewAsType(source, R.id.newsPostTitleTextView, "field 'mNewsPostTitleTextView'", EmojiTextView.class);
        target.mSinglePostChatWrapper = Utils.findRequiredViewAsType(source, R.id.singlePostChatWrapper, "field 'mSinglePostChatWrapper'", RelativeLayout.class);
        target.mChatThumbnail = Utils.findRequiredViewAsType(source, R.id.chatThumbnail, "field 'mChatThumbnail'", RelativeLayout.class);
        target.mPostPreviewTextView = Utils.findRequiredViewAsType(source, R.id.postPreviewTextView, "field 'mPostPreviewTextView'", TextView.class);
        target.mPostPreviewLine2TextView = Utils.findRequiredViewAsType(source, R.id.postPreviewLine2TextView, "field 'mPostPreviewLine2TextView'", TextView.class);
        target.mPostPreviewLine3TextView = Utils.findRequiredViewAsType(source, R.id.postPreviewLine3TextView, "field 'mPostPreviewLine3TextView'", TextView.class);
    }
}
