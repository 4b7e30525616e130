/*
 * Fills both image fields of SingleSelectedCircleViewHolder from the row view by id. Each lookup
 * is required and checked to be an ImageView; unbind leaves the fields set.
 */
package me.velvilio.velvilio.ui.create_post;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class SingleSelectedCircleViewHolder_ViewBinding implements Unbinder {
  @Override
  public void unbind() {
  }

  public SingleSelectedCircleViewHolder_ViewBinding(SingleSelectedCircleViewHolder target, View source) {
    target.mLogoImageView = Utils.findRequiredViewAsType(source, R.id.logoImageView, "field 'mLogoImageView'", ImageView.class);
    target.mDeleteButtonImageView = Utils.findRequiredViewAsType(source, R.id.deleteButtonImageView, "field 'mDeleteButtonImageView'", ImageView.class);
  }
}
