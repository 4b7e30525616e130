/*
 * Connects the fragment's recycler view to the item with id chatsRecyclerView when bound, and
 * clears that field when unbound.
 */
package me.velvilio.velvilio.ui.chats.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class ChatsAbstractBaseFragment_ViewBinding implements Unbinder {
  private ChatsAbstractBaseFragment target;

  public ChatsAbstractBaseFragment_ViewBinding(ChatsAbstractBaseFragment target,
      View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.chatsRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ChatsAbstractBaseFragment target = this.target;
    // unbind works only once: the first call nulls target, and any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
