/*
 * Binds PollActivity's placeholder and wrapper views by id from a source view, by default the
 * window's decor view, and nulls them again on unbind; a second unbind throws
 * IllegalStateException.
 */
package me.velvilio.velvilio.ui.posts.polls;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.PlaceholderView;

public class PollActivity_ViewBinding implements Unbinder {
    private PollActivity target;

    public PollActivity_ViewBinding(PollActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public PollActivity_ViewBinding(PollActivity target, View source) {
        this.target = target;

        // A missing view or a wrong view type makes the lookup throw, with the quoted field name
        // in the message.
        target.mNoDataView = Utils.findRequiredViewAsType(source, R.id.noDataView, "field 'mNoDataView'", PlaceholderView.class);
        target.mWrapperFrameLayout = Utils.findRequiredViewAsType(source, R.id.singlePollWrapperFrameLayout, "field 'mWrapperFrameLayout'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        PollActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mNoDataView = null;
        target.mWrapperFrameLayout = null;
    }
}
