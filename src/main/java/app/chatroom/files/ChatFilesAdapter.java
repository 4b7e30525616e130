/*
 * Feeds a RecyclerView from a list of ItemRef rows, using each row's position field as the view
 * type: 9 is a video, 10 a picture, 11 a link, and any other value a section header whose item is
 * a string resource id. createItemHolder and bindItem must agree on that mapping, because bindItem
 * casts the holder and the item by type. Taps on media and link rows go to the NewsActionListener
 * with the row index and an action picked per type. The constructor turns header and footer off,
 * and their create methods return null.
 */
package app.chatroom.files;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.helpers.AppUtils;
import app.news.list.HeaderFooterAdapter;
import app.news.list.ItemRef;
import app.news.list.NewsActionListener;

import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.chatroom.chat_files.SingleChatLinkViewHolder;
import me.velvilio.velvilio.ui.chatroom.chat_files.SingleChatPictureViewHolder;
import me.velvilio.velvilio.ui.chatroom.chat_files.SingleChatVideoViewHolder;

public class ChatFilesAdapter extends HeaderFooterAdapter {

    /**
     * Receives every click and long click wired by setItemClickListeners.
     */
    public final NewsActionListener listener;
    /**
     * Must be set before the list asks for rows; an ItemRef holds a ChatFileItem for types 9 to 11
     * and an Integer resource id otherwise.
     */
    public List<ItemRef> items;

    public ChatFilesAdapter(NewsActionListener actionListener) {
        this.listener = actionListener;
        // Both are cleared here, and createHeaderHolder and createFooterHolder return null.
        hasHeader = false;
        hasFooter = false;
    }

    /**
     * The listener receives the holder's current position rather than the one captured at bind
     * time. Taps are dropped while holder.getAdapterPosition() returns -1.
     */
    public final void setItemClickListeners(final RecyclerView.ViewHolder holder, final NewsActionListener.NewsAction clickAction, final NewsActionListener.NewsAction longClickAction) {
        holder.itemView.setOnClickListener(view -> {
            int p;
            if ((p = holder.getAdapterPosition()) == -1) {
                return;
            }

            listener.onNewsAction(p, clickAction);
        });
        holder.itemView.setOnLongClickListener(view -> {
            int p;
            if ((p = holder.getAdapterPosition()) == -1) {
                // Returns true even when the tap is dropped, so the long press is still consumed
                // and no plain click follows it.
                return true;
            }
            listener.onNewsAction(p, longClickAction);
            return true;
        });
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view;
        // Types other than 9, 10 and 11 fall through to the section header below.
        switch (viewType) {
            case 9: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_files_single_video, parent, false);

                SingleChatVideoViewHolder holder = new SingleChatVideoViewHolder(view);
                setItemClickListeners(holder, NewsActionListener.NewsAction.CHAT_VIDEO_CLICK, NewsActionListener.NewsAction.CHAT_VIDEO_LONG_CLICK);
                return holder;
            }
            case 10: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_files_single_picture, parent, false);

                SingleChatPictureViewHolder holder = new SingleChatPictureViewHolder(view);
                setItemClickListeners(holder, NewsActionListener.NewsAction.CHAT_PICTURE_CLICK, NewsActionListener.NewsAction.CHAT_PICTURE_LONG_CLICK);
                return holder;
            }
            case 11: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_files_single_link, parent, false);

                SingleChatLinkViewHolder holder = new SingleChatLinkViewHolder(view);
                setItemClickListeners(holder, NewsActionListener.NewsAction.CHAT_LINK_CLICK, NewsActionListener.NewsAction.CHAT_LINK_LONG_CLICK);
                return holder;
            }
        }

        // The cast needs the header layout's root view to be a TextView.
        TextView tv = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_section_header_chat_files, parent, false);
        return new SectionHeaderHolder(tv);
    }

    @Override
    public int getItemType(int position) {
        // Returns the stored type, not the index: a picture row at index 3 with position 10 yields
        // type 10.
        return items.get(position).position;
    }

    @Override
    @SuppressLint("SwitchIntDef")
    public void bindItem(final RecyclerView.ViewHolder holder, final int position) {
        final ItemRef wrapper = items.get(position);

        // The default branch casts the item to int, so a header row whose item is not an Integer
        // throws ClassCastException.
        switch (wrapper.position) {
            default: {
                SectionHeaderHolder sectionHeaderHolder = (SectionHeaderHolder) holder;
                int item = (int) wrapper.item;
                // setText(int) looks the id up as a string resource.
                sectionHeaderHolder.textView.setText(item);
                break;
            }
            case 10: {
                SingleChatPictureViewHolder vh = (SingleChatPictureViewHolder) holder;
                ChatFileItem item = (ChatFileItem) wrapper.item;
                // Pictures load from imageUrl with no placeholder.
                Glide.with(vh.mImageView.getContext())
                        .load(item.imageUrl)
                        .into(vh.mImageView);
                break;
            }
            case 9: {
                SingleChatVideoViewHolder vh = (SingleChatVideoViewHolder) holder;
                ChatFileItem item = (ChatFileItem) wrapper.item;
                vh.bind(item);
                break;
            }
            case 11: {
                SingleChatLinkViewHolder vh = (SingleChatLinkViewHolder) holder;
                ChatFileItem item = (ChatFileItem) wrapper.item;

                final Resources r = vh.itemView.getResources();

                // Links on the app's own host get the app icon and a title from
                // getWebAppLinkTitle; the thumbnail and item title are not used for them.
                boolean isWebAppHost = AppUtils.isVelvilioHost(item.linkText);
                if (isWebAppHost) {
                    vh.mImageView.setImageDrawable(ResourcesCompat.getDrawable(r, R.drawable.velvilio_icon_square, null));
                } else {
                    if (!TextUtils.isEmpty(item.thumbnailUrl)) {
                        RequestBuilder builder = (RequestBuilder) Glide.with(vh.mImageView.getContext())
                                .load(item.thumbnailUrl)
                                .placeholder(AppUtils.isDocumentFile(item.linkText) ? R.drawable.docs_icon_square : R.drawable.links_icon_square);

                        builder.into(vh.mImageView);
                    } else {
                        // With no thumbnail the same docs or links icon is set directly.
                        vh.mImageView.setImageDrawable(ResourcesCompat.getDrawable(r, AppUtils.isDocumentFile(item.linkText) ? R.drawable.docs_icon_square : R.drawable.links_icon_square, null));
                    }
                }

                String title;
                // Title order: web app title, then item.title if not empty, then raw linkText;
                // with title "" and linkText "a.pdf" the row shows "a.pdf".
                if (isWebAppHost) {
                    title = AppUtils.getWebAppLinkTitle(r, item.linkText);
                } else if (!TextUtils.isEmpty(item.title)) {
                    title = item.title;
                } else {
                    title = item.linkText;
                }

                vh.mTextView.setText(title);
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup header) {
        return null;
    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder footer) {

    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder header) {

    }

    /**
     * Holds the section header row; the TextView is the whole item view.
     */
    public static class SectionHeaderHolder extends RecyclerView.ViewHolder {
        public final TextView textView;

        public SectionHeaderHolder(TextView tv) {
            super(tv);
            textView = tv;
        }
    }
}
