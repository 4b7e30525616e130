/*
 * Serializable holder for one media item's location string; MediaImageLoader fills it with a
 * content URI.
 */
package app.imagepicker;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public final String path;

    public ImageItem(String path) {
        this.path = path;
    }
}
