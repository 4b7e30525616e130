/*
 * Extends the circle list adapter with a list of member ids and binds each circle as a large row,
 * flagged by whether its object id is among those ids. setCirclesWithIds must have run before rows
 * bind, because bindItem reads memberIds.
 */
package app.circles.list;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.model2.Circle;
import app.news.list.PositionCallback;

import app.outline.ToStringHelper;

import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.circles.common.SingleCircleViewHolder;

public abstract class CircleMembershipAdapter extends CircleListAdapter {

    public List<String> memberIds;

    public CircleMembershipAdapter(PositionCallback callback, boolean hasHeader, boolean hasFooter) {
        super(callback, hasHeader, hasFooter);
    }

    public void setCirclesWithIds(List<? extends Circle> circles, List<String> memberIds) {
        items = circles;
        this.memberIds = memberIds;
        // itemCount comes from the circles alone, and memberIds may be any length; for example, 5
        // circles with 2 matching ids show 5 rows, 2 of them flagged.
        itemCount = items.size();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = ToStringHelper.inflate(parent, R.layout.circles_single_circle_linear_large, parent, false);
        SingleCircleViewHolder.LinearLarge holder = new SingleCircleViewHolder.LinearLarge(view, true, true);
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                // Subtracts one when a header row exists, so the callback gets an index into
                // items; for example, adapter position 3 with a header reports 2.
                listener.onPositionSelected(hasHeader ? position - 1 : position);
            }
        });
        return holder;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        Circle circle = items.get(position);
        // contains scans memberIds once for each bound row.
        boolean isCircleMember = memberIds.contains(circle.getObjectId());

        SingleCircleViewHolder.LinearLarge largeHolder = (SingleCircleViewHolder.LinearLarge) holder;
        // No intro text is passed, unlike in the bundle adapter.
        largeHolder.bindCircle(circle,null, isCircleMember);
    }
}
