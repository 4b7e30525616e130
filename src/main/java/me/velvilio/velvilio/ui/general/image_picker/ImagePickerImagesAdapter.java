/*
 * Drives the picker grid: when showCamera is set, position 0 is a camera tile and every later
 * position maps to pictures shifted back by one. Each picture cell loads a center-cropped image
 * with Glide and shows a checkmark when its path appears in selectedPictures. Taps either toggle
 * selection, capped at maxSelectNum, or hand the picture to the owning ImagePickerActivity to
 * preview, crop or return. The activity is reached through listener, cast to
 * ImagePickerSelectionListener. The activity also replaces pictures and selectedPictures directly
 * and then calls notifyDataSetChanged.
 */
package me.velvilio.velvilio.ui.general.image_picker;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.imagepicker.ImageItem;
import app.imagepicker.ImagePickerMarker;
import app.imagepicker.ImagePickerSelectionListener;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;

/**
 * {@link RecyclerView.Adapter} for the images.
 */
@SuppressWarnings("WeakerAccess")
public class ImagePickerImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ImagePickerMarker
{
    /**
     * Empty type; each use of listener in this file casts it to ImagePickerSelectionListener.
     */
    public interface SelectionListener {}

    /** The images being displayed in the images recycler view.*/
    public List<ImageItem> pictures = new ArrayList<>();
    /** List of selected images.*/
    public List<ImageItem> selectedPictures = new ArrayList<>();

    /**
     * Copied once in the constructor, so later changes to the activity's own fields do not reach
     * the adapter.
     */
    public final int maxSelectNum;
    public final int selectMode;
    public final boolean showCamera;
    public final boolean enablePreview;

    public SelectionListener listener;

    /**
     * @param enablePreview - true, if user can click on an image to open preview (requires
     * a selection listener)
     */
    public ImagePickerImagesAdapter(Context context,
                                    int maxSelectNum,
                                    int mode,
                                    boolean showCamera,
                                    boolean enablePreview,
                                    boolean isQRCode)
    {
        // These values fix the grid's layout and click behaviour for the adapter's lifetime.
        this.selectMode = mode;
        this.maxSelectNum = maxSelectNum;
        this.showCamera = showCamera;
        this.enablePreview = enablePreview;
    }

