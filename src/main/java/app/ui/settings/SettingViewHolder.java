/*
 * Row holders for the settings list, one subclass per row layout. Every subclass shares a title
 * view found by id, plus optional separator, arrow and toggle views that only some subclass
 * constructors look up. Each bind stores the DeepLinkRoute and its position in the holder and
 * hides the separator when present. It then fills the views from the route's fields and passes the
 * route's enabled flag to ViewUtils.setEnabledWithAlpha. The click and switch listeners are
 * installed once per holder and read the stored item and position when they fire, so rebinding a
 * recycled holder is enough to retarget them.
 */
package app.ui.settings;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.PaintDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.helpers.AppUtils;
import app.language.DeepLinkRoute;
import app.news.list.PositionCallback;
import app.realm.migration.ViewUtils;

import androidx.core.content.res.ResourcesCompat;

import me.velvilio.velvilio.R;

public abstract class SettingViewHolder extends RecyclerView.ViewHolder {

    /**
     * Holder for rows with no content of their own; it relies on the base bind.
     */
    public static class NoneViewHolder extends SettingViewHolder {

        public NoneViewHolder(View itemView) {
            super(itemView);
        }

    }

    public static class TitleOnlyViewHolder extends SettingViewHolder {

        public TitleOnlyViewHolder(View itemView) {
            super(itemView);
            this.arrow = itemView.findViewById(R.id.arrow);
            this.separator = itemView.findViewById(R.id.separator);
        }

        @Override
        public void bind(DeepLinkRoute item, int position) {
            this.item = item;
            this.position = position;
            if (separator != null) { separator.setVisibility(View.GONE); }
            titleView.setText(item.value);
            // The flag is applied on every bind, whether true or false, so the state follows the
            // current route rather than the last row this recycled holder showed.
            ViewUtils.setEnabledWithAlpha(titleView, item.enabled);
            ViewUtils.setEnabledWithAlpha(arrow, item.enabled);
        }

    }

    public static class ColorDisclosureViewHolder extends SettingViewHolder {

        public final View colorView;

        /**
         * Looks up the swatch and arrow but not a separator, so separator stays null and bind's
         * guarded hide does nothing here.
         */
        public ColorDisclosureViewHolder(View itemView) {
            super(itemView);
            this.colorView = itemView.findViewById(R.id.disclosureColorView);
            this.arrow = itemView.findViewById(R.id.arrow);
        }

