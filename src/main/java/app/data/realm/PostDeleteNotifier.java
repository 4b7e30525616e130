package app.data.realm;

import com.parse.ParseCloud;

import app.model.y;

import me.velvilio.velvilio.R;

/**
 * Stateless singleton that posts KCLocalPostDidDeleteNotification each time it runs.
 */
public final class PostDeleteNotifier implements y.b_2.b_3 {
    public static final PostDeleteNotifier INSTANCE = new PostDeleteNotifier();

    private PostDeleteNotifier() {
    }

    @Override
    public final void a() {
        ParseCloud.b(R.string.KCLocalPostDidDeleteNotification);
    }
}
