/*
 * Row holder for the language list that keeps a row's checkbox image, language name,
 * default-language label and friends-count text, filled from the row view by ButterKnife.bind when
 * the holder is created.
 */
package me.velvilio.velvilio.ui.settings.languages.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

public class SingleLanguageViewHolder extends RecyclerView.ViewHolder {
    public ImageView mCheckBoxImageView;
    public TextView mLanguageNameTextView;

    public TextView mDefaultLanguageTextView;
    public TextView mNumberOfFriendsSpeakingTextView;

    public SingleLanguageViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }
}
