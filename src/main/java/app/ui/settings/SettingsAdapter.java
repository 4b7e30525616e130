/*
 * Holds the settings rows as a list of DeepLinkRoute items whose kind field decides each row's
 * behavior. getItemType returns the kind as the view type, and createItemHolder maps it to a
 * layout and SettingViewHolder subclass. bindItem uses the kind again to attach a switch listener,
 * a click listener or none. setItems swaps in a new list and refreshes, and subclasses switch the
 * header and footer on or off through the constructor.
 */
package app.ui.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.language.DeepLinkRoute;
import app.news.list.HeaderFooterAdapter;
import app.news.list.PositionCallback;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;

public abstract class SettingsAdapter extends HeaderFooterAdapter {

    /**
     * Receives the item index of a tapped row or toggled switch.
     */
    public final PositionCallback listener;

    /**
     * Starts as an empty list rather than null; setItems replaces it.
     */
    public List<DeepLinkRoute> items = new ArrayList<>();

    public SettingsAdapter(PositionCallback pc, boolean hasHeader, boolean hasFooter) {
        this.listener = pc;
        this.hasHeader = hasHeader;
        this.hasFooter = hasFooter;
    }

    @Override
    public int getItemType(int type) {
        // The parameter is an item index, not a type: the kind of the item at that index becomes
        // the view type passed to createItemHolder.
        return items.get(type).kind;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 1:
                // Title only
                view = inflater.inflate(R.layout.settings_single_setting_title_only, parent, false);
                holder = new SettingViewHolder.TitleOnlyViewHolder(view);
                break;
            case 2:
                // Title & Subtitle
                view = inflater.inflate(R.layout.settings_single_setting_title_and_subtitle, parent, false);
                holder = new SettingViewHolder.SubtitleDisclosureViewHolder(view);
                break;
            case 3:
                // Title & Disclosure Text
                view = inflater.inflate(R.layout.settings_single_setting_title_and_disclosure_text, parent, false);
                holder = new SettingViewHolder.TextDisclosureViewHolder(view);
                break;
            case 4:
                // Title & Disclosure Color
                view = inflater.inflate(R.layout.settings_single_setting_title_and_disclosure_color, parent, false);
                holder = new SettingViewHolder.ColorDisclosureViewHolder(view);
                break;
            case 5:
                // Title & Disclosure Image
                view = inflater.inflate(R.layout.settings_single_setting_title_and_disclosure_image, parent, false);
                holder = new SettingViewHolder.ImageDisclosureViewHolder(view);
                break;
            case 6:
                // Title & Switch
                view = inflater.inflate(R.layout.settings_single_setting_title_and_switch, parent, false);
                holder = new SettingViewHolder.SwitchViewHolder(view);
                break;
            case 7:
                // Title, Subtitle & Switch
                view = inflater.inflate(R.layout.settings_single_setting_title_subtitle_and_switch, parent, false);
                holder = new SettingViewHolder.SubtitleSwitchViewHolder(view);
                break;
            // Kind 0 and any kind outside 1 to 7 fall back to the empty None layout.
            default:
                // None
                view = inflater.inflate(R.layout.settings_single_setting_none, parent, false);
                holder = new SettingViewHolder.NoneViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, final int position) {
        // Here position indexes items directly, and the same value is later handed to the
        // listener.
        DeepLinkRoute item = items.get(position);
        this.bindItem((SettingViewHolder) holder, position, item);
    }

    public void bindItem(SettingViewHolder holder, final int position, DeepLinkRoute item) {
        holder.bind(item, position);
        // Bind click listener
        switch (item.kind) {
            case 0: // Default
                // No-op
                break;
            // Kinds 6 and 7 match the switch holders built in createItemHolder, which
            // setSwitchListener needs since only those holders have a toggle. Kind 0 gets no
            // listener, while all other kinds get a row click listener, including unknown ones
            // shown with the None layout.
            case 6: // Switch
            case 7: // Subtitle Switch
                // Set Switched Listener
                holder.setSwitchListener(listener);
                break;
            default:
                // Set Click Listener
                holder.setClickListener(listener);
                break;
        }
    }

    public void setItems(List<DeepLinkRoute> newItems) {
        // Keeps the caller's list itself rather than a copy; itemCount is fixed at its size now,
        // so later changes to that list need another setItems call to be counted.
        this.items = newItems;
        this.itemCount = items.size();
        this.refreshData();
    }

}
