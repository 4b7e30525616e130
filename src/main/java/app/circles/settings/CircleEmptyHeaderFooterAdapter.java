/*
 * Extends SettingsAdapter with header and footer hooks that create no holders and bind nothing.
 * Only SettingsAdapter's own rows are shown, and the position listener is forwarded to its
 * constructor.
 */
package app.circles.settings;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.news.list.PositionCallback;
import app.ui.settings.SettingsAdapter;

public class CircleEmptyHeaderFooterAdapter extends SettingsAdapter {

    public CircleEmptyHeaderFooterAdapter(PositionCallback listener) {
        super(listener, false, false);
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder holder) {

    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {

    }
}
