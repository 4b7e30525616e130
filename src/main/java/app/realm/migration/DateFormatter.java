/*
 * Turns Dates into display strings through shared static SimpleDateFormat fields, a lazily built
 * UTC ISO formatter, and "ago" phrases built from string and plurals resources. formatTimeAgoSince
 * and formatTimeAgoVia split an absolute second gap into the same buckets: moments, minutes,
 * hours, days or years. formatPostTime calls formatTimeAgoSince for creation, and again for a
 * later edit.
 */
package app.realm.migration;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateUtils;

import app.outline.ToStringHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import me.velvilio.velvilio.R;

public class DateFormatter {

    /**
     * These fields are public and non-final, so any caller can replace them, and every method
     * below reads whatever instance is current; the patterns follow the device's default locale.
     */
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MMM dd, yyyy  hh:mm a", Locale.getDefault());
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
    public static SimpleDateFormat timeFormat = (SimpleDateFormat) java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT);
    public static SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    public static SimpleDateFormat isoFormatter;

    /**
     * Built on the first call and reused afterwards; the 'Z' is a literal character, which matches
     * the output because the zone is set to GMT, e.g. 14:05:09.120 UTC prints as
     * ...T14:05:09.120Z.
     */
    public static SimpleDateFormat getIsoFormat() {
        if (isoFormatter == null) {
            isoFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
            isoFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        return isoFormatter;
    }

    /**
     * Today's dates show only the locale's short time; any other day, past or future, shows
     * dd/MM/yyyy.
     */
    public static String formatDate(final Date date) {
        return (DateUtils.isToday(date.getTime()) ? timeFormat : shortDateFormat).format(date);
    }

    /**
     * Other days get a DateUtils relative string at day resolution; dates more than two days away
     * switch to an absolute date, as set by the transition resolution argument.
     */
    public static String formatRelativeDate(final Context activity, final Date date) {
        return DateUtils.isToday(date.getTime()) ? timeFormat.format(date) : DateUtils.getRelativeDateTimeString(activity, date.getTime(), DateUtils.DAY_IN_MILLIS, 2 * DateUtils.DAY_IN_MILLIS, 0).toString();
    }

    public static String formatTimeAgoSince(final Resources resources, final Date date, int actionNameRes) {
        final String action = resources.getString(actionNameRes);
        // The millisecond gap to ToStringHelper.a() is divided by 1000, rounded, then made
        // positive, so a future date reads like a past one; e.g. a 90,500 ms gap gives 91 s, which
        // lands in the moments branch.
        final int seconds = Math.abs(Math.round((float) (ToStringHelper.a() - date.getTime()) / DateUtils.SECOND_IN_MILLIS));
        if (seconds <= 180) {
            return String.format(resources.getString(R.string._DateFormatter_MomentsAgoSinceAction), action);
        } else if (seconds <= 3600) {
            final int minutes = Math.round(seconds / 60.0f);
            return resources.getQuantityString(R.plurals._DateFormatter_MinutesAgoSinceAction, minutes, action, minutes);
        } else if (seconds <= 86400) {
            final int hours = Math.round(seconds / 3600.0f);
            return resources.getQuantityString(R.plurals._DateFormatter_HoursAgoSinceAction, hours, action, hours);
        } else if (seconds <= resources.getInteger(R.integer.KCSecondsPerYear)) {
            final int days = Math.round(seconds / 86400.0f);
            return resources.getQuantityString(R.plurals._DateFormatter_DaysAgoSinceAction, days, action, days);
        } else {
            final int years = Math.round((float) seconds / resources.getInteger(R.integer.KCSecondsPerYear));
            return resources.getQuantityString(R.plurals._DateFormatter_YearsAgoSinceAction, years, action, years);
        }
    }

    /**
     * The time since the post was made; a post edited later also shows the time since the edit.
     */
    public static String formatPostTime(final Resources resources, final Date createdAt, final Date lastEditedAt) {
        final String posted = formatTimeAgoSince(resources, createdAt, R.string._Posted);
        // The edit part is added only when an edit time exists and is strictly later than
        // creation; an equal or earlier time is ignored.
        if (lastEditedAt == null || !lastEditedAt.after(createdAt)) {
            return posted;
        }
        return posted + " • " + formatTimeAgoSince(resources, lastEditedAt, R.string._Edited);
    }

    public static String formatTimeAgoVia(final Resources resources, final Date date, final String device) {
        // When device is null or empty, an empty string takes its place in the templates.
        final String deviceShort = !TextUtils.isEmpty(device) ? ToStringHelper.a(" • ", device) : "";
        final int seconds = Math.abs(Math.round((float) (ToStringHelper.a() - date.getTime()) / DateUtils.SECOND_IN_MILLIS));
        if (seconds <= 180) {
            return String.format(resources.getString(R.string._DateFormatter_MomentsAgoViaDevice), deviceShort);
        } else if (seconds <= 3600) {
            final int minutes = Math.round(seconds / 60.0f);
            // Same bucketing as formatTimeAgoSince, but here the count is the first format
            // argument and the device suffix is the second.
            return resources.getQuantityString(R.plurals._DateFormatter_MinutesAgoViaDevice, minutes, minutes, deviceShort);
        } else if (seconds <= 86400) {
            final int hours = Math.round(seconds / 3600.0f);
            return resources.getQuantityString(R.plurals._DateFormatter_HoursAgoViaDevice, hours, hours, deviceShort);
        } else if (seconds <= resources.getInteger(R.integer.KCSecondsPerYear)) {
            final int days = Math.round(seconds / 86400.0f);
            return resources.getQuantityString(R.plurals._DateFormatter_DaysAgoViaDevice, days, days, deviceShort);
        } else {
            final int years = Math.round((float) seconds / resources.getInteger(R.integer.KCSecondsPerYear));
            return resources.getQuantityString(R.plurals._DateFormatter_YearsAgoViaDevice, years, years, deviceShort);
        }
    }
}
