/*
 * Shows up to four thumbnails in two halves inside one RelativeLayout, or a tinted drawable as the
 * background instead. setImages picks the layout from the list size: 0 hides both halves, 1 uses
 * imageView1 alone, 2 uses views 1 and 2, 3 uses views 1, 2 and 4, and 4 or more load only the
 * first four paths. Each path first cancels earlier Glide loads with clearImages, so a reused grid
 * does not show stale pictures.
 */
package app.ui.chats.adapters;

import androidx.core.graphics.drawable.DrawableCompat;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.helpers.AppUtils;

import java.util.List;

import me.velvilio.velvilio.R;

public class ChatThumbnailGrid {
  public final RelativeLayout root;
  public final LinearLayout leftHalf;
  public final LinearLayout rightHalf;
  public final ImageView imageView1;
  public final ImageView imageView2;
  public final ImageView imageView3;
  public final ImageView imageView4;

  public ChatThumbnailGrid(RelativeLayout root) {
    this.root = root;

    leftHalf = root.findViewById(R.id.leftHalfImageViews);
    rightHalf = root.findViewById(R.id.rightHalfImageViews);
    imageView1 = root.findViewById(R.id.imageView1);
    imageView2 = root.findViewById(R.id.imageView2);
    imageView3 = root.findViewById(R.id.imageView3);
    imageView4 = root.findViewById(R.id.imageView4);
  }

  public final void loadImage(ImageView imageView, String imageFilePath) {
    // Made visible here because an earlier layout may have set this view to GONE.
    imageView.setVisibility(View.VISIBLE);

    // Load the image at a fixed square thumbnail size
    int imageSize = AppUtils.dpToPx(60.0F);
    ((RequestBuilder) Glide.with(imageView.getContext())
        .load(AppUtils.getResizedImageUrl(imageFilePath, imageSize, imageSize))
        .placeholder(R.color.DARK_SILVER_COLOR_E5E5EA))
        .into(imageView);
  }

  /**
   * Cancels pending loads and releases images in all four views, whichever are currently shown.
   */
  public void clearImages() {
    Glide.with(imageView1.getContext()).clear(imageView1);
    Glide.with(imageView2.getContext()).clear(imageView2);
    Glide.with(imageView3.getContext()).clear(imageView3);
    Glide.with(imageView4.getContext()).clear(imageView4);
  }

  public void hideHalves() {
    leftHalf.setVisibility(View.GONE);
    rightHalf.setVisibility(View.GONE);
  }

  public void setTintedPlaceholder(Drawable drawable, int bubbleColorId) {
    clearImages();

    hideHalves();

    // mutate keeps the tint from changing other drawables that share state with this one.
    drawable = DrawableCompat.wrap(drawable).mutate();
    // Clearing images and hiding both halves first leaves only this tinted background visible.
    DrawableCompat.setTint(drawable, AppUtils.getDarkenedBubbleColor(root.getContext(), bubbleColorId));

    root.setBackground(drawable);
  }

  public void setImages(List<String> imageFilePaths) {
    // Removes any tinted placeholder left behind by setTintedPlaceholder.
    root.setBackground(null);
    switch (imageFilePaths.size()) {
      case 0:
        clearImages();
        hideHalves();
        break;
      case 1:
        setSingleImage(imageFilePaths.get(0));
        break;
      default:
        clearImages();

        leftHalf.setVisibility(View.VISIBLE);
        rightHalf.setVisibility(View.VISIBLE);

        switch (imageFilePaths.size()) {
          case 2:
            // Views 3 and 4 are hidden because a three-image layout may have left view 4 visible
            // on this grid.
            imageView3.setVisibility(View.GONE);
            imageView4.setVisibility(View.GONE);

            loadImage(imageView1, imageFilePaths.get(0));
            loadImage(imageView2, imageFilePaths.get(1));
            break;
          case 3:
            // With three paths, the third image goes to imageView4, and imageView3 is hidden.
            imageView3.setVisibility(View.GONE);

            loadImage(imageView1, imageFilePaths.get(0));
            loadImage(imageView2, imageFilePaths.get(1));
            loadImage(imageView4, imageFilePaths.get(2));
            break;
          // Five or more paths still fill only these four views, and the extra paths are ignored.
          default:
            loadImage(imageView1, imageFilePaths.get(0));
            loadImage(imageView2, imageFilePaths.get(1));
            loadImage(imageView3, imageFilePaths.get(2));
            loadImage(imageView4, imageFilePaths.get(3));
            break;
        }
    }
  }

  public void setSingleImage(String imageFilePath) {
    clearImages();

    leftHalf.setVisibility(View.VISIBLE);
    // imageView3 is hidden along with the right half, so imageView1 is the only image left
    // showing.
    imageView3.setVisibility(View.GONE);
    rightHalf.setVisibility(View.GONE);

    loadImage(imageView1, imageFilePath);
  }
}
