/*
 * Shared Realm success callback that broadcasts the local post-deleted notification once a
 * transaction commits; the private constructor leaves instance the only copy.
 */
package app.data.realm;

import com.parse.ParseCloud;

import io.realm.Realm;

import me.velvilio.velvilio.R;

public final class PostDeletedNotifier2 implements Realm.Transaction.OnSuccess {

    public static final PostDeletedNotifier2 instance = new PostDeletedNotifier2();

    @Override
    public final void onSuccess() {
        ParseCloud.broadcastLocalById(R.string.KCLocalPostDidDeleteNotification);
    }

    private PostDeletedNotifier2() {}
}
