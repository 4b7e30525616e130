/*
 * Holds the footer rows a RecyclerView adapter can show below its items: a plain text row, an
 * image button row, a button row with a busy spinner, and a load-more row. The first three share
 * the abstract base type and find their views by id in their constructors. LoadMore extends
 * RecyclerView.ViewHolder directly and gets its fields through ButterKnife binding. Text colors
 * passed in are color resource ids resolved through ResourcesCompat.
 */
package me.velvilio.velvilio.ui.general.recycler_view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import app.realm.migration.ViewUtils;

import me.velvilio.velvilio.R;

public abstract class RecyclerViewFooterViewHolder extends RecyclerView.ViewHolder {
    public RecyclerViewFooterViewHolder(View itemView) {
        super(itemView);
    }

    public static class TextFooterViewHolder extends RecyclerViewFooterViewHolder {
        public final TextView textView;

        public TextFooterViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.footerTextView);
        }

        /**
         * color is a color resource id, resolved against the item's resources with no theme.
         * verticalPadding goes to both the top and the bottom of the whole row, so 12 gives equal
         * insets of 12 above and below, while the text keeps fixed side margins of 16.
         */
        public void bindText(CharSequence text, int color, float verticalPadding) {
            textView.setText(text);
            textView.setTextColor(ResourcesCompat.getColor(itemView.getResources(), color,
                    null));
            ViewUtils.setMarginsDp(textView, 16f, 0, 16f, 0);
            ViewUtils.setPaddingDp(itemView, 0, verticalPadding, 0,
                    verticalPadding);
        }
    }

    public static class ImageButtonFooterViewHolder extends RecyclerViewFooterViewHolder {
        public final ImageButton imageButton;

        public ImageButtonFooterViewHolder(View itemView) {
            super(itemView);
            imageButton = itemView.findViewById(R.id.footerImageButton);
        }
    }

    public static class ButtonFooterViewHolder extends RecyclerViewFooterViewHolder {
        public final TextView button;
        public final ProgressBar progressBar;

        public ButtonFooterViewHolder(View itemView) {
            super(itemView);
            button = (Button) itemView.findViewById(R.id.footerButton);
            progressBar = itemView.findViewById(R.id.progressBar);
        }

        /**
         * With visible false the row is only set to GONE and the other arguments are ignored. When
         * visible and enabled, the button has margins of 16 on both sides and the spinner is
         * hidden. When disabled, the button loses its right margin and the tinted spinner is shown
         * with 10 on its left and 16 on its right, so the right inset of 16 moves to the spinner.
         */
        public void bindFooter(CharSequence text, float verticalPadding, boolean visible, boolean enabled) {
            if (visible) {
                button.setText(text);
                ViewUtils.setRoundedBackground(button, R.color.DARK_RED_COLOR_990000, 8f);

                ViewUtils.setPaddingDp(itemView, 0, verticalPadding, 0, verticalPadding);
                if (enabled) {
                    ViewUtils.setMarginsDp(button, 16f, 0, 16f, 0);
                    ViewUtils.setEnabledWithAlpha(button, true);
                    progressBar.setVisibility(View.GONE);
                } else {
                    ViewUtils.setMarginsDp(button, 16f, 0, 0, 0);
                    ViewUtils.setEnabledWithAlpha(button, false);

                    ViewUtils.setMarginsDp(progressBar, 10f, 0f, 16f, 0f);
                    ViewUtils.tintProgressBar(progressBar, R.color.DEEP_BLUE_COLOR_2E4C6A);
                    progressBar.setVisibility(View.VISIBLE);
                }

                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
            }
        }
    }

    public static class LoadMore extends RecyclerView.ViewHolder {
        public RelativeLayout mFooterWrapperRelativeLayout;
        public ProgressBar mFooterProgressBar;
        public TextView mTextView;

        /**
         * textColor must be a color resource id, while tintColor is passed straight to
         * ViewUtils.tintProgressBar. Binding has to come first, because the next two lines use the
         * bound fields.
         */
        public LoadMore(View itemView, int tintColor, int textColor) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            ViewUtils.tintProgressBar(mFooterProgressBar, tintColor);
            mTextView.setTextColor(ResourcesCompat.getColor(itemView.getContext().getResources(), textColor, null));
        }

        /**
         * Collapses the row by setting its height to 1 pixel and making it INVISIBLE, and showing
         * it restores WRAP_CONTENT. The params object is changed in place, so the item view must
         * already have layout params.
         */
        public void setFooterVisible(boolean visible) {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.height = visible ? ViewGroup.LayoutParams.WRAP_CONTENT : 1;
            itemView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
