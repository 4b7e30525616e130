/*
 * Stand-in for the Facebook SDK's GraphRequest (com.facebook), a Graph API call of the Facebook
 * sign-in service that can't be reached from here. There is no token unless a run gives one
 * (AccessToken.setCurrentAccessToken), and the Graph API's answer for a path is what a run hands
 * in through setAnswer. Without a valid token the request fails as the SDK's does (code 190);
 * without an answer it fails as an unreachable Graph API would. As in the SDK, the callback runs
 * on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private static final Map<String, String> answers = new HashMap<>();

    private final AccessToken accessToken;
    private final String graphPath;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    /** The Graph API's answer (a JSON object) for a path such as "me". */
    public static void setAnswer(String graphPath, String json) {
        answers.put(graphPath, json);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final GraphResponse response = execute();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response.getJSONObject(), response));
        }
    }

    private GraphResponse execute() {
        if (accessToken == null || accessToken.isExpired()) {
            return new GraphResponse(null, new FacebookRequestError(190, "An active access token must be used to query information about the current user."));
        }
        String json = answers.get(graphPath);
        if (json == null) {
            return new GraphResponse(null, new FacebookRequestError(-1, "The Graph API can't be reached."));
        }
        try {
            return new GraphResponse(new JSONObject(json), null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(-1, e.getMessage()));
        }
    }
}
