/*
 * Configurable circle list adapter. viewType picks small or large rows for both the header and the
 * items, and the constructor flags control whether the name, the description and a header appear.
 * In the small layout the header is a static row showing the titleRes text and rowStatus, and
 * items bind circles with a hidden checkbox. In the large layout the header holder is created but
 * bindHeader leaves it unbound. Every holder gets the same kind of click listener, which reports
 * item indexes adjusted for the header.
 */
package app.circles.list;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.helpers.AppUtils;
import app.news.list.PositionCallback;

import app.outline.ToStringHelper;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.circles.common.SingleCircleViewHolder;

public class SingleCircleAdapter extends CircleListAdapter {

    /**
     * Final copy of the constructor's hasHeader, used to offset clicked positions.
     */
    public final boolean withHeader;
    /**
     * 0 selects the small linear rows and any other value the large ones; this is separate from
     * the viewType parameter of createItemHolder.
     */
    public final int viewType;
    /**
     * String resource shown as the small header's title; the large layout does not use it.
     */
    public final int titleRes;
    /**
     * Passed to bindStaticRow for the small header.
     */
    public final int rowStatus;
    public final boolean showName;
    public final boolean showDescription;

    public SingleCircleAdapter(PositionCallback callback, boolean hasHeader, boolean hasFooter,
                               int viewType, int title, int rowStatus, boolean showName,
                               boolean showDescription) {
        super(callback, hasHeader, hasFooter);
        this.withHeader = hasHeader;
        this.viewType = viewType;
        this.titleRes = title;
        this.rowStatus = rowStatus;
        this.showName = showName;
        this.showDescription = showDescription;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        // View type 0 uses the small rows, any other the large ones
        if (viewType == 0) {
            View view = ToStringHelper.inflate(parent, R.layout.circles_single_circle_linear_small, parent, false);
            SingleCircleViewHolder.LinearSmall holder = new SingleCircleViewHolder.LinearSmall(view, showName);
            attachClickListener(holder);
            return holder;
        } else {
            View view = ToStringHelper.inflate(parent, R.layout.circles_single_circle_linear_large, parent, false);
            SingleCircleViewHolder.LinearLarge holder = new SingleCircleViewHolder.LinearLarge(view, showName, showDescription);
            attachClickListener(holder);
            return holder;
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Uses the field, not the parameter, because the base getItemType returns 0 for every row.
        if (this.viewType == 0) {
            View view = ToStringHelper.inflate(parent, R.layout.circles_single_circle_linear_small, parent, false);
            SingleCircleViewHolder.LinearSmall holder = new SingleCircleViewHolder.LinearSmall(view, showName);
            attachClickListener(holder);
            return holder;
        } else {
            View view = ToStringHelper.inflate(parent, R.layout.circles_single_circle_linear_large, parent, false);
            SingleCircleViewHolder.LinearLarge holder = new SingleCircleViewHolder.LinearLarge(view, showName, showDescription);
            attachClickListener(holder);
            return holder;
        }
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {
        // A large header is created with a click listener but is left unbound.
        if (viewType == 0) {
            SingleCircleViewHolder.LinearSmall smallHolder = (SingleCircleViewHolder.LinearSmall) holder;
            smallHolder.bindStaticRow(rowStatus, SingleCircleViewHolder.LinearSmall.CheckBoxState.HIDDEN);
            smallHolder.mNameTextView.setText(AppUtils.formatText(smallHolder.itemView.getResources().getString(titleRes)));
        }
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        if (viewType == 0) {
            SingleCircleViewHolder.LinearSmall smallHolder = (SingleCircleViewHolder.LinearSmall) holder;
            smallHolder.bindCircle(items.get(position), SingleCircleViewHolder.LinearSmall.CheckBoxState.HIDDEN, true, false);
        } else {
            SingleCircleViewHolder.LinearLarge largeHolder = (SingleCircleViewHolder.LinearLarge) holder;
            // Large rows get no intro text, and the membership flag is false.
            largeHolder.bindCircle(items.get(position), null, false);
        }
    }

    /**
     * Called from both create methods, so header and item rows share the same position handling.
     */
    public final void attachClickListener(RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(v -> {
            // With a header, adapter position 4 reports item index 3, and a click on the header
            // itself at position 0 reports -1.
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                // Report positions without the header row
                listener.onPositionSelected(withHeader ? position - 1 : position);
            }
        });
    }
}
