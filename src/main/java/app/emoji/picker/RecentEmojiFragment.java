/*
 * An emoji grid backed by the recent-emoji store. onViewCreated wraps EmojiconRecentsManager in an
 * EmojiGridAdapter in place of the parent's argument array, without calling the parent's version.
 * addRecentEmoji pushes an emoji to the store and redraws the grid while an adapter exists.
 */
package app.emoji.picker;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import io.github.rockerhieu.emojicon.EmojiconRecents;
import io.github.rockerhieu.emojicon.EmojiconRecentsManager;
import io.github.rockerhieu.emojicon.emoji.Emojicon;
import me.velvilio.velvilio.R;

public class RecentEmojiFragment extends EmojiGridFragment implements EmojiconRecents {
    public EmojiGridAdapter adapter;

    @Override
    public void addRecentEmoji(Context context, Emojicon emoji) {
        EmojiconRecentsManager.getInstance(context).push(emoji);
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared on destroy, so later addRecentEmoji calls still push to the store but skip the
        // redraw.
        this.adapter = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        EmojiconRecentsManager recentEmojis = EmojiconRecentsManager.getInstance(view.getContext());
        this.adapter = new EmojiGridAdapter(view.getContext(), recentEmojis);
        ((GridView) view.findViewById(R.id.Emoji_GridView)).setAdapter(this.adapter);
    }
}
