/*
 * Persists small per-app records in the private shared-preferences file "DefaultPreferences": one
 * stored string set, three boolean flags, the email, phone number and region code used to request
 * a verification code, and the start times of the email and phone resend countdowns. Every method
 * opens the same file through the given Context. Writes use apply(), which updates the in-memory
 * copy at once and saves to disk in the background, so no setter here blocks or reports a failure.
 */
package app.helpers;

import android.content.Context;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class AppPreferences {
    /**
     * Returns an empty set when nothing was stored.
     */
    public static Set<String> getDataMaintenanceRecord(Context context) {
        // The fallback HashSet is created on every call, even when a stored set exists.
        return context.getSharedPreferences("DefaultPreferences", Context.MODE_PRIVATE)
                .getStringSet("DataMaintenanceRecord", new HashSet<>());
    }

    /**
     * Each of the three flags is only ever written as true; no method in this class clears them,
     * so once recorded they stay recorded.
     */
    public static void setLinkFacebookRequested(Context context) {
        context.getSharedPreferences("DefaultPreferences", Context.MODE_PRIVATE)
                .edit().putBoolean("LinkFacebookSettingsRequestRecord", true).apply();
    }

    public static void setLinkWeChatRequested(Context context) {
        context.getSharedPreferences("DefaultPreferences", Context.MODE_PRIVATE)
                .edit().putBoolean("LinkWeChatSettingsRequestRecord", true).apply();
    }

    public static void setOnboardingFindFriendsShown(Context context) {
        context.getSharedPreferences("DefaultPreferences", Context.MODE_PRIVATE)
                .edit().putBoolean("OnboardingFindFriendsShownRecord", true).apply();
    }

    /**
     * Overwrites any earlier value, so only the most recently used address is kept.
     */
    public static void saveEmailForVerification(Context context, String email) {
        context.getSharedPreferences("DefaultPreferences", Context.MODE_PRIVATE)
                .edit().putString("EmailUsedToObtainVerificationCode", email).apply();
    }

    public static void savePhoneForVerification(Context context, String phoneNumber) {
        context.getSharedPreferences("DefaultPreferences", Context.MODE_PRIVATE)
                .edit().putString("PhoneNumberUsedToObtainVerificationCode", phoneNumber).apply();
    }

    public static void savePhoneRegionForVerification(Context context, String regionCode) {
        context.getSharedPreferences("DefaultPreferences", Context.MODE_PRIVATE)
                .edit().putString("PhoneRegionCodeUsedToObtainVerificationCode", regionCode).apply();
    }

    public static void saveEmailResendTime(Context context, Date resendTime) {
        // A null date is stored as 0, otherwise as milliseconds since the epoch; a Date one second
        // past the epoch is saved as 1000.
        long time = (resendTime != null) ? resendTime.getTime() : 0;
        context.getSharedPreferences("DefaultPreferences", Context.MODE_PRIVATE)
                .edit().putLong("EmailVerificationCodeResendCountDownStartTime", time).apply();
    }

    public static void savePhoneResendTime(Context context, Date resendTime) {
        // Same encoding as the email countdown, but under its own key, so the two countdowns are
        // kept apart.
        long time = (resendTime != null) ? resendTime.getTime() : 0;
        context.getSharedPreferences("DefaultPreferences", Context.MODE_PRIVATE)
                .edit().putLong("PhoneVerificationCodeResendCountDownStartTime", time).apply();
    }
}
