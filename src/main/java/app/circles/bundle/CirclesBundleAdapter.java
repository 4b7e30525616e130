/*
 * Lists circles as large rows with a plain-text footer and no header, and reports taps through a
 * PositionCallback. circles and circleIds are public and are filled from outside;
 * CircleUpdateReceiver writes them together with itemCount. bindItem reads both lists at the same
 * position, so their entries must line up index by index.
 */
package app.circles.bundle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.invite.Circle;
import app.news.list.HeaderFooterAdapter;
import app.news.list.PositionCallback;

import app.outline.ToStringHelper;

import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.circles.common.SingleCircleViewHolder;
import me.velvilio.velvilio.ui.general.recycler_view.RecyclerViewFooterViewHolder;

public class CirclesBundleAdapter extends HeaderFooterAdapter {

    public final PositionCallback callback;

    public List<Circle> circles;
    public List<String> circleIds;

    public CirclesBundleAdapter(PositionCallback callback) {
        this.callback = callback;

        // With no header, adapter positions equal list indexes, so the click listener passes the
        // position through unchanged.
        hasHeader = false;
        hasFooter = true;
    }

    @Override
    public int getItemType(int position) {
        // Every row uses one item type, because all items are circles.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
        View view = ToStringHelper.inflate(parent, R.layout.recycler_view_footer_plain_text, parent, false);
        return new RecyclerViewFooterViewHolder.TextFooterViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = ToStringHelper.inflate(parent, R.layout.circles_single_circle_linear_large, parent, false);
        SingleCircleViewHolder.LinearLarge holder = new SingleCircleViewHolder.LinearLarge(view, false, true);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the click happens, not when the row is bound, so it
            // follows inserts and removals. NO_POSITION means the row is being removed, and the
            // tap is dropped.
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                callback.onPositionSelected(position);
            }
        });
        return holder;
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {

    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder holder) {
        RecyclerViewFooterViewHolder.TextFooterViewHolder footerHolder = (RecyclerViewFooterViewHolder.TextFooterViewHolder) holder;
        Context context = holder.itemView.getContext();
        // The footer text uses the silver colour resource at size 12.0f.
        footerHolder.bindText(context.getString(R.string._CirclesBundle_FooterText),
                R.color.SILVER_COLOR_EFEFF4, 12.0f);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        SingleCircleViewHolder.LinearLarge linearLargeHolder = (SingleCircleViewHolder.LinearLarge) holder;
        // circleIds may be shorter than circles, and a missing entry binds an empty string; for
        // example, 3 circles and 2 ids give "" at position 2. The last argument is the membership
        // flag that CircleMembershipAdapter sets, fixed to false here.
        linearLargeHolder.bindCircle(circles.get(position),
                circleIds.size() > position ? circleIds.get(position) : "",
                false);
    }
}
