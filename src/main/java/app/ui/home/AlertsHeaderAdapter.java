/*
 * Supplies the alert row shown above the posts list, on top of the posts adapter it extends.
 * createHeaderHolder inflates the alerts layout, and bindHeader fills it from the app-wide unread
 * counts. Chat invites take priority over pending circle join requests, and the row collapses when
 * neither count is positive.
 */
package app.ui.home;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.helpers.AppUtils;
import app.news.list.NewsActionListener;
import app.ui.posts.holder.WallsPostsAdapter;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.circles.join_circle_requests.PendingJoinCircleRequestsActivity;
import me.velvilio.velvilio.ui.general.recycler_view.RecyclerViewHeaderViewHolder;
import me.velvilio.velvilio.ui.posts.chat_invites.ChatInvitesActivity;

/**
 * Header and/or footer adapter used for showing alerts at the top of the posts.
 */
public class AlertsHeaderAdapter extends WallsPostsAdapter {

    /**
     * Enables both the header and footer slots inherited from WallsPostsAdapter, and stores the
     * list mode and action listener that it passes on.
     */
    public AlertsHeaderAdapter(int wallsPostListMode, NewsActionListener listener) {
        this.mode = wallsPostListMode;
        this.listener = listener;
        this.hasHeader = true;
        this.hasFooter = true;
    }

    /**
     * The header uses the same alerts layout and Alerts holder type that bindHeader casts to.
     */
    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        View footerView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_view_header_posts_alerts, parent, false);
        return new RecyclerViewHeaderViewHolder.Alerts(footerView);
    }

    /**
     * Only one alert is shown at a time: a positive chat-invite count wins even when join requests
     * are also pending. Counts above 99 are shown as "99+", and the plural string is picked for
     * counts above one. For example, 150 invites give "99+" with the plural text, while 1 gives
     * "1" with the singular. With nothing pending, the click listener is reset to null so a
     * rebound holder does not keep the listener from an earlier bind.
     */
    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {
        Spanned alertString = null;
        int count = VelvilioApp.instance.getUnreadChatInvites();
        int joinRequestCount = VelvilioApp.instance.getUnreadJoinRequests();
        if(count > 0) {
            String numberString = count <= 99 ? "" + count : "99+";
            String alertSuffixString = holder.itemView.getResources().getString(count > 1 ? R.string._Walls_NewChatInvites : R.string._Walls_NewChatInvite);
            alertString = (Spanned) AppUtils.concatBoldWithSpace(numberString, alertSuffixString);

            ((RecyclerViewHeaderViewHolder.Alerts) holder).mFeatureWrapperFrameLayout.setOnClickListener(v -> AppUtils.startActivity(holder.itemView.getContext(), ChatInvitesActivity.class));
        } else if(joinRequestCount > 0){
            String numberString = joinRequestCount <= 99 ? "" + joinRequestCount : "99+";
            String alertSuffixString = holder.itemView.getResources().getString(joinRequestCount > 1 ? R.string._Walls_PendingJoinCircleRequests : R.string._Walls_PendingJoinCircleRequest);
            alertString = (Spanned) AppUtils.concatBoldWithSpace(numberString, alertSuffixString);

            ((RecyclerViewHeaderViewHolder.Alerts) holder).mFeatureWrapperFrameLayout.setOnClickListener(v -> AppUtils.startActivity(holder.itemView.getContext(), PendingJoinCircleRequestsActivity.class));
        } else {
            ((RecyclerViewHeaderViewHolder.Alerts) holder).mFeatureWrapperFrameLayout.setOnClickListener(null);
        }

        RecyclerViewHeaderViewHolder.Alerts alertsHolder = (RecyclerViewHeaderViewHolder.Alerts) holder;
        Resources r = alertsHolder.itemView.getResources();

        // The separate alert wrapper is hidden on every bind; only the feature wrapper carries the
        // text.
        alertsHolder.mAlertWrapperFrameLayout.setVisibility(View.GONE);
        float dp = 0;
        if(alertString != null) {
            alertsHolder.mFeatureTextView.setText(alertString);
            Drawable arrowRight = ResourcesCompat.getDrawable(r, R.drawable.arrow_right_simple, null);
            // Mutating the wrapped drawable keeps the white tint from reaching other drawables
            // loaded from the same resource, which share state until mutated.
            arrowRight = DrawableCompat.wrap(arrowRight).mutate();
            DrawableCompat.setTint(arrowRight, ResourcesCompat.getColor(r, R.color.WHITE_COLOR_FFFFFF, null));
            alertsHolder.mArrowImageView.setImageDrawable(arrowRight);

            alertsHolder.mFeatureWrapperFrameLayout.setVisibility(View.VISIBLE);
            dp = 44;
        } else {
            alertsHolder.mFeatureWrapperFrameLayout.setVisibility(View.GONE);
        }

        // With no alert, the row is shrunk to one pixel and made invisible instead of being
        // removed, so the header slot stays in the adapter. Otherwise it gets the 44dp height set
        // above, converted to pixels.
        if(alertString == null) {
            alertsHolder.itemView.getLayoutParams().height = 1;
            alertsHolder.itemView.setVisibility(View.INVISIBLE);
        } else {
            alertsHolder.itemView.getLayoutParams().height = AppUtils.dpToPx(dp);
            alertsHolder.itemView.setVisibility(View.VISIBLE);
        }
    }
}
