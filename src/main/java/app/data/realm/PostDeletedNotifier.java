package app.data.realm;

import com.parse.ParseCloud;

import app.model.y;

import me.velvilio.velvilio.R;

/**
 * Single instance. Each call passes the post-did-delete notification string to ParseCloud.b.
 */
public final class PostDeletedNotifier implements y.b_2.b_3 {

    public final static PostDeletedNotifier instance = new PostDeletedNotifier();

    private PostDeletedNotifier() {
    }

    @Override
    public void a() {
        ParseCloud.b(R.string.KCLocalPostDidDeleteNotification);
    }
}
