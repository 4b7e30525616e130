/*
 * Holds the logo and delete-button image views of one selected-circle row, which ButterKnife fills
 * when the holder is built.
 */
package me.velvilio.velvilio.ui.create_post;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

public class SingleSelectedCircleViewHolder extends RecyclerView.ViewHolder {

  public ImageView mLogoImageView;
  public ImageView mDeleteButtonImageView;

  public SingleSelectedCircleViewHolder(View view) {
    super(view);

    ButterKnife.bind(this, view);
  }
}
