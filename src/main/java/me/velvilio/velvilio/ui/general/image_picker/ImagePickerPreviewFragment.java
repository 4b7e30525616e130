/*
 * Displays one pager page: the image at the path given in the "uriString" argument, loaded by
 * Glide at 0.3 of the view's size and made zoomable through PhotoViewAttacher. Taps on or beside
 * the image ask the host ImagePickerPreviewActivity to toggle its toolbar and bottom bar.
 * onDestroy releases the image and the attacher.
 */
package me.velvilio.velvilio.ui.general.image_picker;

import com.bumptech.glide.Glide;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import me.velvilio.velvilio.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePickerPreviewFragment extends Fragment {
   /**
    * Full image
    */
   public ImageView mFullImageView;

   /**
    * Attacher for the full image view
    */
   public PhotoViewAttacher attacher;

   /**
    * Lifecycle
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Not attached to the container here because the pager adds the page view itself.
      View view = inflater.inflate(R.layout.image_browser_page, container, false);

      ButterKnife.bind(this, view);

      // Arguments are set by ImagePagerAdapter.getItem; without them this line throws.
      String uriString = this.getArguments().getString("uriString");

      // Create the attacher for the image view
      this.attacher = new PhotoViewAttacher(this.mFullImageView);

      // Set the image
      if (uriString != null) {
         (Glide.with(this.getContext()).load(uriString).dontAnimate()).sizeMultiplier(0.3f).into(new DrawableImageViewTarget(this.mFullImageView) {

            // Refreshes the attacher after the drawable is set, so zoom and scale are computed for
            // the new image size.
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
               super.onResourceReady((Drawable) resource, transition);

               // Let the attacher know about the new image
               ImagePickerPreviewFragment.this.attacher.update();
            }
         });
      }

      // Show/hide the chromes (toolbar + bottom bar) on taps
      this.attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
         // The cast requires the host to be ImagePickerPreviewActivity.
         @Override
         public void onPhotoTap(View view, float x, float y) {
            ImagePickerPreviewActivity activity = (ImagePickerPreviewActivity) ImagePickerPreviewFragment.this.getActivity();
            activity.toggleChromeVisibility();
         }

         // Taps beside the image toggle the bars the same way.
         @Override
         public void onOutsidePhotoTap() {
            ImagePickerPreviewActivity activity = (ImagePickerPreviewActivity) ImagePickerPreviewFragment.this.getActivity();
            activity.toggleChromeVisibility();
         }
      });

      // Return
      return view;
   }

   /**
    * Drops the bitmap and detaches the attacher so the page's views and image can be released.
    */
   @Override
   public void onDestroy() {
      super.onDestroy();

      this.mFullImageView.setImageBitmap(null);
      this.attacher.cleanup();
      this.attacher = null;
      this.mFullImageView = null;
   }
}
