/*
 * Shows images from the device's first media album in a full-screen pager and lets the user mark
 * images, up to a maximum the caller sets. A caller launches it through start, which packs the
 * current selection and options into the intent. onCreate reads them back, wires the pager, bottom
 * bar and listeners, then loads the album asynchronously into images, which the adapter reads live
 * for its page count and pages. The checkmark, OK button and page listeners all share the images
 * and selectedImages lists and match items by path. finishWithResult returns the selection,
 * whether OK was pressed, and the full-size choice to the caller.
 */
package me.velvilio.velvilio.ui.general.image_picker;

import androidx.fragment.app.FragmentStatePagerAdapter;
import com.bumptech.glide.Glide;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import app.realm.migration.ViewUtils;
import app.ui.base.BaseActivity;
import app.imagepicker.EmptyPageChangeListener;
import app.imagepicker.ImagePreviewPageChangeListener;
import app.imagepicker.ImageItem;
import app.imagepicker.ImageQueryResult;
import app.imagepicker.MediaImageLoader;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.KCViewPager;

public class ImagePickerPreviewActivity extends BaseActivity.NavToolbarActivity {
   /**
    * Images shown in the pager
    */
   public List<ImageItem> images = new ArrayList<>();

   /**
    * Passed In: images already selected.
    */
   public List<ImageItem> selectedImages = new ArrayList<>();

   /**
    * Passed In
    */
   public int maxSelectable;

   /**
    * Passed In
    */
   public int initialPosition;

   /**
    * Passed In
    */
   public boolean fullSizeEnabled = false;

   /**
    * Passed In
    */
   public boolean gifEnabled = false;

   /**
    * Passed In then modified
    */
   public boolean fullSizeSelected = false;

   /**
    * Starts the preview for a result, so the caller's onActivityResult receives the outcome under
    * request code 68; selectedImages must really be an ArrayList for the cast to succeed and
    * travel as a serializable extra.
    */
   public static void start(Activity activity, List<ImageItem> selectedImages, int maxNumberOfImagesToSelect,
                            int position, boolean fullSizeEnabled, boolean fullSizeSelected, boolean gifEnabled) {
      Intent intent = new Intent(activity, ImagePickerPreviewActivity.class);
      intent.putExtra("previewSelectList", (ArrayList) selectedImages);
      intent.putExtra("maxNumberOfImagesToSelect", maxNumberOfImagesToSelect);
      intent.putExtra("position", position);
      intent.putExtra("enableFullSizeImage", fullSizeEnabled);
      intent.putExtra("fullSizeSelected", fullSizeSelected);
      intent.putExtra("enableGif", gifEnabled);
      activity.startActivityForResult(intent, 68);
   }

   /**
    * Navigation Toolbar
    */
   public LinearLayout mStatusAndToolBarLinearLayout;

   /**
    * Its height is set in onStart to the system status bar height, so toolbar content sits below
    * the status bar while the window lays out behind it.
    */
   public View mStatusBarPlaceholderView;

   public Toolbar mToolbar;

   /**
    * Enabled only while selectedImages is non-empty, and labelled with the count; see
    * updateOkButton.
    */
   public TextView mImagePickerToolbarOkButton;

   /**
    * Bottom Bar
    */
   public RelativeLayout mImagePickerPreviewBottomBarRelativeLayout;

   public CheckBox mImagePickerPreviewFullSizeCheckBox;

   /**
    * Its selected state mirrors whether the image on the current page is in selectedImages.
    */
   public ImageView mImagePickerPreviewCheckmarkImageView;

   /**
    * Pages come from ImagePagerAdapter, one per entry in images.
    */
   public KCViewPager mImagePickerPreviewViewPager;

   /**
    * To know if we hide the status bar and navigation bar or not
    */
   public boolean chromeHidden = true;

   /**
    * Utils
    */
   public final void toggleCurrentSelection() {
      // check if images list is empty
      if (this.images.isEmpty()) {
         // images stays empty until the album load finishes, so there is no current page to toggle
         // yet.
         return;
      }

      // check max images selected
      boolean wasSelected = this.mImagePickerPreviewCheckmarkImageView.isSelected();
      // The limit only blocks adding: with maxSelectable 3 and three chosen, tapping an unselected
      // image shows the toast and the count stays 3, while deselecting still works.
      if (this.selectedImages.size() >= this.maxSelectable && !wasSelected) {
         Toast.makeText(this, getString(R.string._ImagePicker_MaxImagesSelectable, this.maxSelectable),
               Toast.LENGTH_LONG).show();
         this.mImagePickerPreviewCheckmarkImageView.setSelected(false);
         return;
      }

      // toggle the image currently shown
      ImageItem item = this.images.get(this.mImagePickerPreviewViewPager.getCurrentItem());
      // Matches by path rather than by object, so an item passed in through the intent still
      // matches the album's entry for the same image.
      if (wasSelected) {
         for (ImageItem selected : this.selectedImages) {
            if (selected.path.equals(item.path)) {
               this.selectedImages.remove(selected);
               this.mImagePickerPreviewCheckmarkImageView.setSelected(false);
               // Stops iterating right after the removal; continuing over the modified list would
               // throw ConcurrentModificationException.
               break;
            }
         }
      } else {
         // Adds the album's own item, which is what the caller later receives in outputList.
         this.selectedImages.add(item);

         this.mImagePickerPreviewCheckmarkImageView.setSelected(true);
      }

      // Keeps the OK label's count in step with the new selection.
      this.updateOkButton();
   }

