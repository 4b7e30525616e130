/*
 * Edits a poll's options as a reorderable list of text fields. options is the caller's own list,
 * held by reference, so each edit, move and removal lands directly in it. Every keystroke writes
 * the trimmed text back at the row's position. Moves swap entries, and deletion removes a row or
 * blanks the last one. The ItemCallback gets null after each edit and removal.
 */
package app.createpost.poll;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.news.list.HeaderFooterAdapter;
import app.news.list.ItemCallback;
import app.news.list.reorder.ReorderListener;
import app.outline.ToStringHelper;

import java.util.Collections;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.create_post.poll.SingleReorderablePollOptionViewHolder;

public class ReorderablePollOptionAdapter extends HeaderFooterAdapter implements ReorderListener {

    public final ItemCallback listener;
    public final List<String> options;

    public ReorderablePollOptionAdapter(ItemCallback listener, List<String> options) {
        this.listener = listener;
        this.options = options;
        hasHeader = hasFooter = false;
        // Set here because options arrives already filled; removeItem keeps the count in step
        // afterwards.
        itemCount = options.size();
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = ToStringHelper.inflate(parent, R.layout.create_post_single_reorderable_poll_option, parent, false);
        final SingleReorderablePollOptionViewHolder holder = new SingleReorderablePollOptionViewHolder(itemView);

        // One watcher per holder, created once; it reads the holder's current position on each
        // change, so it follows the row after moves and rebinds.
        holder.mPollOptionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the stored value is trimmed and the field keeps what was typed; for
                // example, " Yes " is saved as "Yes".
                options.set(holder.getAdapterPosition(), s.toString().trim());

                listener.onItemSelected(null);
            }
        });

        holder.mDeleteButton.setOnClickListener(v -> removeItem(holder.getAdapterPosition()));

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
        Collections.swap(options, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void removeItem(int position) {
        // -1 is RecyclerView's NO_POSITION, returned for a holder that is no longer bound.
        if (position == -1) {
            return;
        }

        // The last remaining option is cleared instead of removed
        if (options.size() > 1) {
            options.remove(position);
            itemCount = options.size();
        }
        else {
            // Example: deleting the only option ["Maybe"] leaves [""], so one empty field stays on
            // screen and itemCount stays 1.
            options.set(0, "");
        }

        refreshData();

        listener.onItemSelected(null);
    }

    @Override
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        final SingleReorderablePollOptionViewHolder optionHolder = (SingleReorderablePollOptionViewHolder) holder;
        String option = options.get(position);
        // setText also fires the row's watcher, which stores the trimmed text back and notifies
        // the listener.
        optionHolder.mPollOptionEditText.setText(option);
    }

}
