package app.shared.core.ui.base.widget;

import android.content.Context;
import android.util.AttributeSet;

import me.dm7.barcodescanner.core.ViewFinderView;

/**
 * The frame drawn over the camera preview of the QR code scanner.
 */
public class CameraFinderView extends ViewFinderView {
    public CameraFinderView(Context context) {
        super(context);
    }

    public CameraFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