    /**
     * Type 1 is the camera tile and 2 is a picture; onCreateViewHolder and onBindViewHolder must
     * use the same numbers.
     */
    @Override public int getItemViewType(int position) {
        return (showCamera && position == 0) ? 1 : 2;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int pictureType) {
        if (pictureType == 1) {
            View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.image_picker_camera_item, parent, false);
            return new CameraViewHolder(view);
        }
        View view =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.image_picker_picture_item, parent, false);
        // Each holder gets the adapter itself, which it casts back to reach pictures, the
        // selection and the listener.
        return new ImagePickerPictureViewHolder(view, this, selectMode, enablePreview);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Repeats the rule from getItemViewType so the cast below matches the holder created for
        // this position.
        int pictureType = (showCamera && position == 0) ? 1 : 2;

        if (pictureType == 1) {
            CameraViewHolder cameraViewHolder = (CameraViewHolder) holder;
            // The camera tile does nothing while listener is unset.
            cameraViewHolder.rootView.setOnClickListener(view -> {
                if (listener != null) {
                    ImagePickerActivity.launchCameraFrom(((ImagePickerSelectionListener)listener).activity);
                }
            });

            return;
        }

        ImagePickerPictureViewHolder pictureViewHolder = (ImagePickerPictureViewHolder) holder;

        // Example: with the camera tile shown, grid position 4 reads pictures index 3.
        final ImageItem localMedia = pictures.get(showCamera ? position - 1 : position);

        // Matching is by path, so a selection handed back from another screen as new ImageItem
        // objects still shows its checkmarks.
        boolean isSelected = false;
        for (ImageItem image : selectedPictures) {
            if (image.path.equals(localMedia.path)) {
                isSelected = true;
                break;
            }
        }

        pictureViewHolder.picture = localMedia;
        RequestBuilder request = (RequestBuilder) Glide
            .with(pictureViewHolder.rootView.getContext())
            .load(localMedia.path)
            .centerCrop();

        // The main image loads at half the target size, without animation and without disk
        // caching.
        request.thumbnail(0.2f);
        ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) request.sizeMultiplier(0.5f)).dontAnimate()).diskCacheStrategy(DiskCacheStrategy.NONE))
            .into(pictureViewHolder.mImagePickerPictureItemPictureImageView);

        // Stores the grid position including the camera tile; the click handler subtracts one
        // itself when showCamera is set.
        pictureViewHolder.position = position;
        pictureViewHolder.mImagePickerPictureItemCheckmarkImageView.setSelected(isSelected);
    }

    @Override public int getItemCount() {
        // One extra cell for the camera tile, so with 10 pictures and the tile shown the grid has
        // 11 items.
        return showCamera ? pictures.size() + 1 : pictures.size();
    }

    public static class ImagePickerPictureViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView mImagePickerPictureItemPictureImageView;
        public ImageView mImagePickerPictureItemCheckmarkImageView;
        public View mImagePickerPictureItemClickableView;

        public final View rootView;
        /**
         * Grid position written on each bind, so a recycled holder always acts on its current
         * cell.
         */
        public int position;
        public ImageItem picture;
        /**
         * The owning adapter, held through its marker interface and cast back where its fields are
         * needed.
         */
        public final ImagePickerMarker adapter;

        public ImagePickerPictureViewHolder(View view, ImagePickerMarker pictureSelectedChangedListener, int selectedMode, boolean enablePreview)
        {
            super(view);

            ButterKnife.bind(this, view);

            rootView = view;
            adapter = pictureSelectedChangedListener;

            // In Single Mode the checkmark and its tap area are hidden, so tapping the picture is
            // the only action.
            if (selectedMode == ImagePickerActivity.MODE_SINGLE) {
                mImagePickerPictureItemCheckmarkImageView.setVisibility(View.GONE);
                mImagePickerPictureItemClickableView.setVisibility(View.GONE);
            }

            if (enablePreview) { // the checkmark area toggles selection, the picture opens preview
                mImagePickerPictureItemClickableView.setOnClickListener(view1 ->
                    toggleSelected(mImagePickerPictureItemClickableView.getContext())
                );
            }

            this.rootView.setOnClickListener(view1 -> {
                // In Multiple Mode without preview, tapping the picture toggles its selection.
                // Otherwise the picture is previewed, cropped or returned.
                if (selectedMode != ImagePickerActivity.MODE_SINGLE && !enablePreview) {
                    toggleSelected(this.rootView.getContext());
                } else {
                    // Example with the camera tile shown: position 3 reads pictures index 2 and
                    // passes index 2 on.
                    int index = position;
                    ImagePickerImagesAdapter imagesAdapter = (ImagePickerImagesAdapter) adapter;
                    ImageItem clickedPicture = imagesAdapter.pictures.get(imagesAdapter.showCamera ? index - 1 : index);
                    SelectionListener listener = imagesAdapter.listener;
                    if (imagesAdapter.showCamera) {
                        index--;
                    }
                    // Preview is tried first, then crop, then returning the path; onCreate never
                    // leaves preview and crop both on.
                    ImagePickerActivity activity = ((ImagePickerSelectionListener) listener).activity;
                    if (activity.enablePreview) {
                        activity.openPreview(index);
                    } else if (activity.enableCrop) {
                        activity.cropImage(Uri.parse(clickedPicture.path));
                    } else {
                        activity.finishWithImage(clickedPicture.path);
                    }
                }
            });
        }

        /**
         * The checkmark's selected state counts as the current state; a new pick is refused with a
         * toast once selectedPictures already holds maxSelectNum items, while unselecting is
         * always allowed. Example: with a limit of 3 and 3 chosen, tapping a fourth unchecked tile
         * shows the toast and changes nothing.
         */
        public final void toggleSelected(Context context)
        {
            boolean isSelected = mImagePickerPictureItemCheckmarkImageView.isSelected();
            ImagePickerImagesAdapter imagesAdapter = (ImagePickerImagesAdapter) adapter;

            if (!(imagesAdapter.selectedPictures.size() < imagesAdapter.maxSelectNum) && !isSelected)
            {
                String maxSelectionErrorMessage = context.getString(R.string._ImagePicker_MaxImagesSelectable, imagesAdapter.maxSelectNum);
                Toast.makeText(VelvilioApp.instance.getApplicationContext(), maxSelectionErrorMessage,Toast.LENGTH_LONG).show();
                return;
            }

            if (isSelected) {
                // Stops right after removing the first item with this path, so the loop never
                // continues over a list it has just modified.
                for (ImageItem item : imagesAdapter.selectedPictures) {
                    if (picture.path.equals(item.path)) {
                        imagesAdapter.selectedPictures.remove(item);
                        ((ImagePickerSelectionListener) imagesAdapter.listener).updateOkButton(imagesAdapter.selectedPictures);
                        break;
                    }
                }
            } else {
                // Adds only when no item with this path is listed yet, so this method never puts a
                // duplicate into selectedPictures.
                boolean alreadySelected = false;
                for (ImageItem item : imagesAdapter.selectedPictures) {
                    if (picture.path.equals(item.path)) {
                        alreadySelected = true;
                        break;
                    }
                }
                if (!alreadySelected) {
                    imagesAdapter.selectedPictures.add(picture);
                    ((ImagePickerSelectionListener) imagesAdapter.listener).updateOkButton(imagesAdapter.selectedPictures);
                }
            }

            // Flipped after the list has changed and the OK button has been told the new
            // selection.
            mImagePickerPictureItemCheckmarkImageView.setSelected(!isSelected);
        }
    }

    /**
     * Holds only the tile's root view; its click listener is attached in onBindViewHolder.
     */
    public static class CameraViewHolder extends RecyclerView.ViewHolder
    {
        public final View rootView;

        public CameraViewHolder(View view)
        {
            super(view);

            rootView = view;
        }
    }
}
