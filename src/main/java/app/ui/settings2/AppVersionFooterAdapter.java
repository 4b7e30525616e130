/*
 * Extends SettingsAdapter with a plain-text footer and no header. The footer text is the
 * _Settings_Version format string filled with a fixed version value and drawn in medium gray at
 * size 16.
 */
package app.ui.settings2;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.outline.ToStringHelper;

import app.news.list.PositionCallback;
import app.ui.settings.SettingsAdapter;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.RecyclerViewFooterViewHolder;

/**
 * Settings list adapter whose footer shows the app version.
 */
public class AppVersionFooterAdapter extends SettingsAdapter {

    public AppVersionFooterAdapter(PositionCallback itemCallback) {
        // The false and true flags go to SettingsAdapter. The header methods here return null or
        // do nothing, while the footer methods build and fill a text holder.
        super(itemCallback, false, true);
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup viewGroup) {
        View view = ToStringHelper.inflate(viewGroup, R.layout.recycler_view_footer_plain_text, viewGroup, false);
        return new RecyclerViewFooterViewHolder.TextFooterViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup viewGroup) {
        return null;
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder viewHolder) { }

    @Override
    public void bindFooter(RecyclerView.ViewHolder viewHolder) {
        ((RecyclerViewFooterViewHolder.TextFooterViewHolder) viewHolder).bindText(
                String.format(viewHolder.itemView.getContext().getString(R.string._Settings_Version),
                        "0.23.3"), R.color.MEDIUM_GRAY_COLOR_666666, 16.0F);
    }
}
