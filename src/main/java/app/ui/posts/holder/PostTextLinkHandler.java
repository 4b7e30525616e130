/*
 * Link-click handler for a post's text: each clicked URL is opened in a web browser through the
 * owning view holder, using the context of the holder's words text view.
 */
package app.ui.posts.holder;

import app.ui.base.UrlClickMovement;

import me.velvilio.velvilio.ui.posts.common.SinglePostViewHolder;

public class PostTextLinkHandler extends UrlClickMovement {
    public final SinglePostViewHolder holder;

    public PostTextLinkHandler(SinglePostViewHolder holder) {
        super();

        this.holder = holder;
    }

    @Override
    public void onUrlClick(String url) {
        holder.openInWebBrowser(holder.mWordsTextView.getContext(), url);
    }
}
