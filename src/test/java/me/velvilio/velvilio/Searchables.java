package me.velvilio.velvilio;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Method;

/**
 * Stand-in for the phone's search service (Robolectric's SearchManager answers no activity as
 * searchable): as the system does, an activity is searchable when the manifest gives it an
 * ACTION_SEARCH filter and "android.app.searchable" meta-data, whose XML the framework's own
 * parser reads. Used as {@code @Config(shadows = Searchables.class)}.
 */
@Implements(SearchManager.class)
public class Searchables {

    @Implementation
    protected SearchableInfo getSearchableInfo(ComponentName name) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        for (ResolveInfo found : pm.queryIntentActivities(new Intent(Intent.ACTION_SEARCH).setPackage(name.getPackageName()), 0)) {
            if (found.activityInfo.name.equals(name.getClassName())) {
                ActivityInfo info = pm.getActivityInfo(name, PackageManager.GET_META_DATA);
                XmlPullParser xml = info.loadXmlMetaData(pm, "android.app.searchable");
                Method parse = SearchableInfo.class.getDeclaredMethod("getActivityMetaData", Context.class, XmlPullParser.class, ComponentName.class);
                parse.setAccessible(true);
                return xml == null ? null : (SearchableInfo) parse.invoke(null, context, xml, name);
            }
        }
        return null;
    }
}
