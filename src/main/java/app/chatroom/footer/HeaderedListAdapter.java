/*
 * Settings list that mixes dark section headers with DeepLinkRoute rows from sectionItems. A row
 * whose position field is 0 becomes view type -3 and a SectionHeaderDark holder; any other row
 * takes its type from the route's kind, and SettingsAdapter creates and binds it. No header or
 * footer holder is built.
 */
package app.chatroom.footer;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.language.DeepLinkRoute;
import app.news.list.ItemRef;
import app.news.list.PositionCallback;
import app.ui.settings.SettingsAdapter;
import app.ui.settings.SettingViewHolder;

import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.RecyclerViewViewHolder;

public class HeaderedListAdapter extends SettingsAdapter {
    /**
     * Must be set before rows are requested; header rows have position 0, and all others carry a
     * DeepLinkRoute item.
     */
    public List<ItemRef> sectionItems;

    public HeaderedListAdapter(PositionCallback parent) {
        super(parent, false, false);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup items, int viewType) {
        // -3 is the header type that getItemType returns; other types go to the base.
        if (viewType == -3) {
            View view = LayoutInflater.from(items.getContext()).inflate(R.layout.recycler_view_section_header_text_dark, items, false);
            return new RecyclerViewViewHolder.SectionHeaderDark(view);
        }

        return super.createItemHolder(items, viewType);
    }

    @Override
    @SuppressLint("SwitchIntDef")
    public int getItemType(int position) {
        ItemRef wrapper = sectionItems.get(position);
        if (wrapper.position == 0) {
            return -3;
        }

        return ((DeepLinkRoute) wrapper.item).kind;
    }

    @SuppressLint("SwitchIntDef")
    @Override
    public void bindItem(final RecyclerView.ViewHolder holder, final int position) {
        ItemRef w = sectionItems.get(position);
        if (w.position == 0) {
            ((RecyclerViewViewHolder.SectionHeaderDark) holder).bind(w, position != 0);
            return;
        }

        bindItem((SettingViewHolder) holder, position, (DeepLinkRoute) w.item);
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup header) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup footer) {
        return null;
    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder footer) {
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {
    }
}
