/*
 * Serializable group of media items with a count, which MediaImageLoader sets to the list size.
 */
package app.imagepicker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageQueryResult implements Serializable {
    public List<ImageItem> images = new ArrayList<>();

    public int count;
}
