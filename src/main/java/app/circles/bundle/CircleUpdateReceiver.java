/*
 * Listens for the one-circle-updated broadcast and, when that circle is in the bundle activity's
 * list, removes it together with the intro text at the same index. It holds the activity and reads
 * and writes its circles, circleIntros and circlesAdapter fields directly, so those two lists must
 * stay index-aligned.
 */
package app.circles.bundle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.chat.invite.Circle;
import app.parse.cache.ProfileCache;
import app.helpers.AppUtils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.circles.circles_bundle.CirclesBundleActivity;

public class CircleUpdateReceiver extends BroadcastReceiver {

    public final CirclesBundleActivity activity;

    public CircleUpdateReceiver(CirclesBundleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A missing action or any other action is ignored; the expected action string comes from
        // the activity's resources.
        if (action == null ||
                !action.equals(activity.getString(R.string.KCOneCircleDidUpdateNotification))) {
            return;
        }

        String circleId = intent.getStringExtra("circleId");
        // The circle is looked up in ProfileCache by the id carried in the intent extra.
        Circle circle = ProfileCache.getInstance().get(circleId);

        // Matched by id: the update brings a newly fetched copy of the listed circle
        int index = AppUtils.getObjectIds(activity.circles).indexOf(circleId);
        // Removal needs all three conditions: isUserActive holds, the id is in the list, and
        // isNewCircleMember is false. For example, an id found at index 2 drops circles[2] and
        // circleIntros[2] together.
        if (AppUtils.isUserActive(circle) && index != -1 && !AppUtils.isNewCircleMember(circle)) {
            activity.circles.remove(index);
            activity.circleIntros.remove(index);
            // Hand the shortened lists to the adapter and redraw
            CirclesBundleAdapter adapter = activity.circlesAdapter;
            adapter.circles = activity.circles;
            adapter.circleIds = activity.circleIntros;
            // itemCount is set by hand from the new size; otherwise the adapter would still report
            // the old length.
            adapter.itemCount = adapter.circles.size();
            adapter.notifyDataSetChanged();
        }
    }
}
