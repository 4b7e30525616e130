/*
 * Shows the picture paths picked for a post as reorderable thumbnails loaded with Glide. Tapping a
 * thumbnail opens the image browser on the whole pictures list at that row. The delete button
 * hides itself and removes the path at once, without confirmation. Moves swap entries in place,
 * and every removal notifies the ItemCallback with null.
 */
package app.createpost.pictures;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.news.list.HeaderFooterAdapter;
import app.news.list.ItemCallback;
import app.news.list.reorder.ReorderListener;
import app.outline.ToStringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.create_post.pictures.SingleReorderablePictureViewHolder;
import me.velvilio.velvilio.ui.general.ImageBrowserActivity;

public class ReorderablePictureAdapter extends HeaderFooterAdapter implements ReorderListener {

    public List<String> pictures = new ArrayList<>();
    public final ItemCallback listener;

    public ReorderablePictureAdapter(ItemCallback listener) {
        this.listener = listener;
        hasHeader = hasFooter = false;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = ToStringHelper.inflate(parent, R.layout.create_post_single_reorderable_picture, parent, false);
        final SingleReorderablePictureViewHolder holder = new SingleReorderablePictureViewHolder(itemView);

        // Math.max turns a -1 position, from a row that is not bound, into 0, so the browser opens
        // at the first picture.
        holder.mImageView.setOnClickListener(v -> ImageBrowserActivity.start(holder.itemView.getContext(), pictures, null, Math.max(holder.getAdapterPosition(), 0), false, false, null));
        holder.mDeleteButton.setOnClickListener(v -> {
            // Hidden at once so a second tap cannot reach a row that is already being removed;
            // bindItem makes it visible again when the holder is reused.
            v.setVisibility(View.GONE);
            removeItem(holder.getAdapterPosition());
        });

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
        Collections.swap(pictures, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void removeItem(int position) {
        // -1 is RecyclerView's NO_POSITION, returned for a holder that is no longer bound, so
        // there is nothing to remove.
        if (position == -1) {
            return;
        }

        pictures.remove(position);
        itemCount = pictures.size();
        // One row is animated out, then every row from position up to the new count is rebound.
        // Example: with five pictures, deleting index 1 leaves four, and rows 1 to 3 are redrawn
        // for their shifted paths.
        notifyItemRangeRemoved(position, 1);
        notifyItemRangeChanged(position, getItemCount() - position);

        listener.onItemSelected(null);
    }

    @Override
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder viewHolder, int position) {
        final SingleReorderablePictureViewHolder holder = (SingleReorderablePictureViewHolder) viewHolder;
        String path = pictures.get(position);

        Glide.with(holder.mImageView.getContext()).load(path).into(holder.mImageView);
        // Restores the button that its click handler hid, since holders are reused for other rows.
        holder.mDeleteButton.setVisibility(View.VISIBLE);
    }

}
