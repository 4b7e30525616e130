package me.velvilio.velvilio.ui.general.recycler_view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

/**
 * Header holder whose five fields are filled by the matching _ViewBinding class. Construction
 * throws if any bound id is missing from the view.
 */
public class RecyclerViewHeaderViewHolder$Alerts extends RecyclerView.ViewHolder {
    public FrameLayout mAlertWrapperFrameLayout;
    public TextView mAlertTextView;
    public FrameLayout mFeatureWrapperFrameLayout;
    public TextView mFeatureTextView;
    public ImageView mArrowImageView;

    public RecyclerViewHeaderViewHolder$Alerts(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }
}
