/*
 * Circle-membership list adapter that adds one plain-text header above the circles. The header
 * explains the selection. It is inflated in createHeaderHolder and filled in bindHeader. The click
 * callback and the flags true and false go to the base constructor.
 */
package app.ui.profile.settings;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.outline.ToStringHelper;

import app.circles.list.CircleMembershipAdapter;
import app.news.list.PositionCallback;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.RecyclerViewHeaderViewHolder;

public class SelectCirclesHeaderAdapter extends CircleMembershipAdapter {
    public SelectCirclesHeaderAdapter(PositionCallback clickListener) {
        super(clickListener, true, false);
    }

    @Override // app.news.list.HeaderFooterAdapter
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        View view = ToStringHelper.inflate(parent, R.layout.recycler_view_holder_plain_text, parent, false);
        return new RecyclerViewHeaderViewHolder.PlainText(view);
    }

    /**
     * The cast assumes the holder came from createHeaderHolder. The header gets a localized text,
     * a dark gray color and two 16.0f sizes.
     */
    @Override // app.news.list.HeaderFooterAdapter
    public void bindHeader(RecyclerView.ViewHolder holder) {
        ((RecyclerViewHeaderViewHolder.PlainText) holder).bind(holder.itemView.getResources().getString(R.string._ProfileSettings_SelectCirclesHeaderText), R.color.IOS_DARK_GRAY_COLOR_555555, 16.0f, 16.0f);
    }
}
