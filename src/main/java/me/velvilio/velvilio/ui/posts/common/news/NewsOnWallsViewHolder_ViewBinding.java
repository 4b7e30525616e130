/*
 * ButterKnife binding for NewsOnWallsViewHolder. The constructor looks up the three tab titles,
 * the three underlines and the read-more text by id in the source view, then stores them in the
 * holder's public fields. Every lookup is required, so a layout missing one fails at bind time
 * with the quoted field name. Tab wrappers and the inner list are not bound here, because the
 * holder finds them itself.
 */
package me.velvilio.velvilio.ui.posts.common.news;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class NewsOnWallsViewHolder_ViewBinding implements Unbinder {

    public NewsOnWallsViewHolder_ViewBinding(NewsOnWallsViewHolder target, View source) {
        target.mLatestNewsTitleTextView = Utils.findRequiredViewAsType(source, R.id.latestNewsTitleTextView, "field 'mLatestNewsTitleTextView'", TextView.class);
        target.mFriendsWantToChatNewsTitleTextView = Utils.findRequiredViewAsType(source, R.id.friendsWantToChatNewsTitleTextView, "field 'mFriendsWantToChatNewsTitleTextView'", TextView.class);
        target.mMyWantToChatNewsTitleTextView = Utils.findRequiredViewAsType(source, R.id.myWantToChatNewsTitleTextView, "field 'mMyWantToChatNewsTitleTextView'", TextView.class);

        // Underlines are plain Views, so they are looked up without a type check.
        target.mLatestNewsUnderlineView = Utils.findRequiredView(source, R.id.latestNewsUnderlineView, "field 'mLatestNewsUnderlineView'");
        target.mFriendsWantToChatNewsUnderlineView = Utils.findRequiredView(source, R.id.friendsWantToChatNewsUnderlineView, "field 'mFriendsWantToChatNewsUnderlineView'");
        target.mMyWantToChatNewsUnderlineView = Utils.findRequiredView(source, R.id.myWantToChatNewsUnderlineView, "field 'mMyWantToChatNewsUnderlineView'");

        target.mReadMoreNewsTextView = Utils.findRequiredViewAsType(source, R.id.readMoreNewsTextView, "field 'mReadMoreNewsTextView'", TextView.class);
    }

    /**
     * Does nothing, so the holder keeps its view references after unbinding.
     */
    @Override
    public void unbind() {

    }
}
