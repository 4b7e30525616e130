package me.velvilio.velvilio;

import android.view.View;

/** Test helper: StartTest's description of what a screen shows, for tests in other packages. */
public final class StartTestAccess {
    public static void describe(View view, StringBuilder screen) {
        StartTest.describe(view, screen);
    }

    private StartTestAccess() {
    }
}
