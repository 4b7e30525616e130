/*
 * Settings list adapter that shows no header and one footer row: a left-aligned button labelled
 * with the localized logout text. The click callback goes to the base constructor with the flags
 * false and true. createFooterHolder and bindFooter build and fill the button row.
 */
package app.ui.profile.settings;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.outline.ToStringHelper;

import app.news.list.PositionCallback;
import app.ui.settings.SettingsAdapter;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.RecyclerViewFooterViewHolder;

public class LogoutFooterAdapter extends SettingsAdapter {
    public LogoutFooterAdapter(PositionCallback clickListener) {
        super(clickListener, false, true);
    }

    @Override // app.news.list.HeaderFooterAdapter
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        // No header row exists here, so no header view holder is built and null is returned.
        return null;
    }

    @Override // app.news.list.HeaderFooterAdapter
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
        // The footer is inflated from the left-button layout into the list's parent but not
        // attached to it, because RecyclerView attaches the row itself.
        View view = ToStringHelper.inflate(parent, R.layout.recycler_view_footer_left_button, parent, false);
        return new RecyclerViewFooterViewHolder.ButtonFooterViewHolder(view);
    }

    @Override // app.news.list.HeaderFooterAdapter
    public void bindHeader(RecyclerView.ViewHolder holder) {
    }

    /**
     * The cast relies on the holder having come from createFooterHolder. The label is the
     * localized logout string, with 24.0f and two true flags passed through to the button footer.
     */
    @Override // app.news.list.HeaderFooterAdapter
    public void bindFooter(RecyclerView.ViewHolder holder) {
        ((RecyclerViewFooterViewHolder.ButtonFooterViewHolder) holder).bindFooter(holder.itemView.getContext().getString(R.string._ProfileSettings_Logout), 24.0f, true, true);
    }
}
