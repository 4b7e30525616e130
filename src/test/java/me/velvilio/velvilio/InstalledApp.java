package me.velvilio.velvilio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * The app as a phone runs it once installed: the normal permissions that the manifest asks for
 * (INTERNET, ACCESS_NETWORK_STATE, VIBRATE) are granted at install, which Robolectric leaves to the
 * test; the dangerous ones are asked for at run time. A phone starts each
 * process once, while Robolectric creates the application again for each test in the same JVM, so
 * the libraries' process-wide state (Parse, Segment, local broadcasts) is cleared first, as a new
 * process has it.
 */
public class InstalledApp extends VelvilioApp {

    @Override
    public void onCreate() {
        List<String> normal = Arrays.asList(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.VIBRATE);
        try {
            for (String permission : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
                if (normal.contains(permission)) {
                    shadowOf(this).grantPermissions(permission);
                }
            }
            Field queue = com.parse.Parse.class.getDeclaredField("eventuallyQueue");
            queue.setAccessible(true);
            queue.set(null, null);
            Class<?> core = Class.forName("com.parse.ParseCorePlugins");
            Method getInstance = core.getDeclaredMethod("getInstance");
            getInstance.setAccessible(true);
            Method reset = core.getDeclaredMethod("reset");
            reset.setAccessible(true);
            reset.invoke(getInstance.invoke(null));
            Method resetPlugins = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
            resetPlugins.setAccessible(true);
            resetPlugins.invoke(null);
            Field instances = com.segment.analytics.Analytics.class.getDeclaredField("INSTANCES");
            instances.setAccessible(true);
            ((List<?>) instances.get(null)).clear();
            Field singleton = com.segment.analytics.Analytics.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
            // Local broadcasts: screens of an earlier test must not receive this test's
            Field broadcasts = androidx.localbroadcastmanager.content.LocalBroadcastManager.class
                    .getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
