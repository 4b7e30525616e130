/*
 * Stand-in for EmojiconRecentsManager (io.github.rockerhieu.emojicon, the emojicon library), not
 * served on the build's Maven repositories. Only the members the app calls: the list of recently
 * picked emoji, newest first, kept in the app's shared preferences.
 */
package io.github.rockerhieu.emojicon;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import io.github.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;

public class EmojiconRecentsManager extends ArrayList<Emojicon> {
    private static final String PREFERENCE_NAME = "emojicon";
    private static final String PREF_RECENTS = "recent_emojis";
    private static final String DELIMITER = "~";
    private static final int MAX_RECENTS = 40;

    private static EmojiconRecentsManager instance;

    private final Context context;

    private EmojiconRecentsManager(Context context) {
        this.context = context.getApplicationContext();
        String saved = getPreferences().getString(PREF_RECENTS, "");
        if (!TextUtils.isEmpty(saved)) {
            for (String emoji : saved.split(DELIMITER)) {
                if (!emoji.isEmpty()) {
                    super.add(Emojicon.fromChars(emoji));
                }
            }
        }
    }

    public static synchronized EmojiconRecentsManager getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiconRecentsManager(context);
        }
        return instance;
    }

    /**
     * Moves the emoji to the front, drops the oldest beyond the limit, and saves the list.
     */
    public void push(Emojicon emojicon) {
        remove(emojicon);
        add(0, emojicon);
        while (size() > MAX_RECENTS) {
            remove(size() - 1);
        }
        save();
    }

    private void save() {
        StringBuilder text = new StringBuilder();
        for (Emojicon emojicon : this) {
            if (text.length() > 0) {
                text.append(DELIMITER);
            }
            text.append(emojicon.getEmoji());
        }
        getPreferences().edit().putString(PREF_RECENTS, text.toString()).apply();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}
