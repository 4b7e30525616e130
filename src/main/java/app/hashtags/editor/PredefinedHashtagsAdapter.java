/*
 * Adapter for a list of predefined hashtags, belonging to a circle or to the user depending on
 * isCircle, that the user taps to toggle in the post being edited. updateHashtags supplies the
 * list, the current selection and the circle-locked hashtags, then refreshes. A tap on an enabled
 * row that is not the placeholder sends the hashtag to the listener, such as the editor's
 * onNewsAction. The action it sends names which list was tapped.
 */
package app.hashtags.editor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.news.list.HeaderFooterAdapter;
import app.news.list.NewsActionListener;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.hashtags.common.SinglePostHashtagViewHolder;

public class PredefinedHashtagsAdapter extends HeaderFooterAdapter {

    public List<String> hashtags;
    public List<String> selectedHashtags;
    public List<String> circlePostHashtags;
    public final boolean isCircle;
    public final NewsActionListener listener;
    public boolean showPlaceholder;

    public PredefinedHashtagsAdapter(NewsActionListener listener, boolean isCircle) {
        this.listener = listener;
        this.isCircle = isCircle;
        hasHeader = false;
        hasFooter = false;
    }

    public void updateHashtags(List<String> hashtags, List<String> selectedHashtags, List<String> circlePostHashtags) {
        this.hashtags = hashtags;
        // A blank entry is added to the caller's own list so there is one row to hold the
        // placeholder text.
        if (this.hashtags.isEmpty()) {
            this.hashtags.add("");
            showPlaceholder = true;
        } else {
            showPlaceholder = false;
        }
        this.selectedHashtags = selectedHashtags;
        this.circlePostHashtags = circlePostHashtags;
        itemCount = this.hashtags.size();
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
        String hashtag;
        if (showPlaceholder) {
            hashtag = viewHolder.itemView.getResources().getString(isCircle ?
                            R.string._Hashtags_PredefinedPostHashtagsForCircleNotSet :
                            R.string._Hashtags_PredefinedPostHashtagsForUserNotSet);
        } else {
            hashtag = hashtags.get(position);
        }

        // Placeholder rows never show as selected, even if the placeholder text happens to be in
        // the selection.
        boolean isSelected = !showPlaceholder && selectedHashtags.contains(hashtag);
        // Hashtags in circlePostHashtags are shown disabled and ignore taps. When that list is
        // null or empty, every row is enabled.
        boolean isEnabled = CollectionUtils.isEmpty(circlePostHashtags) || !circlePostHashtags.contains(hashtag);

        SinglePostHashtagViewHolder holder = (SinglePostHashtagViewHolder) viewHolder;

        holder.bindHashtag(
                hashtag,
                isSelected,
                isEnabled,
                true,
                showPlaceholder
        );

        // The click listener is replaced on each bind. It captures this row's hashtag and enabled
        // state, so rebinding after refreshData keeps them current.
        holder.itemView.setOnClickListener(v -> {
            if (!showPlaceholder && isEnabled) {
                listener.onNewsAction(hashtag,
                        isCircle ? NewsActionListener.NewsAction.ADD_PREDEFINED_CIRCLE_POST_HASHTAG :
                                  NewsActionListener.NewsAction.ADD_PREDEFINED_USER_POST_HASHTAG);
            }
        });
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
