/*
 * Renders a list of Region objects with no header or footer. Each row shows a checkbox icon, the
 * display name and a "+"-prefixed phone code. A tap reports the row's position through
 * PositionCallback. Selection is only read here, from Region.selected, and is never changed by
 * this adapter.
 */
package ui.regions;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.res.ResourcesCompat;

import app.news.list.HeaderFooterAdapter;
import app.news.list.PositionCallback;

import app.outline.ToStringHelper;

import java.util.List;

import me.velvilio.velvilio.R;

public class RegionAdapter extends HeaderFooterAdapter {

    public final PositionCallback listener;

    /**
     * Set by the owner before binding; bindItem indexes it directly, so it must cover every item
     * position.
     */
    public List<Region> regions;

    public RegionAdapter(PositionCallback listener) {
        this.listener = listener;

        this.hasHeader = false;
        this.hasFooter = false;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        // No header.
        return null;
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
        // No footer.
        return null;
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {
        // Do nothing.
    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder holder) {
        // Nothing to do.
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = ToStringHelper.inflate(parent, R.layout.regions_single_region_code, parent, false);
        return new RegionViewHolder(view);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        RegionViewHolder rowHolder = (RegionViewHolder) holder;
        Region region = regions.get(position);
        // A selected region gets the single-select checked drawable; any other region gets the
        // empty box.
        rowHolder.checkBox.setImageDrawable(ResourcesCompat.getDrawable(rowHolder.itemView.getResources(), region.isSelected() ? R.drawable.check_box_single_selected_16 : R.drawable.check_box_16, null));
        rowHolder.nameView.setText(region.displayName);
        // The int code is turned into a string by the builder and then prefixed, so 86 becomes
        // "+86".
        rowHolder.phoneCodeView.setText(TextUtils.concat("+", ToStringHelper.builder("").append(region.getPhoneCode()).toString()));
        // The position is captured at bind time, so rows must be rebound after items move or the
        // callback reports a stale index.
        rowHolder.itemView.setOnClickListener(v -> this.listener.onPositionSelected(position));
    }

    @Override
    public int getItemType(int position) {
        // Single item type.
        return 0;
    }

    /**
     * Looks up the three child views by id once when the row is created, so binding needs no
     * lookups.
     */
    public static class RegionViewHolder extends RecyclerView.ViewHolder {

        public final ImageView checkBox;
        public final TextView nameView;
        public final TextView phoneCodeView;

        public RegionViewHolder(View view) {
            super(view);

            checkBox = view.findViewById(R.id.regionCheckBoxImageView);
            nameView = view.findViewById(R.id.regionNameTextView);
            phoneCodeView = view.findViewById(R.id.regionPhoneCodeTextView);

        }
    }
}
