/*
 * Keeps a per-user Realm copy of the server's tips object. saveTips joins each tip list into one
 * tab-separated string, then writes the row in an asynchronous transaction on that user's realm,
 * creating the row under the userId primary key when no valid one exists. getAndroidTipsList
 * returns the stored Android string as it is.
 */
package app.data.realm;

import android.text.TextUtils;

import com.parse.ParseCloud;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import app.chat.invite.UserTipsObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Local copy of a user's tips, one row per user. Each tip list is kept as one tab-separated
 * string.
 */
@RealmClass(name = "LocalUserTips")
public class UserTips extends RealmObject {

    @PrimaryKey
    public String userId;

    public String objectId;
    public String androidTipsList;
    public String iOSTipsList;
    public Date createdAt;
    public Date updatedAt;

    public UserTips() {
    }

    public String getAndroidTipsList() {
        return androidTipsList;
    }

    /**
     * Stores the server copy of the tips in the realm of userId, replacing the user's row.
     */
    public static void saveTips(UserTipsObject tips, String userId) {
        // Every value is read from the server object here, before the transaction starts, so the
        // background lambda only handles captured strings and dates.
        final String objectId = tips.getObjectId();
        final String androidTips = TextUtils.join("\t", tips.getAndroidTips());
        List<String> iOSTipsList = tips.getList("iOSTips");
        // A missing iOS list is stored as the empty string, not null.
        final String iOSTips = TextUtils.join("\t", iOSTipsList == null ? new ArrayList<String>() : iOSTipsList);
        final Date createdAt = tips.getCreatedAt();
        final Date updatedAt = tips.getUpdatedAt();
        final Realm realm = ParseCloud.getRealm(userId);
        // The realm is closed on success and on error alike; a failed write is not reported to the
        // caller.
        realm.executeTransactionAsync(transactionRealm -> {
            UserTips record = transactionRealm.where(UserTips.class).equalTo("userId", userId).findFirst();
            if (!ParseCloud.isManagedValid(record)) {
                record = transactionRealm.createObject(UserTips.class, userId);
            }
            record.objectId = objectId;
            record.androidTipsList = androidTips;
            record.iOSTipsList = iOSTips;
            record.createdAt = createdAt;
            record.updatedAt = updatedAt;
        }, realm::close, error -> realm.close());
    }
}