   @SuppressLint("SetTextI18n")
   public final void updateOkButton() {
      // With 2 selected out of a maximum of 9 the label reads "2 / 9 " followed by the OK text.
      boolean hasImages = !this.selectedImages.isEmpty();
      this.mImagePickerToolbarOkButton.setEnabled(hasImages);

      if (hasImages) {
         this.mImagePickerToolbarOkButton.setText(
               selectedImages.size() + " / " + maxSelectable + " " + getString(R.string._ImagePicker_OK));
      } else {
         // With nothing selected the plain OK label shows and the button is disabled, so an empty
         // selection cannot be confirmed by this button.
         this.mImagePickerToolbarOkButton.setText(R.string._ImagePicker_OK);
      }
   }

   /**
    * Hide/show the chromes which includes the status bar, toolbar and bottom bar
    */
   public void toggleChromeVisibility() {
      // show/hide the top part
      this.mStatusAndToolBarLinearLayout.setVisibility(this.chromeHidden ? View.GONE : View.VISIBLE);
      // chromeHidden means "hide on this call"; it starts true, so the first tap hides the bars
      // and the next shows them.
      this.mToolbar.setVisibility(this.chromeHidden ? View.GONE : View.VISIBLE);

      // show/hide the bottom part
      this.mImagePickerPreviewBottomBarRelativeLayout.setVisibility(this.chromeHidden ? View.GONE : View.VISIBLE);

      // enter/leave full screen
      if (this.chromeHidden) {
         // FLAG_FULLSCREEN also hides the system status bar, so the image can use the whole screen
         // while the bars are gone.
         WindowManager.LayoutParams params = getWindow().getAttributes();
         params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
         getWindow().setAttributes(params);
      } else {
         WindowManager.LayoutParams attrs = getWindow().getAttributes();
         attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
         getWindow().setAttributes(attrs);
      }

      // Reverse the flag
      this.chromeHidden = !this.chromeHidden;
   }

