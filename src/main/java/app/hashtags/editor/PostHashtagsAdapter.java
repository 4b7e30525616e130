/*
 * Adapter showing a read-only list of hashtags with no header or footer, marking each one that
 * also appears in a selection list. updateHashtags must run before any binding, because it sets
 * the item count and the selection list. A list holding only one empty string is shown as a single
 * row of explanatory text instead of a hashtag.
 */
package app.hashtags.editor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.news.list.HeaderFooterAdapter;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.hashtags.common.SinglePostHashtagViewHolder;

public class PostHashtagsAdapter extends HeaderFooterAdapter {

    public List<String> hashtags = new ArrayList<>();
    public List<String> selectedHashtags;
    public boolean showPlaceholder;

    public PostHashtagsAdapter() {
        hasHeader = false;
        hasFooter = false;
    }

    public void updateHashtags(List<String> hashtags, List<String> selectedHashtags) {
        this.hashtags = hashtags;
        // A list of exactly one empty string is the "nothing added" marker. For example, [""]
        // gives showPlaceholder true and one row, while [] gives zero rows and no placeholder.
        showPlaceholder = this.hashtags.size() == 1 && this.hashtags.get(0).equals("");
        itemCount = this.hashtags.size();
        this.selectedHashtags = selectedHashtags;
        refreshData();
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hashtags_single_post_hashtag, parent, false);
        return new SinglePostHashtagViewHolder(view);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder viewHolder, int position) {
        SinglePostHashtagViewHolder holder = (SinglePostHashtagViewHolder) viewHolder;
        String hashtag;
        if (showPlaceholder) {
            hashtag = holder.itemView.getResources().getString(R.string._Hashtags_AddHashtagsForPostsNoneAdded);
        } else {
            hashtag = hashtags.get(position);
        }
        // In placeholder mode the lookup uses the resource text, so that row shows as selected
        // only if the exact text is in selectedHashtags.
        boolean isSelected = selectedHashtags.contains(hashtag);

        // PredefinedHashtagsAdapter passes its enabled state and true in the two middle arguments;
        // this list passes false for both.
        holder.bindHashtag(
                hashtag,
                isSelected,
                false,
                false,
                showPlaceholder
        );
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
}
