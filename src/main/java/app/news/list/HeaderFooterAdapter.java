/*
 * Translates RecyclerView positions to and from a data list that may have an extra row at the top
 * and at the bottom. Data rows keep their own view types and are bound with the header offset
 * removed. Subclasses create and bind each of the three row kinds and keep itemCount in step with
 * their data.
 */
package app.news.list;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import bolts.Task;

/**
 * Adapter with an optional header row (view type -1) and footer row (view type -2).
 */
public abstract class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public boolean hasHeader = false;
    public boolean hasFooter = false;

    /**
     * This counts data rows only; getItemCount adds the header and footer.
     */
    public int itemCount = 0;

    @Override
    public int getItemCount() {
        return itemCount + (hasHeader ? 1 : 0) + (hasFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, a footer and 3 items there are 5 rows: row 0 is the header, row 4 the
        // footer, and rows 1 to 3 map to items 0 to 2. getItemType must not return -1 or -2, or
        // data rows would be built as a header or footer.
        if (hasHeader && position == 0) {
            return -1;
        }
        if (hasFooter && position == getItemCount() - 1) {
            return -2;
        }
        return getItemType(hasHeader ? position - 1 : position);
    }

    public void refreshData() {
        // Posting through Task.UI_THREAD_EXECUTOR lets these helpers be called from any thread;
        // the notify call runs later on the main thread.
        Task.call(() -> {
            notifyDataSetChanged();
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    public void notifyLastItemChanged() {
        Task.call(() -> {
            // With a footer this refreshes the footer row; otherwise it refreshes the last data
            // row.
            notifyItemChanged(getItemCount() - 1);
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    public void notifyFirstItemChanged() {
        Task.call(() -> {
            notifyItemChanged(0);
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case -1:
                return createHeaderHolder(parent);
            case -2:
                return createFooterHolder(parent);
            default:
                return createItemHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case -2:
                bindFooter(holder);
                break;
            case -1:
                bindHeader(holder);
                break;
            default:
                bindItem(holder, hasHeader ? position - 1 : position);
        }
    }
    
    public abstract RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent);
    public abstract RecyclerView.ViewHolder createFooterHolder(ViewGroup parent);
    public abstract RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType);

    public abstract void bindHeader(RecyclerView.ViewHolder holder);
    public abstract void bindFooter(RecyclerView.ViewHolder holder);
    public abstract void bindItem(RecyclerView.ViewHolder holder, int position);

    public abstract int getItemType(int position);
}
