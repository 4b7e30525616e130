package me.velvilio.velvilio.ui.chats.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

/**
 * Found by ButterKnife.bind for ChatsAbstractBaseFragment targets. The view id must exist in every
 * subclass layout.
 */
public class ChatsAbstractBaseFragment_ViewBinding implements Unbinder {
  public ChatsAbstractBaseFragment_ViewBinding(ChatsAbstractBaseFragment target,
      View source) {
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.chatsRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }
}
