package me.velvilio.velvilio.ui.circles.common;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.AppUtils;
import app.model2.Circle;
import app.parse.cache.UnreadCountCache;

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

            // The badge counts the circle's unread join requests (kept for circles the user admins).
            Integer cachedCount = UnreadCountCache.getInstance().get(circle.getObjectId());
            int unreadCount = cachedCount != null ? cachedCount : 0;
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

    /**
     * A round logo with the name under it (circles_single_circle_logo_and_name_60).
     */
    public static class LogoAndName extends RecyclerView.ViewHolder {
        public final ImageView mLogoImageView;
        public final TextView mNameTextView;

        public LogoAndName(View v) {
            super(v);
            mLogoImageView = v.findViewById(R.id.logoImageView);
            mNameTextView = v.findViewById(R.id.nameTextView);
        }

        public void bindCircle(Circle circle) {
            AppUtils.loadCircleAvatar(mLogoImageView, circle.getAvatarUrl(), 60.0F);
            mNameTextView.setText(circle.getName());
        }
    }

    /**
     * A small row: logo, name, a description line and a check box (circles_single_circle_linear_small).
     * With showName the owner's name leads the description line.
     */
    public static class LinearSmall extends RecyclerView.ViewHolder {

        /** How the row's check box is shown. */
        public enum CheckBoxState {
            HIDDEN, NOT_SELECTED, SINGLE_SELECTED, MULTIPLE_SELECTED
        }

        public final ImageView mLogoImageView;
        public final TextView mNameTextView;
        public final TextView mDescriptionTextView;
        public final ImageView mCheckBoxImageView;
        public final boolean showName;

        public LinearSmall(View v, boolean showName) {
            super(v);
            this.showName = showName;
            mLogoImageView = v.findViewById(R.id.logoImageView);
            mNameTextView = v.findViewById(R.id.nameTextView);
            mDescriptionTextView = v.findViewById(R.id.descriptionTextView);
            mCheckBoxImageView = v.findViewById(R.id.checkBoxImageView);
        }

        /** A row that stands for no circle: the app logo and a fixed description. */
        public void bindStaticRow(int descriptionRes, CheckBoxState state) {
            mLogoImageView.setImageResource(R.mipmap.app_icon);
            if (descriptionRes != 0) {
                mDescriptionTextView.setText(descriptionRes);
                mDescriptionTextView.setVisibility(View.VISIBLE);
            } else {
                mDescriptionTextView.setVisibility(View.GONE);
            }
            bindCheckBox(state);
        }

        /**
         * showIcon puts the circle's icon before its name; showDescription shows the member count
         * (after the owner's name when showName is set).
         */
        public void bindCircle(Circle circle, CheckBoxState state, boolean showIcon, boolean showDescription) {
            AppUtils.loadCircleAvatar(mLogoImageView, circle.getAvatarUrl(), 40.0F);
            mNameTextView.setText(showIcon ? circle.getIcon() + " " + circle.getName() : circle.getName());

            if (showDescription) {
                String members = mDescriptionTextView.getResources().getQuantityString(R.plurals._Users_Members,
                        circle.getPriority(), circle.getPriority());
                mDescriptionTextView.setText(showName
                        ? AppUtils.getDisplayName(AppUtils.findUserById(circle.getLocale(), null), "", 0) + " · " + members
                        : members);
                mDescriptionTextView.setVisibility(View.VISIBLE);
            } else {
                mDescriptionTextView.setVisibility(View.GONE);
            }
            bindCheckBox(state);
        }

        /**
         * The row for all friends: none selected, all of them, or some.
         */
        public void showAllFriends(int totalCount, int selectedCount) {
            mLogoImageView.setImageResource(R.mipmap.app_icon);
            mNameTextView.setText(R.string._CreatePost_PostToFriends);
            mDescriptionTextView.setText(mDescriptionTextView.getResources().getQuantityString(R.plurals._Users_Friends,
                    totalCount, totalCount));
            mDescriptionTextView.setVisibility(View.VISIBLE);
            bindCheckBox(selectedCount == 0 ? CheckBoxState.NOT_SELECTED
                    : selectedCount >= totalCount ? CheckBoxState.SINGLE_SELECTED : CheckBoxState.MULTIPLE_SELECTED);
        }

        public void bindCheckBox(CheckBoxState state) {
            switch (state) {
                case NOT_SELECTED:
                    mCheckBoxImageView.setImageResource(R.drawable.check_box_22);
                    break;
                case SINGLE_SELECTED:
                    mCheckBoxImageView.setImageResource(R.drawable.check_box_single_selected_22);
                    break;
                case MULTIPLE_SELECTED:
                    mCheckBoxImageView.setImageResource(R.drawable.check_box_multiple_selected_22);
                    break;
                default:
                    mCheckBoxImageView.setVisibility(View.GONE);
                    return;
            }
            mCheckBoxImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A large row: logo, name and a description line (circles_single_circle_linear_large). The
     * description is the given text, else the member count; with showName the owner's name leads
     * it. A member's row carries a check mark.
     */
    public static class LinearLarge extends RecyclerView.ViewHolder {
        public final ImageView mLogoImageView;
        public final TextView mNameTextView;
        public final TextView mDescriptionTextView;
        public final ImageView mCheckBoxImageView;
        public final boolean showName;
        public final boolean showDescription;

        public LinearLarge(View v, boolean showName, boolean showDescription) {
            super(v);
            this.showName = showName;
            this.showDescription = showDescription;
            mLogoImageView = v.findViewById(R.id.logoImageView);
            mNameTextView = v.findViewById(R.id.nameTextView);
            mDescriptionTextView = v.findViewById(R.id.descriptionTextView);
            mCheckBoxImageView = v.findViewById(R.id.checkBoxImageView);
        }

        public void bindCircle(Circle circle, String description, boolean isMember) {
            AppUtils.loadCircleAvatar(mLogoImageView, circle.getAvatarUrl(), 60.0F);
            mNameTextView.setText(circle.getName());
            // Private circles carry a lock after the name.
            mNameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, circle.isPrivate() ? R.drawable.lock_icon : 0, 0);

            if (showDescription) {
                String text = !TextUtils.isEmpty(description) ? description
                        : mDescriptionTextView.getResources().getQuantityString(R.plurals._Users_Members,
                        circle.getPriority(), circle.getPriority());
                mDescriptionTextView.setText(showName
                        ? AppUtils.getDisplayName(AppUtils.findUserById(circle.getLocale(), null), "", 0) + " · " + text
                        : text);
                mDescriptionTextView.setVisibility(View.VISIBLE);
            } else {
                mDescriptionTextView.setVisibility(View.GONE);
            }

            if (isMember) {
                mCheckBoxImageView.setImageResource(R.drawable.check_mark);
                mCheckBoxImageView.setVisibility(View.VISIBLE);
            } else {
                mCheckBoxImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A large row in the starred circles reorder list: logo, name and member count.
     */
    public static class LinearLargeReorderable extends LinearLarge {

        public LinearLargeReorderable(View v) {
            super(v, false, true);
        }

        public void bindCircle(Circle circle) {
            bindCircle(circle, null, false);
        }
    }

    /**
     * A section header naming a circle (circles_single_circle_linear_section_header).
     */
    public static class LinearSectionHeader extends RecyclerView.ViewHolder {
        public final TextView mTextView;

        public LinearSectionHeader(View v) {
            super(v);
            mTextView = v.findViewById(R.id.textView);
        }

        public void bindCircle(Circle circle) {
            mTextView.setText(circle.getName());
        }
    }
}
