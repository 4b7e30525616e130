/*
 * Fills the icon, title and badge fields of a RecyclerViewViewHolder.Feature holder from views
 * found by id under the row; Feature's constructor reaches this through ButterKnife.bind. A
 * missing id, or a view of another type, throws with the named field, so the row layout must
 * provide all three.
 */
package me.velvilio.velvilio.ui.general.recycler_view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class RecyclerViewViewHolder$Feature_ViewBinding implements Unbinder {
    public RecyclerViewViewHolder$Feature_ViewBinding(RecyclerViewViewHolder.Feature target, View source) {
        target.mIconImageView = Utils.findRequiredViewAsType(source, R.id.iconImageView, "field 'mIconImageView'",
                ImageView.class);
        target.mFeatureTextView =
                Utils.findRequiredViewAsType(source, R.id.featureTextView, "field 'mFeatureTextView'",
                        TextView.class);
        target.mBadgeTextView = Utils.findRequiredViewAsType(source, R.id.badgeTextView, "field 'mBadgeTextView'",
                TextView.class);
    }

    @Override
    public void unbind() {
        // Nothing to release
    }
}
