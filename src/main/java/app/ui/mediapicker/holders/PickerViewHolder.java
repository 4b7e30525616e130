/*
 * Base holder for picker rows. It binds annotated views with ButterKnife, caches the context and
 * resources, calls bindContent, and sends every tap to the listener as CHAT_ROOM_GENERIC_TAP with
 * a null item.
 */
package app.ui.mediapicker.holders;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import app.chatroom.support.BubbleColors;
import app.news.list.NewsActionListener;

/** Chat room picker view holder. */
public abstract class PickerViewHolder extends RecyclerView.ViewHolder {
  public final Context context;
  public final Resources resources;

  public final BubbleColors pickerHost;
  public final NewsActionListener itemClickListener;

  public PickerViewHolder(View itemView, BubbleColors pickerHost,
                          NewsActionListener itemClickListener) {
    super(itemView);

    ButterKnife.bind(this, itemView);

    this.context = itemView.getContext();
    this.resources = itemView.getResources();

    this.pickerHost = pickerHost;
    this.itemClickListener = itemClickListener;

    // Runs inside this constructor, so a subclass's own field initializers and constructor body
    // have not run yet; only views bound by ButterKnife above are ready.
    bindContent();

    // The listener is called with a null item, so it cannot tell rows apart from this call.
    itemView.setOnClickListener(v -> this.itemClickListener.onNewsAction(null,
        NewsActionListener.NewsAction.CHAT_ROOM_GENERIC_TAP));
  }

  public abstract void bindContent();
}
