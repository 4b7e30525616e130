/*
 * Header row holders for recycler lists. Each nested holder has ButterKnife fill its public view
 * fields from the inflated row in its constructor. PlainText then sets its text, color and spacing
 * each time bind is called.
 */
package me.velvilio.velvilio.ui.general.recycler_view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import app.realm.migration.ViewUtils;

/**
 * Holders for list headers. Their fields are filled by the matching
 * RecyclerViewHeaderViewHolder$X_ViewBinding classes, which ButterKnife finds by the binary name.
 */
public abstract class RecyclerViewHeaderViewHolder extends RecyclerView.ViewHolder {
    public RecyclerViewHeaderViewHolder(View itemView) {
        super(itemView);
    }

    public static class Alerts extends RecyclerView.ViewHolder {
        public FrameLayout mAlertWrapperFrameLayout;
        public TextView mAlertTextView;
        public FrameLayout mFeatureWrapperFrameLayout;
        public TextView mFeatureTextView;
        public ImageView mArrowImageView;

        public Alerts(View view) {
            super(view);
            // The view fields stay null until this bind runs, so nothing may read them before the
            // constructor returns.
            ButterKnife.bind(this, view);
        }
    }

    public static class PlainText extends RecyclerViewFooterViewHolder {
        public TextView mTextView;

        public PlainText(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * A null charSequence keeps the text, color and margins from an earlier bind of this
         * recycled holder, but the vertical padding is set on every call. color must be a color
         * resource id, since ResourcesCompat.getColor resolves it.
         */
        public void bind(CharSequence charSequence, int color, float paddingTop, float paddingBottom) {
            if (charSequence != null) {
                mTextView.setText(charSequence);
                mTextView.setTextColor(ResourcesCompat.getColor(itemView.getResources(), color, null));
                ViewUtils.setMarginsDp(mTextView, 16f, 0, 16f, 0);
            }
            ViewUtils.setPaddingDp(itemView, 0, paddingTop, 0, paddingBottom);
        }
    }
}
