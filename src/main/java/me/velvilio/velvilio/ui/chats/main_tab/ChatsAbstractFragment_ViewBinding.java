/*
 * Binds views for ChatsAbstractFragment: once the base binding has filled the shared fields, it
 * looks up the wrapper frame layout and the placeholder view in the inflated root and assigns them
 * to the fragment.
 */
package me.velvilio.velvilio.ui.chats.main_tab;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.chats.common.ChatsAbstractBaseFragment_ViewBinding;
import me.velvilio.velvilio.ui.general.recycler_view.PlaceholderView;

public class ChatsAbstractFragment_ViewBinding extends ChatsAbstractBaseFragment_ViewBinding {
  public ChatsAbstractFragment_ViewBinding(ChatsAbstractFragment target, View source) {
    super(target, source);

    // Butter Knife's findRequiredViewAsType throws if the id is absent or the view has another
    // type, so the layout must contain both ids.
    target.mWrapperFrameLayout = Utils.findRequiredViewAsType(source, R.id.chatsWrapperFrameLayout, "field 'mWrapperFrameLayout'", FrameLayout.class);
    target.mNoDataView = Utils.findRequiredViewAsType(source, R.id.noDataView, "field 'mNoDataView'", PlaceholderView.class);
  }
}
