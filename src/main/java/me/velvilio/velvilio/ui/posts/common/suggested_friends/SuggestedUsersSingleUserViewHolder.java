/*
 * Holds the views of one suggested-user card: wrapper, avatar, delete button, name text and add
 * button. ButterKnife fills them from the layout. The constructor then gives the add button a
 * rounded green background and, on newer devices, rounds and clips the card.
 */
package me.velvilio.velvilio.ui.posts.common.suggested_friends;

import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import app.realm.migration.ViewUtils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;

public class SuggestedUsersSingleUserViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout mWrapperLinearLayout;
    public ImageView mAvatarImageView;
    public ImageButton mDeleteButton;
    public EmojiTextView mDisplayNameTextView;
    public Button mAddButton;

    public SuggestedUsersSingleUserViewHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);

        // Clipping to the outline needs API 21. Below that, the wrapper keeps its inflated
        // background and square corners, while the add button is rounded on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewUtils.setRoundedBackground(mWrapperLinearLayout, R.color.SILVER_COLOR_EFEFF4, 4.0F);
            mWrapperLinearLayout.setClipToOutline(true);
        }

        ViewUtils.setRoundedBackground(mAddButton, R.color.PURE_GREEN_COLOR_389C42, 4.0F);
    }
}
