package me.velvilio.velvilio.ui.circles.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.AppUtils;
import app.model2.Circle;

import me.velvilio.velvilio.R;

/**
 * View holders for one circle, one per circle row layout (circles_single_circle_*).
 */
public class SingleCircleViewHolder {

    /**
     * A tile of the circles grid: logo, unread badge, name and owner name.
     */
    public static class Grid extends RecyclerView.ViewHolder {
        public final ImageView mLogoImageView;
        public final TextView mBadgeTextView;
        public final TextView mNameTextView;
        public final TextView mOwnerTextView;

        public Grid(View v) {
            super(v);
            mLogoImageView = v.findViewById(R.id.logoImageView);
            mBadgeTextView = v.findViewById(R.id.badgeTextView);
            mNameTextView = v.findViewById(R.id.nameTextView);
            mOwnerTextView = v.findViewById(R.id.ownerTextView);
        }

        public void bindCircle(Circle circle) {
            AppUtils.loadCircleAvatar(mLogoImageView, circle.getAvatarUrl(), 80.0F);

            int unreadCount = circle.getUnreadCount();
            if (unreadCount > 0) {
                mBadgeTextView.setText(String.valueOf(unreadCount));
                mBadgeTextView.setVisibility(View.VISIBLE);
            } else {
                mBadgeTextView.setVisibility(View.GONE);
            }

            mNameTextView.setText(circle.getName());
            mNameTextView.setTextColor(ResourcesCompat.getColor(mNameTextView.getResources(), R.color.BLACK_COLOR_000000, null));
            // Private circles carry a lock after the name.
            mNameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, circle.isPrivate() ? R.drawable.lock_icon : 0, 0);

            // The owner's id is kept in the circle's locale field.
            mOwnerTextView.setText(AppUtils.getDisplayName(AppUtils.findUserById(circle.getLocale(), null), "", 0));
        }
    }

    /**
     * A round logo only, as in the starred circles row.
     */
    public static class LogoOnly extends RecyclerView.ViewHolder {
        public final ImageView mLogoImageView;

        public LogoOnly(View v) {
            super(v);
            mLogoImageView = v.findViewById(R.id.logoImageView);
        }

        public void bindCircle(Circle circle) {
            AppUtils.loadCircleAvatar(mLogoImageView, circle.getAvatarUrl(), 60.0F);
        }
    }
}
