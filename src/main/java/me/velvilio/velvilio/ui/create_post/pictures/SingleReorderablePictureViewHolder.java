/*
 * Holds one picture in a drag-to-reorder list. ButterKnife fills its wrapper, image and
 * delete-button fields in the constructor.
 */
package me.velvilio.velvilio.ui.create_post.pictures;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import app.client.core.ui.base.lists.reorder.ItemTouchHelperViewHolder;

public class SingleReorderablePictureViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
  public RelativeLayout mPictureWrapperRelativeLayout;
  public ImageView mImageView;
  public ImageButton mDeleteButton;

  public SingleReorderablePictureViewHolder(View itemView) {
    super(itemView);

    ButterKnife.bind(this, itemView);
  }

  @Override
  public void onItemSelected() {
    // The row is dimmed to 60% opacity while selected, and onItemClear restores full opacity.
    mPictureWrapperRelativeLayout.setAlpha(0.6f);
  }

  @Override
  public void onItemClear() {
    mPictureWrapperRelativeLayout.setAlpha(1f);
  }
}
