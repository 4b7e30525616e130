/*
 * Binds and drives the header row of a circle's post wall in a RecyclerView. The constructor calls
 * ButterKnife to fill the public view fields, then wires two clicks: the logo opens the circle
 * profile and logs an analytics event, and the feature area opens the circle's join-request list.
 * The other methods each start one screen for the given circle, and addHashtagView appends one
 * hashtag chip per call to the hashtag row. Every method reads fields set during binding, so none
 * can run before the constructor finishes.
 */
package me.velvilio.velvilio.ui.posts.circles;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import app.analytics.AnalyticsTracker;
import app.core.main.data.parse.Post;
import app.helpers.AppUtils;
import app.model2.Circle;
import app.realm.migration.ViewUtils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.circles.join_circle_requests.JoinCircleRequestsActivity;
import me.velvilio.velvilio.ui.circles.join_circle_requests.SendJoinCircleRequestActivity;
import me.velvilio.velvilio.ui.circles.profile.CircleProfileActivity;
import me.velvilio.velvilio.ui.posts.search.SearchCirclePostsActivity;
import me.velvilio.velvilio.ui.posts.system_tag_filter.SystemTagCirclePostsActivity;

public class CircleWallHeaderViewHolder
    extends RecyclerView.ViewHolder {
    public ImageView mCircleLogoImageView;
    public TextView mOwnerLabelTextView;
    public Button mJoinCircleButton;
    public RelativeLayout mHashtagsSectionRelativeLayout;
    public LinearLayout mHashtagsLinearLayout;
    public ImageView mHashtagsSectionLeftGradient;
    public ImageView mHashtagsSectionRightGradient;
    public FrameLayout mFeatureWrapperFrameLayout;
    public TextView mFeatureTextView;
    public ImageView mArrowImageView;

    public CircleWallHeaderViewHolder(View itemView, Circle circle, int sourceRef, String gaLabel) {
        super(itemView);

        // Must run before the listeners below, since it is what assigns mCircleLogoImageView and
        // mFeatureWrapperFrameLayout; without it both are null and setOnClickListener throws.
        ButterKnife.bind(this, itemView);

        // The lambda captures circle, sourceRef and gaLabel, so each click uses the values given
        // when this holder was built, even if the row later shows other data.
        mCircleLogoImageView.setOnClickListener(view -> {
            // Fall back to source 101 when no source was given
            int sourceRefExternal = (sourceRef != 0 ?
                    sourceRef : 101);
            // The same resolved source value goes to both the screen and the tracker, so a
            // sourceRef of 0 is reported as 101 in both places.
            CircleProfileActivity.start(mCircleLogoImageView.getContext(), circle.getObjectId(), sourceRefExternal, gaLabel, false);
            AnalyticsTracker.trackEnterCircleProfile(circle, sourceRefExternal, gaLabel);
        });

        // Passes the circle's object id as a string extra under the key "circleId".
        mFeatureWrapperFrameLayout.setOnClickListener(view -> AppUtils.startActivityWithString(itemView.getContext(), JoinCircleRequestsActivity.class, "circleId", circle.getObjectId()));
    }

    public void openSendJoinCircleRequest(Circle circle, int sourceRef, String gaLabel, View view) {
        // 2 is the request code
        SendJoinCircleRequestActivity.launch(mJoinCircleButton.getContext(), circle, sourceRef, gaLabel, 2);
    }

    public void openCuratedPosts(Circle circle, View view) {
        // Shares one entry point with openPollPosts; only the wall filter passed in differs.
        SystemTagCirclePostsActivity.startCirclePosts(itemView.getContext(), circle, Post.WallFilter.CURATED_AT);
    }

    public void openHashtagSearch(Circle circle, String hashtag, View view) {
        SearchCirclePostsActivity.start(itemView.getContext(), circle, hashtag);
    }

    public void openPollPosts(Circle circle, View view) {
        SystemTagCirclePostsActivity.startCirclePosts(itemView.getContext(), circle, Post.WallFilter.POLL);
    }

    public final void addHashtagView(CharSequence hashtagText, View.OnClickListener onClickListener, boolean isLeftMostHashtag) {
        // Giving the parent with attachToRoot false applies the row's layout params but returns
        // the inflated TextView itself, which is then attached by addView below.
        TextView hashtagTextView = (TextView) LayoutInflater
                .from(mHashtagsLinearLayout.getContext())
                .inflate(R.layout.recycler_view_header_posts_single_hashtag, mHashtagsLinearLayout, false);
        hashtagTextView.setText(hashtagText);
        ViewUtils.setRoundedBackground(hashtagTextView, R.color.DARK_SILVER_COLOR_DBDBE0, 6.0F);
        hashtagTextView.setOnClickListener(onClickListener);
        mHashtagsLinearLayout.addView(hashtagTextView);

        // Chips are appended in call order, so the caller should pass true only for the first one;
        // that chip alone loses the layout's margins and sits flush with the row's start.
        if (isLeftMostHashtag) {
            ViewUtils.setMarginsDp(hashtagTextView, 0.0F, 0.0F, 0.0F, 0.0F);
        }
    }
}
