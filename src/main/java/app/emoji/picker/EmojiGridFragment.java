/*
 * A fragment showing an eight-column grid of emojis taken from its arguments. A tapped emoji goes
 * to the hosting activity when it implements EmojiPanelListener, into EmojiconRecentsManager, and
 * to an optional EmojiconRecents listener. newInstance puts the emoji array and a flag in the
 * arguments and keeps the listener in a field. onCreateView builds the grid and its click handler;
 * onViewCreated finds it by id and attaches the adapter.
 */
package app.emoji.picker;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import io.github.rockerhieu.emojicon.EmojiconRecents;
import io.github.rockerhieu.emojicon.EmojiconRecentsManager;
import io.github.rockerhieu.emojicon.emoji.Emojicon;
import io.github.rockerhieu.emojicon.emoji.People;
import me.velvilio.velvilio.R;

public class EmojiGridFragment extends Fragment {
    /**
     * Held only in this field and not in the arguments, so a fragment rebuilt from its arguments
     * has none, which the null check in the click handler covers.
     */
    private EmojiconRecents mRecents;

    public static EmojiGridFragment newInstance(Emojicon[] data, EmojiconRecents listener, boolean useSystemDefaults) {
        EmojiGridFragment fragment = new EmojiGridFragment();
        Bundle args = new Bundle();
        // Stored as a Parcelable array, which is why onViewCreated casts the elements back one at
        // a time.
        args.putParcelableArray("emojicons", data);
        args.putBoolean("useSystemDefaults", useSystemDefaults);
        fragment.setArguments(args);
        fragment.mRecents = listener;
        return fragment;
    }

    /**
     * The grid of emojis. A tapped emoji goes to the hosting EmojiPanelListener and into the
     * recent emojis.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView gridView = new GridView(inflater.getContext());
        // onViewCreated, here and in RecentEmojiFragment, finds the grid again by this id.
        gridView.setId(R.id.Emoji_GridView);
        gridView.setNumColumns(8);
        gridView.setOnItemClickListener((parent, item, position, id) -> {
            Emojicon emoji = (Emojicon) parent.getItemAtPosition(position);
            if (getActivity() instanceof EmojiPanelListener) {
                ((EmojiPanelListener) getActivity()).addEmoji(emoji.getEmoji());
            }
            // The recents store is updated on every tap, whether or not a listener was given.
            EmojiconRecentsManager.getInstance(parent.getContext()).push(emoji);
            if (mRecents != null) {
                mRecents.addRecentEmoji(parent.getContext(), emoji);
            }
        });
        return gridView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GridView gridView = view.findViewById(R.id.Emoji_GridView);
        Bundle arguments = getArguments();
        Emojicon[] data;

        // With no arguments, the grid falls back to the array in People.DATA.
        if (arguments == null) {
            data = People.DATA;
        } else {
            Parcelable[] parcels = arguments.getParcelableArray("emojicons");
            // getParcelableArray returns Parcelable[], which cannot be cast to Emojicon[] as a whole,
            // so elements are cast one by one.
            data = new Emojicon[parcels.length];

            for (int cursor = 0; cursor < parcels.length; cursor++) {
                data[cursor] = (Emojicon) parcels[cursor];
            }
        }

        // The adapter is attached only after the view exists and uses that view's context.
        gridView.setAdapter(new EmojiGridAdapter(view.getContext(), data));
    }

}
