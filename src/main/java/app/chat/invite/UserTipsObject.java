/*
 * Keeps each user's list of Android tips in UserTipsManager.tipsByUser, seeded from the local
 * Realm copy and refreshed from the server. loadTipsForCurrentUser fills the map from Realm right
 * away and then calls fetchUserTips. addUserTip appends a new tip to the map and calls
 * updateUserTips_v2. The static result handlers store a server tips object into Realm and into the
 * map. onUserTipsFetched also creates and saves an empty tips object when the server returns none
 * and reports no error.
 */
package app.chat.invite;

import android.text.TextUtils;

import app.data.realm.UserTips;
import app.helpers.UserTipsManager;

import com.parse.ParseClassName;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import app.outline.ToStringHelper;

import io.realm.Realm;

import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.velvilio.velvilio.VelvilioApp;

@ParseClassName("KCUserTips")
public class UserTipsObject extends ParseObject {
    public UserTipsObject() {
        super("_Automatic");
    }

    public static void loadTipsForCurrentUser() {
        final String userId = AppUser.getCurrentUserId();

        Realm realm = VelvilioApp.instance.getRealm();
        RealmQuery query = ToStringHelper.newQuery(realm, realm, UserTips.class);
        query.equalTo("userId", AppUser.getCurrentUserId());
        UserTips tips = (UserTips) query.findFirst();
        // Locally stored tips are kept as one tab-separated string
        List<String> tipsList = ParseCloud.isManagedValid(tips) ? !TextUtils.isEmpty(tips.getAndroidTipsList()) ? new ArrayList<>(Arrays.asList(tips.getAndroidTipsList().split("\\t"))) : new ArrayList<>() : new ArrayList<>();
        // tipsList is empty when there is no valid Realm record or its stored string is empty.
        // Otherwise, for example, a stored value with three tab-separated tips becomes a mutable
        // three-element list. It is put in the map before the server call is made.
        UserTipsManager.tipsByUser.put(userId, tipsList);

        ParseCloud.callFunctionInBackground("fetchUserTips", new HashMap(), new IdMapCallback(userId));
    }


    public static void addUserTip(String tip) {
        final String userId = AppUser.getCurrentUserId();
        // Without a signed-in user, nothing is recorded or sent.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        List<String> tips = UserTipsManager.tipsByUser.get(userId);
        // A user with no entry yet gets a fresh list, which is stored only if the tip is new.
        if (tips == null) {
            tips = new ArrayList<>();
        }
        // Adding a tip that is already in the list changes nothing and sends nothing to the
        // server.
        if (!tips.contains(tip)) {
            tips.add(tip);
            // The local list changes before the server call is made.
            UserTipsManager.tipsByUser.put(userId, tips);

            Map<String, Object> params = new HashMap<>();
            params.put("client", "android");
            params.put("tip", tip);

            ParseCloud.callFunctionInBackground("updateUserTips_v2", params, new IdMapCallbackAlt(userId));
        }
    }


    public List<String> getAndroidTips() {
        // A missing androidTips field gives an empty list rather than null.
        List<String> list = getList("androidTips");
        return list == null ? new ArrayList<>() : list;
    }

    public AppUser getUser() {
        Object objectO = get("user");
        // A missing user value, or one that is not a ParseUser, yields null.
        ParseUser object = objectO instanceof ParseUser ? (ParseUser) objectO : null;
        return (AppUser) object;
    }

    public static void onUserTipsFetched(final String userId, HashMap result, ParseException e) {
        // A result that carries userTips is stored in Realm and in the map. With no such key and
        // no error, a new empty tips object is created for the current user. An error with no
        // usable result leaves everything unchanged.
        if (result != null && result.containsKey("userTips")) {
            final UserTipsObject tips = (UserTipsObject) result.get("userTips");

            UserTips.saveTips(tips, userId);
            UserTipsManager.tipsByUser.put(userId, tips.getAndroidTips());
        } else if (e == null) {
            // The tips are filed under the current user id read here, not under the userId
            // parameter.
            final String currentUserId = AppUser.getCurrentUserId();

            final UserTipsObject tips = ParseObject.create(UserTipsObject.class);
            AppUser currentUser = AppUser.getCurrentUser();
            tips.put("user", currentUser);

            ArrayList<String> iOSTips = new ArrayList<>();
            // Both platform lists start out empty.
            tips.put("iOSTips", iOSTips);

            ArrayList<String> androidTips = new ArrayList<>();
            tips.put("androidTips", androidTips);

            tips.saveInBackground(new SaveCallback() {
                @Override
                public final void done(ParseException e) {
                    // Only a successful save is stored; on failure, the map and Realm keep what
                    // they had.
                    if (e == null) {
                        UserTips.saveTips(tips, currentUserId);
                        // The map key comes from the saved object's user, which is the current
                        // user set above.
                        UserTipsManager.tipsByUser.put(tips.getUser().getObjectId(), tips.getAndroidTips());
                    }
                }
            });
        }
    }

    public static void onUserTipsLoaded(String userId, Map result, ParseException e) {
        // On an error, nothing is stored.
        if (e == null) {
            final UserTipsObject tips = (UserTipsObject) result.get("userTips");

            UserTips.saveTips(tips, userId);
            UserTipsManager.tipsByUser.put(userId, tips.getAndroidTips());
        }
    }
}
