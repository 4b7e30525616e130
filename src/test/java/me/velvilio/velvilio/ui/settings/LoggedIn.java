package me.velvilio.velvilio.ui.settings;

import com.parse.ParseUser;

import org.json.JSONObject;

import java.net.URLEncoder;

import app.chat.invite.AppUser;
import me.velvilio.velvilio.Server;

/** Test helper: a fresh user on the server, logged in on the app as its own login leaves one. */
public final class LoggedIn {

    /** Creates the user, logs the app in with its session and prepares the session's local data. */
    public static JSONObject user(JSONObject fields) throws Exception {
        JSONObject user = Server.createUser(fields);
        if (!user.has("sessionToken")) {
            // A sign-up made with the master key gets no session: log in as the app would.
            user.put("sessionToken", Server.rest("GET", "login?username=" + URLEncoder.encode(user.getString("username"), "UTF-8")
                    + "&password=" + URLEncoder.encode(fields.optString("password", "secret12"), "UTF-8"), null).getString("sessionToken"));
        }
        Server.await(ParseUser.becomeInBackground(user.getString("sessionToken")));
        Server.await(AppUser.prepareSession());
        return user;
    }

    /** The user's row on the server. */
    public static JSONObject row(JSONObject user) throws Exception {
        return Server.find("_User", new JSONObject().put("objectId", user.getString("objectId")).toString()).getJSONObject(0);
    }

    private LoggedIn() {
    }
}
