package app.data.realm;

import com.parse.ParseCloud;

import app.model.y;

import me.velvilio.velvilio.R;

public final class PostDeletedNotifier2 implements y.b_2.b_3 {

    /**
     * Single shared instance; a() only posts KCLocalPostDidDeleteNotification and keeps no state.
     */
    public static final PostDeletedNotifier2 instance = new PostDeletedNotifier2();

    @Override
    public final void a() {
        ParseCloud.b(R.string.KCLocalPostDidDeleteNotification);
    }

    private PostDeletedNotifier2() {}
}
