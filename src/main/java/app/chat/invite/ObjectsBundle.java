/*
 * Parse subclass for KCObjectsBundle with a name field, plus two static lookups that send a
 * searchId to a cloud function. Both return the cloud task unchanged, so failures are not wrapped
 * in ParseError and nothing is cached.
 */
package app.chat.invite;

import com.parse.ParseClassName;
import com.parse.ParseCloud;
import com.parse.ParseObject;

import java.util.HashMap;
import java.util.Map;

import bolts.Task;

@ParseClassName("KCObjectsBundle")
public class ObjectsBundle extends ParseObject {
    public ObjectsBundle() {
        super("_Automatic");
    }

    public static Task<Map<String, Object>> fetchObjectsBundleWithCircles(String searchId) {
        Map<String, String> params = new HashMap<>();
        params.put("searchId", searchId);
        return ParseCloud.callFunctionInBackground("getObjectsBundleWithCirclesWithSearchId", params);
    }

    public static Task<Map<String, Object>> fetchObjectsBundleWithUsers(String searchId) {
        Map<String, String> params = new HashMap<>();
        params.put("searchId", searchId);
        return ParseCloud.callFunctionInBackground("getObjectsBundleWithUsersWithSearchId", params);
    }

    public String getName() {
        return getString("name");
    }
}
