/*
 * Wires ChatFilesActivity's grid and placeholder views. The one-argument constructor searches the
 * window's decor view, and the other looks both ids up under source. Construction fails if either
 * view is missing or of the wrong type. unbind nulls both fields and throws if it is called a
 * second time.
 */
package me.velvilio.velvilio.ui.chatroom.chat_files;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.PlaceholderView;

public class ChatFilesActivity_ViewBinding implements Unbinder {
    private ChatFilesActivity target;


    public ChatFilesActivity_ViewBinding(ChatFilesActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ChatFilesActivity_ViewBinding(ChatFilesActivity target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mNoDataView = Utils.findRequiredViewAsType(source, R.id.noDataView, "field 'mNoDataView'", PlaceholderView.class);
    }

    @Override
    public void unbind() {
        ChatFilesActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mNoDataView = null;
    }
}
