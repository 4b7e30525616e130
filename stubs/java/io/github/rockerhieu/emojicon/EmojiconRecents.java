/*
 * Stand-in for EmojiconRecents (io.github.rockerhieu.emojicon, the emojicon library), not served
 * on the build's Maven repositories: the callback told about each picked emoji.
 */
package io.github.rockerhieu.emojicon;

import android.content.Context;

import io.github.rockerhieu.emojicon.emoji.Emojicon;

public interface EmojiconRecents {
    void addRecentEmoji(Context context, Emojicon emojicon);
}
