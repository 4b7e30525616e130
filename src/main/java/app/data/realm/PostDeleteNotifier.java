/*
 * Shared Realm success callback that broadcasts KCLocalPostDidDeleteNotification through
 * ParseCloud once a transaction commits; the private constructor leaves INSTANCE as the only
 * instance.
 */
package app.data.realm;

import com.parse.ParseCloud;

import io.realm.Realm;

import me.velvilio.velvilio.R;

public final class PostDeleteNotifier implements Realm.Transaction.OnSuccess {
    public static final PostDeleteNotifier INSTANCE = new PostDeleteNotifier();

    private PostDeleteNotifier() {
    }

    @Override
    public final void onSuccess() {
        ParseCloud.broadcastLocalById(R.string.KCLocalPostDidDeleteNotification);
    }
}
