/*
 * Stand-in for the Facebook SDK's FacebookSdk (com.facebook), a sign-in and app-events service
 * that is not reached from here. Only the settings the app makes are kept, on this device, as the
 * SDK keeps them; nothing is sent.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static final String APP_EVENT_PREFERENCES = "com.facebook.sdk.appEventPreferences";
    private static final String LIMIT_EVENT_USAGE = "limitEventUsage";

    private FacebookSdk() {
    }

    public static void setLimitEventAndDataUsage(Context context, boolean limitEventUsage) {
        context.getSharedPreferences(APP_EVENT_PREFERENCES, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(LIMIT_EVENT_USAGE, limitEventUsage)
                .apply();
    }
}
