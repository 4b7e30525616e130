/*
 * Starts the activity that the manifest marks as the launcher, as a home screen would, and prints
 * a text outline of its visible views. With no one logged in, that launcher must be the welcome
 * screen. startLauncher and describe are also used by other tests: LoggedInStartTest calls them
 * directly, and StartTestAccess reaches them from other packages.
 */
package me.velvilio.velvilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.velvilio.velvilio.ui.welcome.WelcomeActivity;

/** The app's start, as its launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Opens the launcher activity that the manifest names and prints what its screen shows. */
    static Activity startLauncher() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("the manifest names a launcher", launch);
        // The class comes from the launch intent's component rather than a fixed name, so the test
        // follows whatever activity the manifest declares.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so anything it starts in
        // those steps can be read from its shadow afterwards.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        StringBuilder screen = new StringBuilder(launcher.getSimpleName()).append(" shows:\n");
        describe(activity.getWindow().getDecorView(), screen);
        System.out.println(screen);
        return activity;
    }

    static void describe(View view, StringBuilder screen) {
        // A view that isn't visible is skipped together with all of its children, so hidden parts
        // of the screen never reach the outline.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A text view with text is written as that text; a visible button labelled Phone, for
        // example, adds the line "  Phone". Only a clickable view that is not written this way
        // adds its content description, in brackets.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append("  ").append(((TextView) view).getText()).append('\n');
        } else if (view.getContentDescription() != null && view.isClickable()) {
            screen.append("  [").append(view.getContentDescription()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }

    @Test
    public void loggedOutStartShowsWelcomeScreen() throws Exception {
        Activity activity = startLauncher();

        // This test logs no one in, so the launcher's own screen is expected to be the welcome
        // screen.
        assertTrue(activity instanceof WelcomeActivity);
        TextView cover = activity.findViewById(R.id.coverTextView);
        assertEquals(activity.getString(R.string._Welcome_CoverText), cover.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.phoneButton).getVisibility());
    }
}