   /**
    * Order matters: the layout must be set before ButterKnife.bind fills the view fields, and the
    * binding must run before any of those fields are used below.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Let the content lay out behind the system bars
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

      // Setup content view
      this.setContentView(R.layout.activity_image_picker_preview);

      // Set up the toolbar
      this.initToolbar();

      // Bind views
      ButterKnife.bind(this);

      // Get the images selected
      // noinspection unchecked
      this.selectedImages = (List<ImageItem>) this.getIntent().getSerializableExtra("previewSelectList");
      // Falls back to a maximum of 1 and a start page of 1 when the extras are missing.
      this.maxSelectable = this.getIntent().getIntExtra("maxNumberOfImagesToSelect", 1);
      this.initialPosition = this.getIntent().getIntExtra("position", 1);
      this.fullSizeEnabled = this.getIntent().getBooleanExtra("enableFullSizeImage", false);
      // The full-size choice is only read when the feature is enabled; otherwise it stays false
      // and is returned as false.
      if (this.fullSizeEnabled) {
         this.fullSizeSelected = this.getIntent().getBooleanExtra("fullSizeSelected", false);
      }

      this.gifEnabled = this.getIntent().getBooleanExtra("enableGif", false);

      // ViewPager
      this.mImagePickerPreviewViewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
      // Keeps one page on each side alive, so neighbouring images are ready when swiping.
      this.mImagePickerPreviewViewPager.setOffscreenPageLimit(1);
      this.mImagePickerPreviewViewPager.addOnPageChangeListener(new EmptyPageChangeListener(this));

      // Full size
      if (this.fullSizeEnabled) {
         this.mImagePickerPreviewFullSizeCheckBox.setVisibility(View.VISIBLE);
         this.mImagePickerPreviewFullSizeCheckBox.setChecked(this.fullSizeSelected);
      } else {
         this.mImagePickerPreviewFullSizeCheckBox.setVisibility(View.GONE);
      }

      // Keep the bottom bar above the navigation bar
      Point navigationBarSize = ViewUtils.getNavigationBarSize(this);
      // Pushes the bottom bar up by the navigation bar height; the cast requires its parent in the
      // layout to be a FrameLayout.
      if (navigationBarSize.y >= 0) {
         FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.mImagePickerPreviewBottomBarRelativeLayout.getLayoutParams();
         layoutParams.setMargins(0, 0, 0, navigationBarSize.y);
      }

      // Events
      this.mImagePickerPreviewViewPager.addOnPageChangeListener(new ImagePreviewPageChangeListener(this));

      // Back returns isDone false and OK returns isDone true; both deliver the current selection.
      this.mToolbar.setNavigationOnClickListener(view -> ImagePickerPreviewActivity.this.finishWithResult(false));

      this.mImagePickerPreviewCheckmarkImageView
            .setOnClickListener(view -> ImagePickerPreviewActivity.this.toggleCurrentSelection());

      this.mImagePickerToolbarOkButton.setOnClickListener(view -> ImagePickerPreviewActivity.this.finishWithResult(true));

      // Turning on full size with nothing chosen also selects the image on screen.
      this.mImagePickerPreviewFullSizeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
         ImagePickerPreviewActivity.this.fullSizeSelected = isChecked;
         if (isChecked && ImagePickerPreviewActivity.this.selectedImages.isEmpty()) {
            ImagePickerPreviewActivity.this.toggleCurrentSelection();
         }
      });

      if (this.mImagePickerPreviewViewPager.getAdapter() == null) {
         finish();
      } else {
         (new MediaImageLoader(this, 1, this.gifEnabled)).loadImageAlbums(
               (albums) -> {
                  // Only the first album is used; if there is none, or it has no images, the pager
                  // stays empty.
                  if (!albums.isEmpty()) {
                     // Use the first album
                     ImageQueryResult result = (ImageQueryResult) albums.get(0);
                     List<ImageItem> imageItems = result.images;
                     if (!imageItems.isEmpty()) {
                        ImagePickerPreviewActivity.this.images = imageItems;

                        // The adapter reads images live, so it must be told after the list is
                        // replaced or the page count stays stale.
                        ImagePickerPreviewActivity.this.mImagePickerPreviewViewPager.getAdapter().notifyDataSetChanged();

                        // Jumps without animation; the title is 1-based, so initialPosition 4 with
                        // 20 images reads "5/20".
                        ImagePickerPreviewActivity.this.mImagePickerPreviewViewPager
                              .setCurrentItem(ImagePickerPreviewActivity.this.initialPosition, false);
                        ImagePickerPreviewActivity.this.mToolbar
                              .setTitle(initialPosition + 1 + "/" + images.size());

                        ImagePickerPreviewActivity.this.updateOkButton();

                        // Sets the checkmark for the first page shown, which no page-change event
                        // reports.
                        ImagePickerPreviewActivity.this.updateCheckmark(
                              ImagePickerPreviewActivity.this.initialPosition);
                     }
                  }
               });
      }
   }

   /**
    * Reads the platform status_bar_height dimension; if the resource is not found the height stays
    * 0 and the placeholder collapses.
    */
   @Override
   public void onStart() {
      // Adjust the height of the status bar placeholder view
      int statusBarHeight = 0;
      int resourceId = super.getResources().getIdentifier("status_bar_height", "dimen", "android");
      if (resourceId > 0) {
         statusBarHeight = super.getResources().getDimensionPixelSize(resourceId);
      }
      this.mStatusBarPlaceholderView.getLayoutParams().height = statusBarHeight;

      super.onStart();
   }

   /**
    * Linear scan of selectedImages by path; position must be a valid index into images.
    */
   public final void updateCheckmark(final int position) {
      final ImageView imageView = this.mImagePickerPreviewCheckmarkImageView;

      boolean selected = false;
      ImageItem item = ImagePickerPreviewActivity.this.images.get(position);
      for (ImageItem selectedImage : ImagePickerPreviewActivity.this.selectedImages) {
         if (selectedImage.path.equals(item.path)) {
            selected = true;
            break;
         }
      }
      imageView.setSelected(selected);
   }

   /**
    * Always reports RESULT_OK; the caller tells OK from back by isDone.
    */
   public final void finishWithResult(boolean isDone) {
      Intent intent = new Intent();
      intent.putExtra("outputList", (ArrayList) this.selectedImages);
      intent.putExtra("isDone", isDone);
      intent.putExtra("fullSizeSelected", this.fullSizeSelected);
      this.setResult(Activity.RESULT_OK, intent);
      this.finish();
   }

   /**
    * Serves pages straight from the activity's images list; offscreen fragments are destroyed and
    * recreated as the user swipes.
    */
   public class ImagePagerAdapter extends FragmentStatePagerAdapter {

      public ImagePagerAdapter(FragmentManager fm) {
         super(fm);
      }

      @Override
      public int getCount() {
         return ImagePickerPreviewActivity.this.images.size();
      }

      @Override
      public Fragment getItem(int position) {
         // Each page receives only the image path, under the "uriString" argument.
         String imagePath = ImagePickerPreviewActivity.this.images.get(position).path;
         Fragment fragment = new ImagePickerPreviewFragment();

         Bundle b = new Bundle();
         b.putString("uriString", imagePath);
         fragment.setArguments(b);
         return fragment;
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
         super.destroyItem(container, position, object);

         if (object instanceof ImagePickerPreviewFragment) {
            ImagePickerPreviewFragment previewFragment = (ImagePickerPreviewFragment) object;
            Glide.with(previewFragment).clear(previewFragment.mFullImageView);
         }
      }
   }
}
