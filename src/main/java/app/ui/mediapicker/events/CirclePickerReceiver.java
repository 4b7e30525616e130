/*
 * Listens for a broadcast and, when its action equals the current-user-left-circle string
 * resource, tells the picker activity to drop the circle named by the "circleId" extra. Nothing
 * happens while the activity's adapter is null.
 */
package app.ui.mediapicker.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.chatroom.media_messages.CirclePickerActivity;

/** Circle picker receiver. */
public class CirclePickerReceiver extends BroadcastReceiver {
  public final CirclePickerActivity activity;

  public CirclePickerReceiver(CirclePickerActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (action == null) {
      return;
    }

    // The action string comes from a resource, so senders must use that same resource text.
    if (activity.adapter != null && action.equals(activity.getString(R.string.KCCurrentUserDidLeaveCircleNotification))) {
      activity.removeCircle(intent.getStringExtra("circleId"));
    }
  }
}
