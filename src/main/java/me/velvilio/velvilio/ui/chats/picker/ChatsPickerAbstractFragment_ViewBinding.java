/*
 * Binds views for ChatsPickerAbstractFragment: after the base binding runs, it fills the wrapper
 * frame layout and the placeholder view from the inflated root. These ids match the fragment's
 * @BindView fields.
 */
package me.velvilio.velvilio.ui.chats.picker;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.chats.common.ChatsAbstractBaseFragment_ViewBinding;
import me.velvilio.velvilio.ui.general.recycler_view.PlaceholderView;

public class ChatsPickerAbstractFragment_ViewBinding extends ChatsAbstractBaseFragment_ViewBinding {
  public ChatsPickerAbstractFragment_ViewBinding(ChatsPickerAbstractFragment target, View source) {
    super(target, source);

    // This throws if either id is missing from the layout or resolves to a view of another type.
    target.mWrapperFrameLayout = Utils.findRequiredViewAsType(source, R.id.chatsWrapperFrameLayout, "field 'mWrapperFrameLayout'", FrameLayout.class);
    target.mNoDataView = Utils.findRequiredViewAsType(source, R.id.noDataView, "field 'mNoDataView'", PlaceholderView.class);
  }
}
