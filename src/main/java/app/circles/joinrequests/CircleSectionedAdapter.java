/*
 * Flat RecyclerView adapter that mixes circle section headers and join-request rows drawn from one
 * list of ItemRef entries. An entry whose position field is 5 is a circle header (view type 0)
 * with a Circle item. Any other entry is a request row (type 1) with a CircleInvitation item.
 * getItemType and bindItem must apply the same test, or a holder would be cast to the wrong class.
 * No header or footer holders are built.
 */
package app.circles.joinrequests;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.outline.ToStringHelper;

import app.data.realm.CircleInvitation;
import app.model2.Circle;
import app.news.list.HeaderFooterAdapter;
import app.news.list.ItemRef;
import app.news.list.NewsActionListener;

import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.circles.common.SingleCircleViewHolder;
import me.velvilio.velvilio.ui.circles.join_circle_requests.SingleJoinCircleRequestViewHolder;

public class CircleSectionedAdapter extends HeaderFooterAdapter {
    public final NewsActionListener listener;

    /**
     * Filled by the caller; in this class itemCount is resynced from it only in onItemInserted.
     */
    public List<ItemRef> items;

    public CircleSectionedAdapter(NewsActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemType(int position) {
        ItemRef ref = items.get(position);
        // Example: an entry with position 5 gives type 0 and the section header layout; an entry
        // with position 2 gives type 1 and a request row.
        return ref.position == 5 ? 0 : 1;
    }

    public void onItemInserted(int position) {
        // The count is read after the caller has added the entry to items, and then exactly one
        // row at position is announced.
        itemCount = items.size();
        notifyItemRangeInserted(position, 1);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int itemType) {
        if (itemType == 0) {
            View v = ToStringHelper.inflate(parent, R.layout.circles_single_circle_linear_section_header, parent, false);
            return new SingleCircleViewHolder.LinearSectionHeader(v);
        }
        View v = ToStringHelper.inflate(parent, R.layout.recycler_view_holder_user_requests_single_request, parent, false);
        return new SingleJoinCircleRequestViewHolder(v);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int pos) {
        ItemRef ref = items.get(pos);
        if (ref.position == 5) {
            ((SingleCircleViewHolder.LinearSectionHeader) holder).bindCircle((Circle) ref.item);
        } else {
            ((SingleJoinCircleRequestViewHolder) holder).bind((CircleInvitation) ref.item, listener);
        }
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        // No header holder; this adapter never turns hasHeader on.
        return null;
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {

    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder holder) {

    }
}
