/*
 * Stand-in for Parse's Facebook utilities (com.parse.facebook), whose Facebook sign-in service
 * can't be had here. Facebook's answer to a sign-in is the auth data that a run hands in through
 * setAuthData; the log-in and link then go to the Parse Server as the real utilities do. With no
 * answer handed in, the sign-in ends as cancelled, as when the person closes Facebook's dialog.
 */
package com.parse.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.Collection;
import java.util.Map;

import bolts.Task;

public final class ParseFacebookUtils {

    private static final String AUTH_TYPE = "facebook";
    private static Map<String, String> authData;

    private ParseFacebookUtils() {
    }

    public static void initialize(Context context, int callbackRequestCodeOffset) {
    }

    /** Facebook's answer to the next sign-in: its auth data (id, access_token, expiration_date). */
    public static void setAuthData(Map<String, String> answer) {
        authData = answer;
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static boolean isLinked(ParseUser user) {
        return user != null && user.isLinked(AUTH_TYPE);
    }

    public static Task<ParseUser> logInWithReadPermissionsInBackground(Activity activity, Collection<String> permissions) {
        if (authData == null) {
            return Task.cancelled();
        }
        return ParseUser.logInWithInBackground(AUTH_TYPE, authData);
    }

    public static Task<ParseUser> logInWithReadPermissionsInBackground(Activity activity, Collection<String> permissions, LogInCallback callback) {
        return logInWithReadPermissionsInBackground(activity, permissions).continueWith(task -> {
            Exception error = task.getError();
            callback.done(task.getResult(), error == null || error instanceof ParseException ? (ParseException) error : new ParseException(error));
            return task.getResult();
        }, Task.UI_THREAD_EXECUTOR);
    }

    /** Unlinks the user from Facebook on the Parse Server; the callback runs on the main thread. */
    public static Task<Void> unlinkInBackground(ParseUser user, SaveCallback callback) {
        return user.unlinkFromInBackground(AUTH_TYPE).continueWithTask(task -> {
            Exception error = task.getError();
            callback.done(error == null || error instanceof ParseException ? (ParseException) error : new ParseException(error));
            return task;
        }, Task.UI_THREAD_EXECUTOR);
    }

    public static Task<Void> linkWithReadPermissionsInBackground(ParseUser user, Activity activity, Collection<String> permissions) {
        if (authData == null) {
            return Task.cancelled();
        }
        return user.linkWithInBackground(AUTH_TYPE, authData);
    }
}
