/*
 * A SettingsAdapter with no header and no footer. The constructor turns both flags off, and the
 * header and footer hooks create and bind nothing, so only the settings rows remain.
 */
package app.ui.settings;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.news.list.PositionCallback;

public class NoOpSettingsAdapter extends SettingsAdapter {

    public NoOpSettingsAdapter(PositionCallback pc) {
        super(pc, false, false);
    }

    // Override unused functions
    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) { return null; }
    @Override
    public void bindFooter(RecyclerView.ViewHolder viewHolder) { return; }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) { return null; }
    @Override
    public void bindHeader(RecyclerView.ViewHolder viewHolder) { return; }

}
