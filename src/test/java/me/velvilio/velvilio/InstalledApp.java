package me.velvilio.velvilio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

/**
 * The app as a phone runs it once installed: the normal permissions that the manifest asks for
 * (INTERNET) are granted at install, which Robolectric leaves to the test.
 */
public class InstalledApp extends VelvilioApp {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET);
        super.onCreate();
    }
}
