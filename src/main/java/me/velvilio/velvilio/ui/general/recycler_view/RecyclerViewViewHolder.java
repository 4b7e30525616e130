/*
 * Groups view holders for feature rows and section headers in a list, each filling its public view
 * fields by calling ButterKnife.bind in its constructor. The outer class has a private
 * constructor, so only nested classes can extend it. Feature does, while the three header holders
 * extend RecyclerView.ViewHolder directly.
 */
package me.velvilio.velvilio.ui.general.recycler_view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import app.news.list.ItemRef;

import me.velvilio.velvilio.ui.general.views.EmojiTextView;

public abstract class RecyclerViewViewHolder extends RecyclerView.ViewHolder {
    private RecyclerViewViewHolder(View view) {
        super(view);
    }

    public static class Feature extends me.velvilio.velvilio.ui.general.recycler_view.RecyclerViewViewHolder {
        public ImageView mIconImageView;
        public TextView mFeatureTextView;
        public TextView mBadgeTextView;

        public Feature(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public static class SectionHeaderDark extends RecyclerView.ViewHolder {
        public View mSpacingView;
        public TextView mTextView;

        public SectionHeaderDark(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * title.item must hold a String, or the cast throws ClassCastException. hasExtraSpacing
         * sets the spacing view to either VISIBLE or GONE on every call, so a recycled row never
         * keeps spacing from an earlier bind.
         */
        public void bind(ItemRef title, boolean hasExtraSpacing) {
            mSpacingView.setVisibility(hasExtraSpacing ? View.VISIBLE : View.GONE);
            mTextView.setText((String) title.item);
        }
    }

    public static class SectionHeaderDarkButton extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public TextView mActionTextView;

        public SectionHeaderDarkButton(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public static class SectionHeaderLight extends RecyclerView.ViewHolder {
        public EmojiTextView mTextView;

        public SectionHeaderLight(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
