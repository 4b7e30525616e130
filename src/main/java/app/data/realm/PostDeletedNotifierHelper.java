/*
 * Realm success callback, held in the single instance field, that broadcasts the local
 * post-deleted notification when an async transaction completes successfully.
 */
package app.data.realm;

import com.parse.ParseCloud;

import io.realm.Realm;

import me.velvilio.velvilio.R;

public final class PostDeletedNotifierHelper implements Realm.Transaction.OnSuccess {

    public static final PostDeletedNotifierHelper instance = new PostDeletedNotifierHelper();

    @Override
    public final void onSuccess() {
        ParseCloud.broadcastLocalById(R.string.KCLocalPostDidDeleteNotification);
    }

    private PostDeletedNotifierHelper() {}
}
