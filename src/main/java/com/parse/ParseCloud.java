package com.parse;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import bolts.Continuation;
import bolts.Task;

import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import io.realm.Realm;

import app.realm.migration.RealmMigrations;

import io.realm.CompactOnLaunchCallback;

import app.chat.invite.Footprint;
import app.chat.invite.FriendRequest;
import app.chat.invite.JoinCircleRequest;
import app.chat.invite.Link;
import app.chat.invite.News;
import app.chat.invite.ObjectsBundle;
import app.chat.invite.Poll;
import app.chat.invite.KCPollOption;
import app.chat.invite.KCPollVote;
import app.core.main.data.parse.Post;
import app.chat.invite.KCSignUpInvite;
import app.chat.invite.AppUser;
import app.chat.invite.UserContactObject;
import app.chat.invite.UserTipsObject;
import app.chat.invite.ChatInvitation;
import app.chat.invite.ChatMessage;
import app.chat.invite.Circle;
import app.chat.invite.ContentAwardObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;

/**
 * Static helpers for calling Cloud Functions, configuring Realm and sending local broadcasts.
 * <p/>
 * Explore {@link FunctionCallback}
 */

public final class ParseCloud {

    public static RealmConfiguration.Builder realmConfigBuilder;
    public static Map<String, RealmConfiguration> realmConfigs;

    /** Registers the app's ParseObject subclasses. */
    public static void registerParseSubclasses() {

        // Register these before Parse is initialized, as the Parse SDK requires for ParseObject
        // subclasses.
        ParseObject.registerSubclass(ChatInvitation.class);
        ParseObject.registerSubclass(ChatMessage.class);
        ParseObject.registerSubclass(ContentAwardObject.class);
        ParseObject.registerSubclass(Circle.class);
        ParseObject.registerSubclass(FriendRequest.class);
        ParseObject.registerSubclass(JoinCircleRequest.class);
        ParseObject.registerSubclass(Link.class);
        ParseObject.registerSubclass(Poll.class);
        ParseObject.registerSubclass(KCPollOption.class);
        ParseObject.registerSubclass(KCPollVote.class);
        ParseObject.registerSubclass(Post.class);
        ParseObject.registerSubclass(Footprint.class);
        ParseObject.registerSubclass(KCSignUpInvite.class);
        ParseObject.registerSubclass(AppUser.class);
        ParseObject.registerSubclass(UserTipsObject.class);
        ParseObject.registerSubclass(ObjectsBundle.class);
        ParseObject.registerSubclass(News.class);
        ParseObject.registerSubclass(UserContactObject.class);

    }

    public static void initRealm(Context context) {

        Realm.init(context);

        RealmConfiguration.Builder builder = new RealmConfiguration.Builder();

        // The integer resource is the only source of the schema version. A negative value fails
        // here, before any default configuration is set.
        long realmSchemaVersion = (long) context.getResources().getInteger(R.integer.realm_schema_version);
        if (realmSchemaVersion < 0L) {
            throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + realmSchemaVersion);
        }
        // Set the schema version
        builder.schemaVersion(realmSchemaVersion);

        // Use the migration
        builder.migration(new RealmMigrations());

        // Example: total 160MB with 100MB used (1.6x) compacts. Total 400MB with 320MB used
        // (1.25x, over 300MB) compacts. Total 250MB with 200MB used (1.25x, under 300MB) does not.
        CompactOnLaunchCallback compactOnLaunch = (totalBytes, usedBytes) -> {
            // Compact if the file is over 1.5 times its used size, or over 1.2 times when larger than 300MB
            if (totalBytes > 1.5 * usedBytes || (totalBytes > 1.2 * usedBytes && totalBytes > 300L * 1024 * 1024)) {
                return true;
            }
            return false;
        };
        if (compactOnLaunch == null) {
            throw new IllegalArgumentException("A non-null compactOnLaunch must be provided");
        }

        builder.compactOnLaunch(compactOnLaunch); // Compacts Realm before opening the file

        // getRealm reuses this builder for named files, so initRealm must run before any getRealm
        // call with a non-empty name.
        realmConfigBuilder = builder;

