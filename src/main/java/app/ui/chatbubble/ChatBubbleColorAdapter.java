/*
 * Shows a fixed number of chat bubble color swatches, one per position. The swatch at
 * selectedIndex sits on a silver wrapper and the rest sit on white. Clicks are forwarded as
 * positions to the PositionCallback. The adapter does not change selectedIndex itself, so whoever
 * receives the callback must update it and rebind for the highlight to move. There is no header,
 * no footer and a single view type.
 */
package app.ui.chatbubble;

import android.content.res.Resources;
import android.graphics.drawable.PaintDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.helpers.AppUtils;
import app.news.list.HeaderFooterAdapter;
import app.news.list.PositionCallback;

import androidx.core.content.res.ResourcesCompat;

import me.velvilio.velvilio.R;

public class ChatBubbleColorAdapter extends HeaderFooterAdapter {

    public static class ColorViewHolder extends RecyclerView.ViewHolder {

        public final RelativeLayout wrapperView;

        public final View colorView;

        public ColorViewHolder(View itemView) {
            super(itemView);
            this.wrapperView = itemView.findViewById(R.id.singleChatsInfoBubbleColorWrapperView);
            this.colorView = itemView.findViewById(R.id.singleChatsInfoBubbleColorView);
        }

    }

    public final PositionCallback listener;

    /**
     * Index of the highlighted swatch; a value outside 0 to size-1 leaves every swatch
     * unhighlighted.
     */
    public int selectedIndex;

    public ChatBubbleColorAdapter(PositionCallback pc, int size, int index) {
        this.listener = pc;
        this.selectedIndex = index;
        // Sets the inherited item count, which is also the range of positions later passed to
        // getBubbleColor.
        this.itemCount = size;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int pos) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_chats_info_bubble_color, parent, false);
        ColorViewHolder holder = new ColorViewHolder(view);
        holder.itemView.setOnClickListener(v -> {
            // Read at click time rather than captured, so a recycled holder reports its current
            // row; -1 means the holder is no longer bound to a row, and the click is dropped.
            int position = holder.getAdapterPosition();
            if (position != -1) {
                listener.onPositionSelected(position);
            }
        });
        return holder;
    }

    // Override unused functions
    @Override
    public int getItemType(int position) { return 0; }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) { return null; }
    @Override
    public void  bindFooter(RecyclerView.ViewHolder viewHolder) { return; }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) { return null; }
    @Override
    public void bindHeader(RecyclerView.ViewHolder viewHolder) { return; }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, final int position) {
        ColorViewHolder viewHolder = (ColorViewHolder) holder;
        final boolean selected = position == this.selectedIndex;
        Resources resources = viewHolder.itemView.getResources();
        viewHolder.wrapperView.setBackgroundColor(ResourcesCompat.getColor(resources, selected ? R.color.SILVER_COLOR_EEEEEE : R.color.WHITE_COLOR_FFFFFF, null));
        PaintDrawable drawable = new PaintDrawable(AppUtils.getBubbleColor(viewHolder.itemView.getContext(), position));
        // Converts 10dp to pixels for the rounded corners, e.g. 20px on a screen with density 2.
        drawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, resources.getDisplayMetrics()));
        viewHolder.colorView.setBackground(drawable);
    }

}
