/*
 * Shows one attached link as a row in a drag-to-reorder list. bindLink fills the thumbnail and
 * title from a LinkPreview, and the two ItemTouchHelperViewHolder callbacks swap the row's
 * background color when the row is selected and when it is cleared. The view fields are filled by
 * the matching _ViewBinding class when the constructor calls ButterKnife.bind.
 */
package me.velvilio.velvilio.ui.create_post.links;

import app.chat.message.LinkPreview;
import app.helpers.AppUtils;
import app.client.core.ui.base.lists.reorder.ItemTouchHelperViewHolder;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import me.velvilio.velvilio.R;

public class SingleReorderableLinkViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
  public LinearLayout mLinkWrapperLinearLayout;
  public ImageView mThumbnailImageView;
  public TextView mTitleTextView;
  public ImageButton mDeleteButton;

  public SingleReorderableLinkViewHolder(View itemView) {
    super(itemView);

    ButterKnife.bind(this, itemView);
  }

  @Override
  public void onItemSelected() {
    mLinkWrapperLinearLayout.setBackgroundColor(ResourcesCompat.getColor(itemView.getResources(), R.color.LIGHT_SILVER_COLOR_F6F6F6, null));
  }

  @Override
  public void onItemClear() {
    mLinkWrapperLinearLayout.setBackgroundColor(ResourcesCompat.getColor(itemView.getResources(), R.color.SILVER_COLOR_EFEFF4, null));
  }

  public void bindLink(LinkPreview link) {
    boolean isInternalLink = AppUtils.isInternalLink(link.url);

    Resources resources = itemView.getResources();

    if (isInternalLink) {
      // Clearing cancels any Glide request still pending from an earlier bind of this recycled
      // row, so that request cannot later replace the app icon set next.
      Glide.with(mThumbnailImageView.getContext()).clear(mThumbnailImageView);

      mThumbnailImageView.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.velvilio_icon_square, null));
    } else {
      // For external links, the string from getDisplayTitle is loaded as the image address. When
      // it is empty, the row falls back to a docs icon if isDocumentLink says so, and to a generic
      // link icon otherwise.
      String imageUrl = link.getDisplayTitle();
      if (!TextUtils.isEmpty(imageUrl)) {
        Glide.with(mThumbnailImageView.getContext())
          .load(imageUrl)
          .into(mThumbnailImageView);
      } else {
        Glide.with(mThumbnailImageView.getContext()).clear(mThumbnailImageView);

        mThumbnailImageView.setImageDrawable(ResourcesCompat.getDrawable(resources, AppUtils.isDocumentLink(link.url) ? R.drawable.docs_icon_square : R.drawable.links_icon_square, null));
      }
    }

    // Internal links get a title built by AppUtils.getLinkTitle. Other links show the link's
    // imageUrl field as their text.
    mTitleTextView.setText(isInternalLink ? AppUtils.getLinkTitle(resources, link.url) : link.imageUrl);
  }
}
