package app.emoji.picker;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import keyboard.emoji.res.d_2;
import keyboard.emoji.res.f_2;
import e.k.a.l.a_2;
import me.velvilio.velvilio.R;

public class RecentEmojiFragment extends EmojiGridFragment implements d_2 {
    public EmojiGridAdapter adapter;

    /**
     * Records the picked emoji in the recent list, then refreshes the grid only while the view's
     * adapter still exists.
     */
    @Override
    public void a(Context context, a_2 emoji) {
        f_2.a(context).b(emoji);
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so picks after destroy do not notify a detached adapter.
        this.adapter = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        f_2 recentEmojis = f_2.a(view.getContext());
        this.adapter = new EmojiGridAdapter(view.getContext(), recentEmojis);
        ((GridView) view.findViewById(R.id.Emoji_GridView)).setAdapter(this.adapter);
    }
}
