package app.data.realm;

import com.parse.ParseCloud;

import app.model.y;

import me.velvilio.velvilio.R;

public final class PostDeletedNotifierHelper implements y.b_2.b_3 {

    /**
     * Behaves exactly like PostDeletedNotifier2: one shared instance whose a() posts
     * KCLocalPostDidDeleteNotification.
     */
    public static final PostDeletedNotifierHelper instance = new PostDeletedNotifierHelper();

    @Override
    public final void a() {
        ParseCloud.b(R.string.KCLocalPostDidDeleteNotification);
    }

    private PostDeletedNotifierHelper() {}
}
