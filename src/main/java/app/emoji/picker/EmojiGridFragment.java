package app.emoji.picker;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.GridView;

import keyboard.emoji.res.b_2;
import keyboard.emoji.res.d_2;
import e.k.a.l.a_2;
import me.velvilio.velvilio.R;

public class EmojiGridFragment extends b_2 {
    /**
     * The emoji array and flag go into the arguments bundle, so they survive fragment recreation;
     * the keys must match those read in onViewCreated.
     */
    public static EmojiGridFragment newInstance(a_2[] data, d_2 listener, boolean useSystemDefaults) {
        EmojiGridFragment fragment = new EmojiGridFragment();
        Bundle args = new Bundle();
        args.putParcelableArray("emojicons", data);
        args.putBoolean("useSystemDefaults", useSystemDefaults);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GridView gridView = view.findViewById(R.id.Emoji_GridView);
        Bundle arguments = getArguments();
        a_2[] data;

        // With no arguments, the grid falls back to the array in e.k.a.l.d_2.a.
        if (arguments == null) {
            data = e.k.a.l.d_2.a;
        } else {
            Parcelable[] parcels = arguments.getParcelableArray("emojicons");
            // getParcelableArray returns Parcelable[], which cannot be cast to a_2[] as a whole,
            // so elements are cast one by one.
            data = new a_2[parcels.length];

            for (int cursor = 0; cursor < parcels.length; cursor++) {
                data[cursor] = (a_2) parcels[cursor];
            }
        }

        gridView.setAdapter(new EmojiGridAdapter(view.getContext(), data));
    }

}
