/*
 * Fills a suggested-circle card on the walls. bindCircle picks the title by matching the current
 * user's contact ids against the circle's getLocale value, then getKeywords, then getTags. It
 * shows the "another circle" link when more than one suggestion is cached, and it fills the logo,
 * the name with priority and the category. It also resets the join button and installs fresh click
 * listeners that capture the circle being bound, so the holder must be bound before it is tapped.
 */
package me.velvilio.velvilio.ui.posts.common.suggested_circles;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import app.analytics.AnalyticsTracker;
import app.realm.migration.ViewUtils;
import app.helpers.AppUtils;
import app.model2.Circle;
import app.data.realm.CachedUser;
import app.chat.invite.AppUser;
import app.parse.cache.SuggestedCirclesCache;
import app.news.list.NewsActionListener;

import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.circles.join_circle_requests.SendJoinCircleRequestActivity;
import me.velvilio.velvilio.ui.circles.profile.CircleProfileActivity;
import me.velvilio.velvilio.ui.general.views.SquareImageView;

public class SuggestedCirclesOnWallsViewHolder extends RecyclerView.ViewHolder {

    public TextView mTitleTextView;

    public TextView mAnotherCircleTextView;

    // A container layout which wraps around the 'content' of a circle
    public LinearLayout mCircleWrapperView;

    public SquareImageView mLogoImageView;

    public TextView mNameTextView;

    public TextView mIntroTextView;

    public Button mJoinButton;

    /**
     * Kept for the "another circle" click handler set in bindCircle.
     */
    public final NewsActionListener listener;

    public SuggestedCirclesOnWallsViewHolder(final View wrappingView, final NewsActionListener listener) {
        super(wrappingView);
        ButterKnife.bind(this, wrappingView);

        this.listener = listener;
    }

    public void bindCircle(final Circle circle) {
        // Title precedence: a contact equal to getLocale wins, then any contact in getKeywords,
        // then any in getTags, else the plain title. Example: a contact id found in both
        // getKeywords and getTags yields the FriendManaged title.
        List<String> myFriendIds = CachedUser.getCurrentUser().getContactIds();

        if (myFriendIds.contains(circle.getLocale())) {
            mTitleTextView.setText(R.string._Walls_SuggestedCircleTitleForFriendOwned);
        } else {
            String friendIdManagingCircle = null;

            // Stops at the first contact, in myFriendIds order, found in getKeywords; only whether
            // a match exists is used afterwards.
            for (String friendId : myFriendIds) {
                if (circle.getKeywords().contains(friendId)) {
                    friendIdManagingCircle = friendId;
                    break;
                }
            }

            // TextUtils.isEmpty treats the null left by no match as empty, so the code falls
            // through to the tags check.
            if (!TextUtils.isEmpty(friendIdManagingCircle)) {
                mTitleTextView.setText(R.string._Walls_SuggestedCircleTitleForFriendManaged);
            } else {
                boolean myFriendHasJoinedCircle = false;

                for (String myFriendId : myFriendIds) {
                    if (circle.getTags().contains(myFriendId)) {
                        myFriendHasJoinedCircle = true;
                        break;
                    }
                }

                if (myFriendHasJoinedCircle == true) {
                    mTitleTextView.setText(R.string._Walls_SuggestedCircleTitleForFriendJoined);
                } else {
                    mTitleTextView.setText(R.string._Walls_SuggestedCircleTitle);
                }
            }
        }

        // With more than one cached suggestion id the link to fetch another is shown; with one or
        // zero it is hidden.
        List<?> suggestedCirclesIds = SuggestedCirclesCache.getInstance().get(AppUser.getCurrentUserId());
        mAnotherCircleTextView.setVisibility((suggestedCirclesIds.size() > 1 ? View.VISIBLE : View.GONE));

        AppUtils.loadPostThumb(mLogoImageView, circle.getAvatarUrl(), 200.0f);

        // An empty or null name falls back to the unnamed-circle string; it is passed to
        // AppUtils.concatBoldWithSpace together with the priority in parentheses, e.g. priority 12
        // becomes "(12)".
        mNameTextView.setText(AppUtils.concatBoldWithSpace((!TextUtils.isEmpty(circle.getName()) ? circle.getName() : mNameTextView.getResources().getString(R.string._Circles_UnnamedCircle)), new StringBuilder("(").append(circle.getPriority()).append(")").toString()));

        if (!TextUtils.isEmpty(circle.getCategory())) {
            mIntroTextView.setText(circle.getCategory());
            mIntroTextView.setVisibility(View.VISIBLE);
        } else {
            mIntroTextView.setVisibility(View.GONE);
        }

        // Reset on every bind because a previous join tap may have disabled the button while this
        // recycled holder showed another circle.
        ViewUtils.setRoundedBackground(mJoinButton, R.color.PURE_GREEN_COLOR_389C42, 4.0f);
        ViewUtils.setButtonEnabled(mJoinButton, true);

        // Listeners are replaced on each bind, so every tap refers to the circle currently shown.
        mAnotherCircleTextView.setOnClickListener(view -> {
            listener.onNewsAction(circle, NewsActionListener.NewsAction.GET_ANOTHER_SUGGESTED_CIRCLE);
        });

        mCircleWrapperView.setOnClickListener(view -> {
            CircleProfileActivity.start(view.getContext(), circle.getObjectId(), 402, null, false);

            AnalyticsTracker.trackEnterCircleProfile(circle, 402, null);
        });

        mJoinButton.setOnClickListener(view -> {
            // The button is disabled only when AppUtils.isShareable holds for the circle and
            // current user; the join request screen opens either way.
            if (AppUtils.isShareable(circle, CachedUser.getCurrentUser())) {
                ViewUtils.setButtonEnabled(mJoinButton, false);
            }

            SendJoinCircleRequestActivity.launch(view.getContext(), circle, 402, null, 5);
        });
    }
}
