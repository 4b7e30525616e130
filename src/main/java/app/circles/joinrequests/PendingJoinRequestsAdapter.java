/*
 * Adapter that lists pending join requests as a single row type, plus a load-more footer whose
 * content follows hasMore. setRequests swaps in a whole new list, resyncs itemCount and redraws
 * everything. Each row binds its CircleInvitation together with the shared listener. The footer
 * slot is on from construction, but its content shows only while more pages exist.
 */
package app.circles.joinrequests;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.outline.ToStringHelper;

import app.data.realm.CircleInvitation;
import app.news.list.HeaderFooterAdapter;
import app.news.list.NewsActionListener;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.circles.join_circle_requests.SingleJoinCircleRequestViewHolder;
import me.velvilio.velvilio.ui.general.recycler_view.RecyclerViewFooterViewHolder;

public class PendingJoinRequestsAdapter extends HeaderFooterAdapter {
    public final NewsActionListener listener;

    public List<CircleInvitation> requests = new ArrayList<>();
    /**
     * Read only in bindFooter, so a change takes effect when the footer is next rebound, for
     * example by a later setRequests.
     */
    public boolean hasMore;

    public PendingJoinRequestsAdapter(NewsActionListener listener) {
        this.listener = listener;
        hasFooter = true;
    }

    public void setRequests(List<CircleInvitation> list) {
        // The list is stored by reference, and the count is taken from it at this moment.
        this.requests = list;
        itemCount = requests.size();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int itemType) {
        View v = ToStringHelper.inflate(parent, R.layout.recycler_view_holder_user_requests_single_request, parent, false);
        return new SingleJoinCircleRequestViewHolder(v);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int pos) {
        SingleJoinCircleRequestViewHolder joinRequestHolder = (SingleJoinCircleRequestViewHolder) holder;
        CircleInvitation request = requests.get(pos);
        joinRequestHolder.bind(request, listener);
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
        View view = ToStringHelper.inflate(parent, R.layout.load_more_footer, parent, false);
        // Both colour arguments use the same silver resource.
        return new RecyclerViewFooterViewHolder.LoadMore(view, R.color.SILVER_COLOR_EFEFF4, R.color.SILVER_COLOR_EFEFF4);
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {

    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder holder) {
        // The instanceof check keeps any other holder class from being cast.
        if (holder instanceof RecyclerViewFooterViewHolder.LoadMore) {
            ((RecyclerViewFooterViewHolder.LoadMore) holder).setFooterVisible(hasMore);
        }
    }

    @Override
    public int getItemType(int position) {
        // Every row is a request, so one view type covers all positions.
        return 0;
    }
}
