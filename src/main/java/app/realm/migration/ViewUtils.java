/*
 * Static helpers that style, size and measure Android views, plus a full-screen text overlay. Most
 * take color or drawable resource ids and convert dp to pixels with AppUtils.dpToPx.
 * showFullScreenText ties several of them together: captureView snapshots the parent, and
 * blurBitmap softens it with a RenderScript context kept in a static field. getNavigationBarSize
 * sets the overlay's bottom margin. Window flags, a key listener and an orientation listener are
 * set when the overlay shows and undone when it is dismissed.
 */
package app.realm.migration;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.outline.ToStringHelper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import app.analytics.AnalyticsTracker;
import app.deeplink.ScanSource;
import app.helpers.AppUtils;
import app.ui.base.UrlClickMovement;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.web_browser.WebActivity;

public class ViewUtils {

    /**
     * backgroundColor is a color resource id and radius is in dp, converted with the display
     * density; e.g. 8 dp at density 2.0 gives 16 px corners.
     */
    public static void setRoundedBackground(View view, int backgroundColor, float radius) {
        Resources res = view.getResources();
        PaintDrawable drawable = new PaintDrawable(ResourcesCompat.getColor(res, backgroundColor, null));
        drawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius, res.getDisplayMetrics()));
        view.setBackground(drawable);
    }

    public static void setEnabledWithAlpha(View view, boolean enabled) {
        // Disabled views are drawn at 25% opacity.
        view.setAlpha(enabled ? 1.0f : 0.25f);
        view.setEnabled(enabled);
    }

    /**
     * Walks the whole subtree depth-first, so every descendant is changed, not only the direct
     * children.
     */
    public static void setEnabledRecursive(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                setEnabledRecursive(g.getChildAt(i), enabled);
            }
        }
    }

    public static void setPaddingDp(View view, float left, float top, float right, float bottom) {
        view.setPadding(
                AppUtils.dpToPx(left),
                AppUtils.dpToPx(top),
                AppUtils.dpToPx(right),
                AppUtils.dpToPx(bottom)
        );
    }

    public static void setButtonEnabled(Button btn, boolean enabled) {
        btn.setTextColor(ResourcesCompat.getColor(btn.getResources(), enabled ? R.color.WHITE_COLOR_FFFFFF : R.color.SEMI_TRANSPARENT_WHITE_COLOR_FFFFFF, null));
        btn.setEnabled(enabled);
    }

    public static void setMarginsDp(View view, float left, float top, float right, float bottom) {
        final int l = AppUtils.dpToPx(left);
        final int t = AppUtils.dpToPx(top);
        final int r = AppUtils.dpToPx(right);
        final int b = AppUtils.dpToPx(bottom);
        // The cast fails unless the view already holds MarginLayoutParams, so the view must be
        // laid out in a parent whose params support margins.
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        p.setMargins(l, t, r, b);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            p.setMarginStart(l);
            p.setMarginEnd(r);
        }
    }

    public static void toggleKeyboard(View view) {
        final InputMethodManager mgr = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr != null) {
            mgr.toggleSoftInputFromWindow(view.getWindowToken(), 2, 0);
            mgr.toggleSoftInput(0, 2);
        }
    }

    /**
     * Full display size including system bars. Below API 17, the getRawWidth and getRawHeight
     * methods are called by reflection. A failure there, or a missing window manager, leaves 0 in
     * the affected coordinates.
     */
    public static Point getRealScreenSize(Context context) {
        Point point = new Point();

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display d = windowManager.getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                d.getRealSize(point);
            } else {
                try {
                    point.x = (Integer) Display.class.getMethod("getRawWidth").invoke(d);
                    point.y = (Integer) Display.class.getMethod("getRawHeight").invoke(d);
                } catch (Exception ignored) {
                }
            }
        }

        return point;
    }

    /**
     * The bar size is the real size minus the app's usable size. Width is checked first, so a side
     * bar in landscape is found before height; e.g. real 1080x2340 with usable 1080x2214 gives
     * (1080, 126). No difference gives (0, 0).
     */
    public static Point getNavigationBarSize(Context context) {
        Point appUsableSize = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getSize(appUsableSize);
        }
        Point realScreenSize = getRealScreenSize(context);

        // navigation bar on the right
        if (appUsableSize.x < realScreenSize.x) {
            return new Point(realScreenSize.x - appUsableSize.x, appUsableSize.y);
        }

        // navigation bar at the bottom
        if (appUsableSize.y < realScreenSize.y) {
            return new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y);
        }

        // navigation bar is not present
        return new Point();
    }

    /**
     * Counts above limit are capped, e.g. 120 with limit 99 shows "99+"; zero or negative counts
     * hide the badge.
     */
    public static void setBadgeCount(TextView view, int count, int limit) {
        if (count > 0) {
            view.setText(count > limit ? "" + limit + "+" : ToStringHelper.a("", count));
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }


    public static void setTintedBackground(View view, int drawableRes, int tintColorRes) {
        Resources res = view.getResources();
        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        Drawable bg = DrawableCompat.wrap(ResourcesCompat.getDrawable(res, drawableRes, null)).mutate();
        DrawableCompat.setTint(bg, ResourcesCompat.getColor(res, tintColorRes, null));
        view.setBackground(bg);
    }

    /**
     * Below API 17 the values are applied as plain left and right padding.
     */
    public static void setPaddingRelativeSafe(View view, int l, int t, int r, int b) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.setPaddingRelative(l, t, r, b);
        } else {
            view.setPadding(l, t, r, b);
        }
    }

    /**
     * Created on the first blur and reused by later blurs unless reassigned.
     */
    public static RenderScript renderScript = null;

    public static Bitmap blurBitmap(Context context, Bitmap b, float radius) {
        float downscale = 0.1f;
        // The blur runs on a 10% copy, which is cheaper and widens the blur once stretched back; a
        // 1080x1920 source gives a 108x192 result, which stays small, so callers scale it when
        // drawing.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, Math.round(b.getWidth() * downscale), Math.round(b.getHeight() * downscale), false);
        Bitmap blurredBitmap = Bitmap.createBitmap(scaledBitmap);
        try {
            if (renderScript == null) {
                renderScript = RenderScript.create(context);
            }
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            Allocation input = Allocation.createFromBitmap(renderScript, scaledBitmap);
            Allocation output = Allocation.createFromBitmap(renderScript, blurredBitmap);
            // ScriptIntrinsicBlur takes radii only up to 25, so larger requests are clamped to 25,
            // and negative ones to 0.
            blurScript.setRadius(Math.max(Math.min(radius, 25.f), 0.f));
            blurScript.setInput(input);
            blurScript.forEach(output);
            output.copyTo(blurredBitmap);
            input.destroy();
            output.destroy();
            blurScript.destroy();
        } catch (Exception ex) {
        }
        // Exceptions from the blur block are swallowed, so this line runs either way and
        // scaledBitmap is recycled; the allocations and script are destroyed on each successful
        // call, and only the RenderScript context is kept.
        scaledBitmap.recycle();
        return blurredBitmap;
    }

    public static Bitmap captureView(View v, boolean lighten) {
        // The view needs a nonzero laid-out size, since createBitmap rejects zero width or height.
        // After the view draws, the bitmap is drawn onto its own canvas through the paint; with
        // lighten set, that pass applies the LIGHTEN filter with a mostly opaque white.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        b.setDensity(1);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        if (lighten) {
            p.setColorFilter(new PorterDuffColorFilter(Color.argb(220, 255, 255, 255), PorterDuff.Mode.LIGHTEN));
        }
        v.draw(c);
        c.drawBitmap(b, 0, 0, p);
        return b;
    }

    public static void showFullScreenText(Context context, ViewGroup parent, String text, Window window) {
        // Inflated without attaching, so the overlay is fully set up before addView appends it as
        // parent's last child.
        View view = LayoutInflater.from(context).inflate(R.layout.full_screen_text_view, parent, false);
        Resources resources = context.getResources();

        LinearLayout fullScreenLinearLayout = view.findViewById(R.id.fullScreenLinearLayout);
        ImageView velvilioLogo = view.findViewById(R.id.velvilioLogo);
        // The logo drawable is looked up by the name held in a string resource, within the app
        // package.
        velvilioLogo.setImageDrawable(ResourcesCompat.getDrawable(resources, resources.getIdentifier(resources.getString(R.string.velvilioLogo), "drawable", VelvilioApp.instance.getPackageName()), null));

        TextView fullScreenTextView = view.findViewById(R.id.fullScreenTextView);
        ScrollView fullScreenScrollView = view.findViewById(R.id.fullScreenScrollView);

        // From API 23 the background is a lightened, blurred snapshot of parent; the snapshot is
        // recycled once the blurred copy exists. Older releases get plain white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Bitmap bitmap = ViewUtils.captureView(parent, true);
            Bitmap bitmap1 = ViewUtils.blurBitmap(parent.getContext(), bitmap, 15.0f);
            bitmap.recycle();
            fullScreenLinearLayout.setBackground(new BitmapDrawable(resources, bitmap1));
        } else {
            fullScreenLinearLayout.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.WHITE_COLOR_FFFFFF, null));
        }

        parent.addView(view);
        Point navBarSize = getNavigationBarSize(context);
        // The scroll area's bottom margin is set to the navigation bar height, so its end is not
        // hidden under the bar.
        if (navBarSize.y >= 0) {
            ((LinearLayout.LayoutParams) fullScreenScrollView.getLayoutParams()).setMargins(0, 0, 0, navBarSize.y);
        }

        View focus = window.getCurrentFocus();

        // While enabled, it reapplies FLAG_FULLSCREEN on every orientation reading.
        OrientationEventListener orientationEventListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int i) {
                WindowManager.LayoutParams attrs = window.getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                window.setAttributes(attrs);
            }
        };
        // Back key presses on the view that had focus when the overlay opened are sent to the
        // overlay root's click handling instead of the window.
        View.OnKeyListener listener = (view1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                view.callOnClick();
                return true;
            }
            return false;
        };
        if (focus != null) {
            focus.setOnKeyListener(listener);
        }

        // Dismissal undoes the setup in order: it stops orientation updates, drops the key
        // listener and clears full screen in portrait only. It then fades out over 250 ms and
        // removes the overlay when the fade ends.
        View.OnClickListener onClick = view1 -> {
            orientationEventListener.disable();
            if (focus != null) {
                focus.setOnKeyListener(null);
            }
            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                WindowManager.LayoutParams attrs = window.getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.setAttributes(attrs);
            }
            view.animate().alpha(0.0f).setDuration(250).withEndAction(() -> parent.removeView(view));
        };
        fullScreenTextView.setOnClickListener(onClick);
        fullScreenTextView.setText(text);
        fullScreenTextView.setMovementMethod(new UrlClickMovement() {
            @Override
            public void onUrlClick(String url) {
                // Links that open as deep links stay in the app; all other URLs open in
                // WebActivity and are tracked.
                if (!AppUtils.openDeepLinkByType(
                        context,
                        url,
                        ScanSource.INTERNAL_LINK
                )) {
                    WebActivity.start(context, url, false);
                    AnalyticsTracker.trackViewLink(url);
                }
            }
        });
        fullScreenLinearLayout.setOnClickListener(onClick);

        // Enabled only after every listener is in place; the dismiss handler disables it.
        orientationEventListener.enable();

        // Full screen is entered only once the 250 ms fade-in has finished.
        view.animate().alpha(1.0f).setDuration(250).withEndAction(() -> {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(attrs);
        });
    }

    public static void hideKeyboard(View view) {
        final InputMethodManager mgr = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr != null) {
            mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void tintProgressBar(ProgressBar progressBar, int colorRes) {
        final int color = ResourcesCompat.getColor(progressBar.getResources(), colorRes, null);
        // API 29 and up use BlendModeColorFilter, and older releases use the PorterDuff overload.
        // Only the indeterminate drawable is tinted, so determinate progress keeps its color.
        if (Build.VERSION.SDK_INT >= 29) {
            ColorFilter colorFilter = new BlendModeColorFilter(color, BlendMode.SRC_ATOP);
            progressBar.getIndeterminateDrawable().setColorFilter(colorFilter);
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
