/*
 * RecyclerView adapter for the hashtag editor: adapter position 0 is a plain-text header,
 * positions 1..n map to hashtags[0..n-1], and a footer holds the add button. Each row's text
 * watcher writes normalized text back into the list and notifies the ItemCallback listener.
 * Deletes, drag moves and refreshNumbers keep the list and the view notifications in step through
 * the one-position header offset. Deleting the only entry blanks it instead of removing it, so the
 * list never drops below one entry that way.
 */
package app.hashtags.predefined;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.realm.migration.ViewUtils;
import app.news.list.HeaderFooterAdapter;
import app.news.list.ItemCallback;
import app.news.list.reorder.ReorderListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.hashtags.common.SingleReorderablePostHashtagViewHolder;
import me.velvilio.velvilio.ui.general.recycler_view.RecyclerViewFooterViewHolder;
import me.velvilio.velvilio.ui.general.recycler_view.RecyclerViewHeaderViewHolder;

public class HashtagsAdapter extends HeaderFooterAdapter implements ReorderListener {
    public final ItemCallback listener;

    public int maxCount;
    public String headerText;

    public List<String> hashtags = new ArrayList<>();

    public HashtagsAdapter(ItemCallback listener) {
        this.listener = listener;

        hasHeader = true;
        hasFooter = true;
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_footer_left_plus_image_button, parent, false);
        return new RecyclerViewFooterViewHolder.ImageButtonFooterViewHolder(itemView);
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {
        RecyclerViewHeaderViewHolder.PlainText viewHolder = (RecyclerViewHeaderViewHolder.PlainText) holder;
        viewHolder.bind(headerText, R.color.IOS_LIGHT_GRAY_COLOR_AAAAAA, 16.0F, 16.0F);
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_holder_plain_text, parent, false);
        return new RecyclerViewHeaderViewHolder.PlainText(itemView);
    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder holder) {
        RecyclerViewFooterViewHolder.ImageButtonFooterViewHolder viewHolder = (RecyclerViewFooterViewHolder.ImageButtonFooterViewHolder) holder;

        // The add button is enabled only while the list is below maxCount, so with the field's
        // default of 0 it stays disabled.
        ViewUtils.setEnabledWithAlpha(viewHolder.imageButton, hashtags.size() < maxCount);
        ViewUtils.setRoundedBackground(viewHolder.imageButton, R.color.PURE_GREEN_COLOR_389C42, 8.0F);
        ViewUtils.setMarginsDp(viewHolder.imageButton, 16.0F, 0.0F, 16.0F, 0.0F);
        ViewUtils.setPaddingDp(viewHolder.itemView, 0.0F, 16.0F, 0.0F, 16.0F);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.hashtags_single_reorderable_post_hashtag, parent, false);
        SingleReorderablePostHashtagViewHolder holder = new SingleReorderablePostHashtagViewHolder(itemView);

        // The watcher is added once per created holder and reads the holder's current adapter
        // position on each change, so it follows the row as it is rebound or moved.
        holder.mHashtagEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Subtracts one for the header and stores the normalized form: trimmed, each
                // whitespace character replaced by an underscore, then lowercased; e.g. " Foo Bar
                // " becomes "foo_bar".
                hashtags.set(holder.getAdapterPosition() - 1, editable.toString().trim().replaceAll("\\s", "_").toLowerCase());

                listener.onItemSelected(null);
            }
        });

        // Add 'onClick' listener
        holder.mDeleteButton.setOnClickListener(view -> {
            int position = holder.getAdapterPosition();

            // An adapter position equal to the list size is the last tag row, since tag rows start
            // at 1.
            if (position == hashtags.size()) {
                // Hide keyboard when the user deletes the last item
                ViewUtils.hideKeyboard(view);
            }

            removeItem(position);
        });

        return holder;
    }

    /**
     * Unlike the watcher and delete handler, this indexes hashtags with the position as passed,
     * without subtracting one for the header.
     */
    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        ((SingleReorderablePostHashtagViewHolder) holder).setTextPreservingSelection(hashtags.get(position));
    }

    @Override
    public int getItemType(int position) {
        // Every tag row uses the same view type.
        return 0;
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        // Converts adapter positions to list indexes; e.g. dragging from position 2 to 3 swaps
        // hashtags[1] and hashtags[2].
        Collections.swap(hashtags, fromPosition - 1, toPosition - 1);
        
        notifyItemMoved(fromPosition, toPosition);

        refreshNumbers();
    }

    public void refreshNumbers() {
        int firstPosition = 1;
        int lastPosition = hashtags.size();
        int positionStart = 1;  // Because of header

        // Covers every tag row: with 4 tags this notifies positions 1 through 4 (start 1, count
        // 4).
        notifyItemRangeChanged(positionStart, lastPosition - firstPosition + 1);
    }

    @Override
    public void removeItem(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // With a single entry the row is not removed; it is blanked so the editor still shows one
        // field.
        if (hashtags.size() > 1) {
            hashtags.remove(position - 1);

            // Keeps the base adapter's itemCount in step with the shortened list before notifying.
            itemCount = hashtags.size();

            notifyItemRangeRemoved(position, 1);

            int firstPosition = position;
            int lastPosition = getItemCount();
            int positionStart = firstPosition;

            // Rebinds from the removed position onward; the count is getItemCount() minus that
            // position.
            notifyItemRangeChanged(positionStart, lastPosition - firstPosition);

            refreshNumbers();
        } else {
            // Reset
            hashtags.set(0, "");
            refreshData();
        }

        // Both branches notify the listener so the Save state is recomputed.
        listener.onItemSelected(null);
    }
}
