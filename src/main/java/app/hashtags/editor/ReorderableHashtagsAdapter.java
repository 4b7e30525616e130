/*
 * Adapter for the editable, drag-reorderable list of a post's hashtags, where each row has a text
 * field and a delete button. Edits are written straight into its hashtags list, which the editor
 * passes in as its own working list. After every edit or removal it calls
 * listener.onItemSelected(null), so the owner refreshes the other lists and buttons. The list
 * always keeps at least one row: deleting the last one blanks it.
 */
package app.hashtags.editor;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.news.list.HeaderFooterAdapter;
import app.news.list.ItemCallback;
import app.news.list.reorder.ReorderListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.hashtags.common.SingleReorderablePostHashtagViewHolder;

public class ReorderableHashtagsAdapter extends HeaderFooterAdapter implements ReorderListener {

    public List<String> hashtags = new ArrayList<>();
    public final ItemCallback listener;
    /**
     * Tracks the watcher attached to each holder, so a recycled holder's old watcher can be
     * detached before a new one is added.
     */
    private final Map<RecyclerView.ViewHolder, TextWatcher> textWatchers = new HashMap<>();

    public ReorderableHashtagsAdapter(ItemCallback listener) {
        this.listener = listener;
        hasHeader = false;
        hasFooter = false;
    }

    public void replaceHashtags(List<String> hashtags) {
        this.hashtags = hashtags;
        itemCount = this.hashtags.size();
        refreshData();
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hashtags_single_reorderable_post_hashtag, parent, false);
        return new SingleReorderablePostHashtagViewHolder(view);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder viewHolder, int position) {
        SingleReorderablePostHashtagViewHolder holder = (SingleReorderablePostHashtagViewHolder) viewHolder;
        // The old watcher is detached before the text is set, and the new one is attached after,
        // so filling the field does not report an edit.
        TextWatcher oldWatcher = textWatchers.remove(viewHolder);
        if (oldWatcher != null) {
            holder.mHashtagEditText.removeTextChangedListener(oldWatcher);
        }
        holder.setTextPreservingSelection(hashtags.get(position));
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The position is read when the text changes, so a moved row writes to its current
                // index. Text is trimmed, each whitespace character becomes an underscore, and the
                // result is lowercased: " Summer Trip" is stored as "summer_trip". The field
                // itself keeps what was typed.
                hashtags.set(
                        viewHolder.getAdapterPosition(),
                        s.toString().trim().replaceAll("\\s", "_").toLowerCase());
                listener.onItemSelected(null);
            }
        };
        holder.mHashtagEditText.addTextChangedListener(watcher);
        textWatchers.put(viewHolder, watcher);
        // The position is read at click time. A holder that is no longer in the adapter gives -1,
        // which removeItem ignores.
        holder.mDeleteButton.setOnClickListener(v -> removeItem(viewHolder.getAdapterPosition()));
    }

    @Override
    public int getItemType(int itemIndex) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder viewHolder) {
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder viewHolder) {
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        Collections.swap(hashtags, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);

        // Every row is rebound after the swap, which reloads each field's text from the list.
        for (int i = 0; i < hashtags.size(); ++i) {
            notifyItemChanged(i);
        }
    }

    @Override
    public void removeItem(int idx) {
        if (idx == -1) {
            return;
        }

        // The last row is blanked rather than removed, so there is still a row to type into and
        // itemCount stays 1.
        if (hashtags.size() > 1) {
            hashtags.remove(idx);
            itemCount = hashtags.size();
        } else {
            hashtags.set(0, "");
        }

        refreshData();
        listener.onItemSelected(null);
    }
}
