/*
 * Shared, stateless Realm transaction success callback that broadcasts the local post-deleted
 * notification, identified by a string resource id.
 */
package app.data.realm;

import com.parse.ParseCloud;

import io.realm.Realm;

import me.velvilio.velvilio.R;

public final class PostDeletedNotifier implements Realm.Transaction.OnSuccess {

    public final static PostDeletedNotifier instance = new PostDeletedNotifier();

    private PostDeletedNotifier() {
    }

    @Override
    public void onSuccess() {
        ParseCloud.broadcastLocalById(R.string.KCLocalPostDidDeleteNotification);
    }
}
