package me.velvilio.velvilio;

import android.view.View;

/** What a screen shows, as StartTest describes it, for tests in other packages. */
public final class StartTestAccess {
    public static void describe(View view, StringBuilder screen) {
        StartTest.describe(view, screen);
    }

    private StartTestAccess() {
    }
}
