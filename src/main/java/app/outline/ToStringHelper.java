/*
 * Static one-line wrappers over StringBuilder, System.currentTimeMillis, LayoutInflater, Realm
 * queries, HashMap, a bolts TaskCompletionSource and the analytics tracker. The class has no
 * fields, so no call depends on an earlier one.
 */
package app.outline;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.segment.analytics.Properties;

import bolts.TaskCompletionSource;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmQuery;

import app.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Small shared helpers: string building, time, view inflation, Realm look-ups, one-pair maps and
 * analytics events
 */
public final class ToStringHelper {

    /**
     * Private, so the class is never instantiated and is used only through its static members.
     */
    private ToStringHelper() {
    }

    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder newBuilderOf(String first, String second) {
        // Appends first and then second to a new builder; a null argument is appended as the text
        // "null".
        return new StringBuilder().append(first).append(second);
    }

    public static String concat(String... parts) {
        // Joins the parts in the given order with no separator between them.
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static String a(String prefix, Object value) {
        // Concatenation turns the value into text, so a("id=", 5) gives "id=5" and a null value
        // gives "id=null".
        return prefix + value;
    }

    public static void appendAll(StringBuilder builder, String first, String second, String third) {
        builder.append(first).append(second).append(third);
    }

    public static String appendAndBuild(StringBuilder builder, String first, String second, String third) {
        // Returns the builder's whole text, including what it held before, e.g. a builder holding
        // "a" plus "b", "c", "d" gives "abcd".
        return builder.append(first).append(second).append(third).toString();
    }

    public static String appendPairAndBuild(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static String appendToString(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static long a() {
        return System.currentTimeMillis();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Milliseconds, as a double
     */
    public static double now() {
        // The cast is exact, because millisecond times of the present era are far below the 2^53
        // limit up to which a double holds every integer.
        return (double) System.currentTimeMillis();
    }

    public static View inflate(ViewGroup parent, int layoutRes, ViewGroup root, boolean attachToRoot) {
        // The parent supplies only the Context; the view is built for root, which may differ from
        // parent, and is attached to root only when attachToRoot is true.
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, root, attachToRoot);
    }

    /**
     * The first Realm is the one the caller checked; the query runs on the second
     */
    public static <E extends RealmModel> E findFirst(Realm checked, Realm realm, Class<E> clazz, String field, String value) {
        // findFirst gives null when no row's field equals value.
        return realm.where(clazz).equalTo(field, value).findFirst();
    }

    public static <E extends RealmModel> RealmQuery<E> where(Realm checked, Realm realm, Class<E> clazz) {
        return realm.where(clazz);
    }

    public static <E extends RealmModel> RealmQuery<E> newQuery(Realm checked, Realm realm, Class<E> clazz) {
        return realm.where(clazz);
    }

    public static Map<String, Object> mapOf(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /**
     * Completes the source with an empty list
     */
    @SuppressWarnings("unchecked")
    public static void completeEmpty(TaskCompletionSource source) {
        // The source is a raw type, so setting an ArrayList result needs the unchecked
        // suppression.
        source.setResult(new ArrayList<>());
    }

    /**
     * The item at the given position counted from the end, 1 being the last
     */
    public static Object getFromEnd(List<?> list, int positionFromEnd) {
        // E.g. a list of size 5 with positionFromEnd 1 reads index 4; a position of 0 or one above
        // the size is out of range and List.get throws.
        return list.get(list.size() - positionFromEnd);
    }

    /**
     * Tracks eventName with the category and label, plus one more property
     */
    public static void logEvent(String category, Object label, String key, Object value, String eventName) {
        Properties properties = AnalyticsTracker.buildProperties(category, label);
        // The extra pair is added to the properties built from category and label before tracking,
        // so it is sent with the event.
        properties.putValue(key, value);
        AnalyticsTracker.trackEvent(eventName, properties);
    }

    public static void trackEvent(String category, Object label, String key, Object value, String eventName) {
        // Same as logEvent, with the arguments in the same order.
        logEvent(category, label, key, value, eventName);
    }
}
