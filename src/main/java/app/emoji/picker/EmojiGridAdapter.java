/*
 * Adapts an array or a list of emojis into grid cells, storing each cell's holder on the view so a
 * recycled cell only needs its emoji text reset.
 */
package app.emoji.picker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import io.github.rockerhieu.emojicon.emoji.Emojicon;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;

/**
 * Grid adapter that shows each emoji's text in an EmojiTextView from single_emojicon_item.
 */
public class EmojiGridAdapter extends ArrayAdapter<Emojicon> {
    public EmojiGridAdapter(Context context, Emojicon[] emojis) {
        super(context, R.layout.single_emojicon_item, emojis);
    }

    /**
     * The list is used as given, so RecentEmojiFragment can pass EmojiconRecentsManager and show
     * its later pushes after notifyDataSetChanged.
     */
    public EmojiGridAdapter(Context context, List<Emojicon> emojis) {
        super(context, R.layout.single_emojicon_item, emojis);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        EmojiViewHolder holder = null;

        // A new cell is inflated only when no recycled view is passed, and its holder goes into
        // the view's tag so reuse skips findViewById.
        if (view == null) {
            view = View.inflate(getContext(), R.layout.single_emojicon_item, null);
            holder = new EmojiViewHolder();
            holder.iconView = view.findViewById(R.id.emojicon_icon);
            view.setTag(holder);
        }

        Emojicon emoji = getItem(position);
        // The holder is always read back from the tag, whether the view was just inflated or
        // recycled.
        holder = (EmojiViewHolder) view.getTag();
        holder.iconView.setText(emoji.getEmoji());

        return view;
    }

    public static class EmojiViewHolder {
        public EmojiTextView iconView;
    }
}