        @Override
        public void bind(DeepLinkRoute item, int position) {
            this.item = item;
            this.position = position;
            if (separator != null) { separator.setVisibility(View.GONE); }
            titleView.setText(item.value);
            Resources resources = itemView.getResources();
            // The route's number field is used directly as the ARGB fill color of the swatch,
            // drawn with 4dp rounded corners.
            PaintDrawable drawable = new PaintDrawable(item.number);
            drawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, resources.getDisplayMetrics()));
            colorView.setBackground(drawable);
            ViewUtils.setEnabledWithAlpha(titleView, item.enabled);
            ViewUtils.setEnabledWithAlpha(arrow, item.enabled);
        }

    }

    public static class TextDisclosureViewHolder extends SettingViewHolder {

        public final TextView disclosureView;

        public TextDisclosureViewHolder(View itemView) {
            super(itemView);
            this.disclosureView = itemView.findViewById(R.id.disclosureTextView);
            this.arrow = itemView.findViewById(R.id.arrow);
        }

        @Override
        public void bind(DeepLinkRoute item, int position) {
            this.item = item;
            this.position = position;
            if (separator != null) { separator.setVisibility(View.GONE); }
            titleView.setText(item.value);
            // The label field supplies the right-hand disclosure text, which is dimmed together
            // with the title and arrow.
            disclosureView.setText(item.label);
            ViewUtils.setEnabledWithAlpha(titleView, item.enabled);
            ViewUtils.setEnabledWithAlpha(disclosureView, item.enabled);
            ViewUtils.setEnabledWithAlpha(arrow, item.enabled);
        }

    }

    public static class ImageDisclosureViewHolder extends SettingViewHolder {

        public final ImageView disclosureImage;

        public ImageDisclosureViewHolder(View itemView) {
            super(itemView);
            this.disclosureImage = itemView.findViewById(R.id.disclosureImageView);
            this.arrow = itemView.findViewById(R.id.arrow);
        }

        @Override
        public void bind(DeepLinkRoute item, int position) {
            this.item = item;
            this.position = position;
            if (separator != null) { separator.setVisibility(View.GONE); }
            titleView.setText(item.value);
            // A non-empty extra is treated as an image address: selected routes load it through
            // loadPostThumb at 60dp, others through Glide from a resized address with a silver
            // placeholder.
            if (!TextUtils.isEmpty(item.extra)) {
                if (item.selected) {
                    AppUtils.loadPostThumb(disclosureImage, item.extra, 60.0f);
                } else {
                    // The same pixel size is passed as width and height, asking for a square 60dp
                    // image.
                    final int dimen = AppUtils.dpToPx(60.0f);
                    Glide.with(disclosureImage.getContext())
                            .load(AppUtils.buildResizedUrl(item.extra, dimen, dimen))
                            .placeholder(R.color.SILVER_COLOR_EFEFF4)
                            .into(disclosureImage);
                }
            } else {
                // Cancels any Glide load still pending from an earlier row; otherwise its result
                // could land in this recycled view after the image is cleared.
                Glide.with(disclosureImage.getContext()).clear(disclosureImage);
                disclosureImage.setImageDrawable(null);
                disclosureImage.setBackgroundColor(ResourcesCompat.getColor(itemView.getResources(), R.color.SILVER_COLOR_EFEFF4, null));
            }
            ViewUtils.setEnabledWithAlpha(titleView, item.enabled);
            ViewUtils.setEnabledWithAlpha(arrow, item.enabled);
        }

    }

    public static class SubtitleDisclosureViewHolder extends SettingViewHolder {

        public final TextView subtitleView;

        public SubtitleDisclosureViewHolder(View itemView) {
            super(itemView);
            this.subtitleView = itemView.findViewById(R.id.subtitleTextView);
            this.arrow = itemView.findViewById(R.id.arrow);
            this.separator = itemView.findViewById(R.id.separator);
        }

        @Override
        public void bind(DeepLinkRoute item, int position) {
            this.item = item;
            this.position = position;
            if (separator != null) { separator.setVisibility(View.GONE); }
            titleView.setText(item.value);
            // The text field holds the subtitle line shown beneath the title.
            subtitleView.setText(item.text);
            ViewUtils.setEnabledWithAlpha(titleView, item.enabled);
            ViewUtils.setEnabledWithAlpha(subtitleView, item.enabled);
            ViewUtils.setEnabledWithAlpha(arrow, item.enabled);
        }

    }

    public static class SwitchViewHolder extends SettingViewHolder {

        public SwitchViewHolder(View itemView) {
            super(itemView);
            this.toggle = itemView.findViewById(R.id.switchDisplay);
            this.separator = itemView.findViewById(R.id.separator);
        }

        @Override
        public void bind(DeepLinkRoute item, int position) {
            this.item = item;
            this.position = position;
            if (separator != null) { separator.setVisibility(View.GONE); }
            titleView.setText(item.value);
            // The flagged field carries the switch state; setSwitchListener writes it back when
            // the user taps.
            toggle.setChecked(item.flagged);
            ViewUtils.setEnabledWithAlpha(titleView, item.enabled);
            ViewUtils.setEnabledWithAlpha(toggle, item.enabled);
        }

    }

    public static class SubtitleSwitchViewHolder extends SettingViewHolder {

        public final TextView subtitleView;

        public SubtitleSwitchViewHolder(View itemView) {
            super(itemView);
            this.subtitleView = itemView.findViewById(R.id.subtitleTextView);
            this.toggle = itemView.findViewById(R.id.switchDisplay);
            this.separator = itemView.findViewById(R.id.separator);
        }

        @Override
        public void bind(DeepLinkRoute item, int position) {
            this.item = item;
            this.position = position;
            if (separator != null) { separator.setVisibility(View.GONE); }
            titleView.setText(item.value);
            subtitleView.setText(item.text);
            toggle.setChecked(item.flagged);
            ViewUtils.setEnabledWithAlpha(titleView, item.enabled);
            ViewUtils.setEnabledWithAlpha(subtitleView, item.enabled);
            ViewUtils.setEnabledWithAlpha(toggle, item.enabled);
        }

    }

    /**
     * Found by id through the base constructor for every subclass; a layout without that id would
     * leave it null.
     */
    public final TextView titleView;

    /**
     * Separator, arrow and toggle are set only by the subclass constructors that look them up, and
     * stay null otherwise.
     */
    public View separator;

    public ImageView arrow;

    public Switch toggle;

    /**
     * The route and position from the latest bind; the listeners read these at event time.
     */
    public DeepLinkRoute item;

    public int position;

    public SettingViewHolder(View view) {
        super(view);
        this.titleView = view.findViewById(R.id.titleTextView);
    }

    /**
     * Base binding used by NoneViewHolder; every other subclass overrides it and repeats these
     * same first three steps.
     */
    public void bind(DeepLinkRoute item, int position) {
        this.item = item;
        this.position = position;
        if (separator != null) { separator.setVisibility(View.GONE); }
    }

    public void setClickListener(final PositionCallback pc) {
        // Installs the listener only once per holder; later binds on a recycled holder reuse it,
        // since it reads item and position at click time.
        if (!itemView.hasOnClickListeners()) {
            itemView.setOnClickListener(v -> onItemClick(pc, v));
        }
    }

    public void onItemClick(PositionCallback pc, final View v) {
        // Clicks on disabled routes are ignored, so the callback only hears about enabled rows.
        if (item.enabled) {
            pc.onPositionSelected(position);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setSwitchListener(final PositionCallback pc) {
        if (!toggle.hasOnClickListeners()) {
            // Returning true for ACTION_MOVE swallows drag events, so the switch cannot be slid
            // and changes state only through a tap and its click.
            toggle.setOnTouchListener((v, e) -> e.getActionMasked() == MotionEvent.ACTION_MOVE);
            toggle.setOnClickListener(v -> {
                if (item.enabled) {
                    // A Switch flips its checked state before its click listener runs, so
                    // isChecked already holds the new value copied into the route.
                    item.flagged = toggle.isChecked();
                    pc.onPositionSelected(position);
                }
            });
        }
    }

}
