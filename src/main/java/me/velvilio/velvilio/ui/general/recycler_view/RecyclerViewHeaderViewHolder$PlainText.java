package me.velvilio.velvilio.ui.general.recycler_view;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import butterknife.ButterKnife;

import app.realm.migration.ViewUtils;

public class RecyclerViewHeaderViewHolder$PlainText extends RecyclerViewFooterViewHolder {
    public TextView mTextView;

    public RecyclerViewHeaderViewHolder$PlainText(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    /**
     * Null text leaves the previous text, color and margins in place; on a recycled view those
     * come from its last bind. Padding is always applied. color is a resource id.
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
