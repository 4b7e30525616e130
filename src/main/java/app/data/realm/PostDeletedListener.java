/*
 * Transaction success callback that broadcasts the local post-deleted notification by its string
 * resource id. The private constructor means only INSTANCE exists.
 */
package app.data.realm;

import com.parse.ParseCloud;

import io.realm.Realm;

import me.velvilio.velvilio.R;

public final class PostDeletedListener implements Realm.Transaction.OnSuccess {
    public static final PostDeletedListener INSTANCE = new PostDeletedListener();

    private PostDeletedListener() {
    }

    @Override
    public final void onSuccess() {
        ParseCloud.broadcastLocalById(R.string.KCLocalPostDidDeleteNotification);
    }
}
