package me.velvilio.velvilio;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import bolts.Task;

/**
 * Test helper: the Parse Server stand-in's REST API with its master key (what a run reads back or
 * puts in: verification codes, sign-in service accounts), and waiting for the app's tasks while
 * the main looper runs their continuations.
 */
public final class Server {

    static final String URL = "http://127.0.0.1:1337/parse/";

    public static JSONObject rest(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(URL + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "velvilio");
        c.setRequestProperty("X-Parse-Master-Key", "velvilio-master");
        c.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return new JSONObject(bytes.toString("UTF-8"));
    }

    /** The rows of a class that match a Parse "where" JSON, newest first. */
    public static JSONArray find(String className, String where) throws Exception {
        return rest("GET", "classes/" + className + "?order=-createdAt&where="
                + java.net.URLEncoder.encode(where, "UTF-8"), null).getJSONArray("results");
    }

    /** The newest verification code that the server "sent" to this phone number or e-mail. */
    public static String codeFor(String target) throws Exception {
        return find("KCVerificationCode", new JSONObject().put("target", target).toString())
                .getJSONObject(0).getString("code");
    }

    /**
     * Signs up a new user on the server (as the app's sign-up would leave one: a username, a
     * password and the given fields) and returns the server's answer, which holds its objectId
     * and sessionToken; a test logs the app in with them (ParseUser.become).
     */
    public static JSONObject createUser(JSONObject fields) throws Exception {
        JSONObject body = fields == null ? new JSONObject() : fields;
        if (!body.has("username")) {
            body.put("username", "user" + System.nanoTime());
        }
        if (!body.has("password")) {
            body.put("password", "secret12");
        }
        JSONObject user = rest("POST", "users", body);
        user.put("username", body.getString("username"));
        // A sign-up with the master key opens no session: log in for one
        JSONObject login = rest("POST", "login", new JSONObject()
                .put("username", body.getString("username")).put("password", body.getString("password")));
        user.put("sessionToken", login.getString("sessionToken"));
        return user;
    }

    /** A phone number that no earlier run used. */
    public static String newPhone() {
        return "+1555" + String.valueOf(System.nanoTime()).substring(4, 11);
    }

    /** Waits for the task, running the main looper so that UI-thread continuations go on. */
    public static <T> T await(Task<T> task) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!task.isCompleted() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("task finished", task.isCompleted());
        if (task.isFaulted()) {
            throw task.getError();
        }
        return task.getResult();
    }

    /** Runs what is posted to the main looper, waiting a little for background work. */
    public static void idle() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowLooper.idleMainLooper();
        }
    }

    /** Lets background work post to the main looper for about ms milliseconds. */
    public static void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
    }

    private Server() {
    }
}
