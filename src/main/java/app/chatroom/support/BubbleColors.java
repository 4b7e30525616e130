/*
 * Resolves the chat bubble colors from Android resources once, into final int fields that view
 * holders can read without further lookups. Most fields are resolved with ResourcesCompat.getColor
 * and a null theme. The two dimmed fields are derived by darkening the incoming media bubble
 * background, and progressBarColor keeps the raw resource id. Because every field is final and set
 * only in the constructor, a theme or configuration change needs a new instance built from the new
 * Resources.
 */
package app.chatroom.support;

import androidx.core.content.res.ResourcesCompat;

import android.content.res.Resources;

import app.helpers.AppUtils;

import me.velvilio.velvilio.R;

public class BubbleColors {
    public final int incomingTextPrimaryColor;
    public final int incomingTextSecondaryColor;
    public final int outgoingTextPrimaryColor;
    public final int outgoingTextSecondaryColor;

    public final int incomingTextTintColor;
    public final int outgoingTextTintColor;
    public final int incomingBubbleDimmedColor;
    public final int incomingBubbleDimmedTintColor;
    public final int progressBarColor; // Resource id, not a resolved color
    public final int topLabelTextColor;
    public final int topTextColor;

    /**
     * Resources must be non-null, since every lookup goes through it; a missing color id makes
     * getColor throw before the object is built.
     */
    public BubbleColors(Resources resources) {
        // This background color is used only as the base for the two dimmed colors below and is
        // not kept as a field.
        int incomingMediaMessageBackgroundColor = ResourcesCompat.getColor(resources, R.color.defaultIncomingMediaBubbleBackgroundColor, null);

        incomingTextPrimaryColor = ResourcesCompat.getColor(resources, R.color.defaultIncomingBubbleTextPrimaryColor, null);
        incomingTextSecondaryColor = ResourcesCompat.getColor(resources, R.color.defaultIncomingBubbleTextSecondaryColor, null);
        incomingTextTintColor = ResourcesCompat.getColor(resources, R.color.defaultIncomingBubbleTextTintColor, null);

        outgoingTextPrimaryColor = ResourcesCompat.getColor(resources, R.color.defaultOutgoingBubbleTextPrimaryColor, null);
        outgoingTextSecondaryColor = ResourcesCompat.getColor(resources, R.color.defaultOutgoingBubbleTextSecondaryColor, null);
        outgoingTextTintColor = ResourcesCompat.getColor(resources, R.color.defaultOutgoingBubbleTextTintColor, null);

        // Both dimmed fields darken the same base by the same factor 0.6 through
        // AppUtils.darkenColor, so as the code stands they hold equal values; changing one factor
        // is what makes them differ.
        incomingBubbleDimmedColor = AppUtils.darkenColor(incomingMediaMessageBackgroundColor, 0.6f);
        incomingBubbleDimmedTintColor = AppUtils.darkenColor(incomingMediaMessageBackgroundColor, 0.6f);

        topLabelTextColor = ResourcesCompat.getColor(resources, R.color.defaultMessageViewTopLabelTextColor, null);
        topTextColor = ResourcesCompat.getColor(resources, R.color.defaultBubbleTopTextColor, null);
        progressBarColor = R.color.defaultProgressBarColor;
    }
}
