/*
 * Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.appevents), whose app-events
 * service is not reached from here: activating the app sends nothing.
 */
package com.facebook.appevents;

import android.app.Application;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
    }
}
