/*
 * Backs a reorderable list of link previews while a post is being composed. Rows bind entries of
 * the public links list by position. Drags swap entries through moveItem. The delete button asks
 * for confirmation before removeItem drops the entry, deletes any local file behind it and
 * rebuilds the rows. Each removal ends by calling the ItemCallback with null.
 */
package app.createpost.links;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.message.LinkPreview;
import app.helpers.AppUtils;
import app.news.list.HeaderFooterAdapter;
import app.news.list.ItemCallback;
import app.news.list.reorder.ReorderListener;
import app.outline.ToStringHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.create_post.links.SingleReorderableLinkViewHolder;

public class ReorderableLinkAdapter extends HeaderFooterAdapter implements ReorderListener {

    /**
     * In this class itemCount is set from the size of this list only in removeItem.
     */
    public List<LinkPreview> links = new ArrayList<>();
    public final ItemCallback listener;

    public ReorderableLinkAdapter(ItemCallback listener) {
        this.listener = listener;
        // bindItem and removeItem index links directly by adapter position, which holds because
        // there are no header or footer rows.
        hasHeader = hasFooter = false;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = ToStringHelper.inflate(parent, R.layout.create_post_single_reorderable_link, parent, false);
        final SingleReorderableLinkViewHolder holder = new SingleReorderableLinkViewHolder(itemView);

        // The position is read when the user confirms, so moves made while the dialog is open are
        // taken into account; a row unbound by then gives -1, which removeItem ignores.
        holder.mDeleteButton.setOnClickListener(v -> AppUtils.showConfirmDialog(holder.itemView.getContext(), R.string._CreatePost_DeleteLinkConfirmation, R.string._Delete, R.string._CreatePost_KeepLink, (dialog, which) -> removeItem(holder.getAdapterPosition())));

        return holder;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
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

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        Collections.swap(links, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void removeItem(int position) {
        // -1 is RecyclerView's NO_POSITION, which getAdapterPosition returns for a holder that is
        // no longer bound.
        if (position == -1) {
            return;
        }

        LinkPreview link = links.get(position);
        // Locally stored files are removed together with the link
        if (!TextUtils.isEmpty(link.title) && !link.title.startsWith("http")) {
            File file = new File(AppUtils.resolveFilePath(link.title));
            if (file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }

        links.remove(position);
        itemCount = links.size();

        refreshData();

        // A null item only signals that the list has changed.
        listener.onItemSelected(null);
    }

    @Override
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder viewHolder, int position) {
        final SingleReorderableLinkViewHolder holder = (SingleReorderableLinkViewHolder) viewHolder;
        LinkPreview link = links.get(position);
        holder.bindLink(link);
    }

}
