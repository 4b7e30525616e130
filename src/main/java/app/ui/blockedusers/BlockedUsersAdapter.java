/*
 * Lists blocked users through the inherited user adapter and adds a plain-text header row with a
 * long-press-to-unblock hint. Long presses on qualifying rows go to the NewsActionListener as a
 * GENERIC action, carrying the row's position.
 */
package app.ui.blockedusers;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.news.list.NewsActionListener;
import app.news.list.PositionCallback;
import app.ui.users.list.StandardUserAdapter;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.RecyclerViewHeaderViewHolder;

public class BlockedUsersAdapter extends StandardUserAdapter {
    public final NewsActionListener actionListener;

    public BlockedUsersAdapter(PositionCallback pc, NewsActionListener dataListener) {
        super(pc);
        this.actionListener = dataListener;
        // Turns on the inherited header flag that pairs with the header overrides below.
        hasHeader = true;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_holder_plain_text, parent, false);
        return new RecyclerViewHeaderViewHolder.PlainText(view);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        super.bindItem(holder, position);
        // Only elements whose position field equals 2 get a long-press handler, and the lambda
        // reports the position captured at this bind.
        if (this.users.get(position).position == 2) {
            holder.itemView.setOnLongClickListener(v -> {
                this.actionListener.onNewsAction(position, NewsActionListener.NewsAction.GENERIC);
                return true;
            });
        } else {
            // Holders are recycled, so clearing the listener stops a row from keeping a handler
            // left by an earlier row.
            holder.itemView.setOnLongClickListener(null);
        }
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {
        // Assumes the holder came from createHeaderHolder, which always builds a PlainText holder.
        RecyclerViewHeaderViewHolder.PlainText viewHolder = ((RecyclerViewHeaderViewHolder.PlainText) holder);
        Resources resources = holder.itemView.getResources();
        viewHolder.bind(resources.getString(R.string._Settings_BlockedUsersLongPressToUnblock), R.color.DEEP_BLUE_COLOR_2E4C6A, 16f, 6f);
    }

}