        // Use it as the default configuration
        Realm.setDefaultConfiguration(realmConfigBuilder.build());
    }

    /** Gives the object the data of its copy fetched from the server. */
    public static void mergeFetched(ParseObject object, ParseObject fetched) {
        object.mergeFromObject(fetched);
    }

    public static boolean isManagedValid(RealmObject object) {
        // A null object returns false without calling RealmObject.isValid.
        if (object != null && RealmObject.isValid(object)) {
            return true;
        }
        return false;
    }


    public static Realm getRealm(String realmName) {
        Realm currentRealm;
        RealmConfiguration tempConfig;

        if (!TextUtils.isEmpty(realmName)) {
            synchronized (ParseCloud.class) {
            if (realmConfigs == null) {
                realmConfigs = new HashMap<>();
            }

            tempConfig = realmConfigs.get(realmName);
            if (tempConfig == null) {
                // The shared builder is changed here, so it keeps the last name set. Name "chat"
                // gives file "chat.realm". Each name reaches this branch only once per process,
                // because its config is then cached.
                realmConfigBuilder.name(realmName + ".realm");

                tempConfig = realmConfigBuilder.build();
                if (realmConfigs == null) {
                    realmConfigs = new HashMap<>();
                }

                realmConfigs.put(realmName, tempConfig);

                File fileRealm = new File(tempConfig.getPath());
                // The limit is 700 * 1024 * 1024 = 734,003,200 bytes, which fits in an int. The
                // check runs only when a name is first cached. A missing file has length 0, so it
                // never matches.
                if (fileRealm.length() > 700 * 1024 * 1024) {
                    Realm.deleteRealm(tempConfig);
                }
            }
            }

            try {
                // On any exception, the realm file of the config is deleted and the open is tried once
                // more. A second failure propagates to the caller.
                currentRealm = Realm.getInstance(tempConfig);
            } catch (Exception e) {
                Realm.deleteRealm(tempConfig);
                currentRealm = Realm.getInstance(tempConfig);
            }

        } else {
            // A null or empty name falls back to the default configuration. With none set, the
            // exception message depends on whether Realm.init has run.
            tempConfig = Realm.getDefaultConfiguration();
            if (tempConfig == null) {
                if (Realm.getApplicationContext() == null) {
                    throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
                } else {
                    throw new IllegalStateException("Set default configuration by using `Realm.setDefaultConfiguration(RealmConfiguration)`.");
                }
            }
            currentRealm = Realm.getInstance(tempConfig);
        }

        return currentRealm;
    }

    /**
     * Call a Cloud Function.
     *
     * @param function The function name to call.
     * @param params   The parameters to send to the function.
     * @param <T>      The return type of the function.
     * @return A task that is resolved when the function has completed.
     */
    public static <T> Task<T> callFunctionInBackground(final String function, final Map<String, ?> params) {
        // The session token is resolved first and passed on, so the function runs as the current
        // user's session.
        return ParseUser.getCurrentSessionTokenAsync().onSuccessTask(new Continuation<String, Task<T>>() {
            @Override
            public Task<T> then(Task<String> task) throws Exception {
                String sessionToken = task.getResult();
                ParseCorePlugins plugins = ParseCorePlugins.getInstance();
                // getCloudCodeController installs a controller with compareAndSet, which lets only
                // the first of several concurrent callers install one, and reads whichever won.
                return plugins.getCloudCodeController().callFunctionInBackground(function, params, sessionToken);
            }
        });
    }

    /**
     * Calls the cloud function and waits for its result on the calling thread.
     */
    public static <T> T callFunction(String function, Map<String, ?> params) throws ParseException {
        return ParseTaskUtils.wait(ParseCloud.<T>callFunctionInBackground(function, params));
    }

    public static <T> void callFunctionInBackground(String function, final Map<String, ?> params, FunctionCallback<T> callback) {
        ParseTaskUtils.callbackOnMainThreadAsync(ParseCloud.<T>callFunctionInBackground(function, params), callback);
    }

    public static Intent createIntentById(int resId) {
        return new Intent(VelvilioApp.instance.getString(resId));
    }

    /**
     * One is a string resource id whose text becomes the action. Receivers must register for that
     * same resolved string.
     */
    public static void broadcastLocalById(int One) {
        Intent intent = new Intent(VelvilioApp.instance.getString(One));
        LocalBroadcastManager.getInstance(VelvilioApp.instance.getApplicationContext()).sendBroadcast(intent);
    }

    public static void broadcastLocalString(int One, String Two, String Three) {
        Intent intent = new Intent(VelvilioApp.instance.getString(One));
        intent.putExtra(Two, Three);
        LocalBroadcastManager.getInstance(VelvilioApp.instance.getApplicationContext()).sendBroadcast(intent);
    }

    public static void broadcastLocalInt(int One, String Two, int Three) {
        Intent intent = new Intent(VelvilioApp.instance.getString(One));
        intent.putExtra(Two, Three);
        LocalBroadcastManager.getInstance(VelvilioApp.instance.getApplicationContext()).sendBroadcast(intent);
    }

    public static void broadcastLocalBoolean(int One, String Two, boolean Three) {
        Intent intent = new Intent(VelvilioApp.instance.getString(One));
        intent.putExtra(Two, Three);
        LocalBroadcastManager.getInstance(VelvilioApp.instance.getApplicationContext()).sendBroadcast(intent);
    }

    public static void broadcastLocalMap(int One, String Two, HashMap<String, Object> Three) {
        Intent intent = new Intent(VelvilioApp.instance.getString(One));
        intent.putExtra(Two, Three);
        LocalBroadcastManager.getInstance(VelvilioApp.instance.getApplicationContext()).sendBroadcast(intent);
    }

    public static void broadcastLocalStringList(int One, String Two, ArrayList<String> Three) {
        Intent intent = new Intent(VelvilioApp.instance.getString(One));
        intent.putExtra(Two, Three);
        LocalBroadcastManager.getInstance(VelvilioApp.instance.getApplicationContext()).sendBroadcast(intent);
    }

    public static void broadcastLocal(Intent intent) {
        LocalBroadcastManager.getInstance(VelvilioApp.instance.getApplicationContext()).sendBroadcast(intent);
    }

    public ParseCloud() {
    }
}
