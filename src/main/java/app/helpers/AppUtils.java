/*
 * Static helpers shared by the screens; the class holds no instances. The finders turn ids into
 * users, circles and posts from the local realm and fall back to objects without data. Most of the
 * many loaded, valid and available checks come down to a null test plus isDataAvailable, sometimes
 * with an active, hidden or membership test on top. Link helpers build and recognise the app's web
 * links and use DeepLinkParser to open the matching screen, and the share helpers build the same
 * links for WeChat. Contact and Facebook matching call cloud functions and fill PendingRecord
 * caches under the current user id, using the numbers and names that fetchContacts leaves in
 * contactNames. Storage settings from the server config are saved in the preferences file that the
 * image URL helpers read back.
 */
package app.helpers;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.parse.ParseCloud;
import com.parse.ParseConfig;
import com.parse.ParseObject;

import app.chat.invite.AppUser;
import app.data.realm.CachedUser;
import app.data.realm.LocalPost;
import app.data.realm.Notification2;
import app.deeplink.DeepLinkParser;
import app.deeplink.ScanSource;
import app.model2.Circle;
import app.model2.CircleBundle;
import app.model2.Post;
import app.model2.User;
import app.news.list.ItemRef;
import app.ui.base.BaseActivity;
import app.ui.base.popups.ActionSheet;
import app.analytics.AnalyticsTracker;
import app.chat.message.PostChatState;
import app.wechat.share.WeChatManager;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.general.views.WaitView;
import com.parse.facebook.ParseFacebookUtils;

import bolts.Task;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.ui.circles.circles_bundle.CirclesBundleActivity;
import me.velvilio.velvilio.ui.circles.profile.CircleProfileActivity;
import me.velvilio.velvilio.ui.posts.single.SinglePostActivity;
import me.velvilio.velvilio.ui.users.profile.UserProfileActivity;

/**
 * Shared helpers of the app: dialogs and toasts, starting screens, reads of the local database,
 * the loaded/available checks of users, circles and posts, text and link formatting, image URLs
 * and settings kept in the "DefaultPreferences" file.
 */
public class AppUtils {
    /**
     * Name of the private preferences file that holds the storage settings and the saved
     * maintenance records.
     */
    private static final String PREFERENCES = "DefaultPreferences";
    /**
     * The 62 characters randomAlphanumeric draws from, each equally likely.
     */
    private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * Group 1 is the video id: exactly 11 letters, digits, '_' or '-', found after youtu.be/,
     * after the v= parameter of a watch link (other parameters may come first), or after an
     * embed/, v/ or shorts/ path.
     */
    private static final Pattern YOUTUBE_ID = Pattern.compile(
            "(?:youtu\\.be/|youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/|v/|shorts/))([A-Za-z0-9_-]{11})");
    /**
     * Anchored at both ends, so a single bad character anywhere fails the whole text: 'ab' is too
     * short and 'a b' holds a space.
     */
    private static final Pattern USERNAME = Pattern.compile("^[A-Za-z0-9_.]{3,30}$");
    /**
     * Compared against the lower-cased URL path, so every entry must stay lower case to match.
     */
    private static final String[] DOCUMENT_EXTENSIONS = {".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt",
            ".pptx", ".txt", ".rtf", ".csv", ".key", ".numbers", ".pages", ".zip"};
    /**
     * One SecureRandom shared by randomAlphanumeric and randomInt.
     */
    private static final SecureRandom random = new SecureRandom();

    /** The data maintenance record of this run; cleared on log out. */
    private static String currentRecord;

    /**
     * The application context, used where no activity is at hand, such as for toasts posted from
     * background work and for string lookups. It lives as long as the process.
     */
    private static Context appContext() {
        return VelvilioApp.instance.getApplicationContext();
    }

    /**
     * Every settings getter and saver goes through here, so all of them share the one private
     * file.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Lets the finders take null for the realm and use the app's default realm instead.
     */
    private static Realm realmOrDefault(Realm realm) {
        return realm != null ? realm : VelvilioApp.instance.getRealm();
    }

    // region Dialogs, toasts and messages

    public static AlertDialog showAlertDialog(Context context, CharSequence message, DialogInterface.OnClickListener okListener) {
        // Built and shown at once. The dialog is returned so the caller can dismiss it later. A
        // null okListener still closes the dialog on OK, because alert buttons dismiss the dialog
        // by themselves.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string._OK, okListener)
                .create();
        dialog.show();
        return dialog;
    }

    public static AlertDialog showAlertDialog(Context context, int messageId, DialogInterface.OnClickListener okListener) {
        // The resource-id overloads look up the text first, then take the CharSequence path.
        return showAlertDialog(context, context.getString(messageId), okListener);
    }

    public static AlertDialog showAlertDialog(Context context, int messageId) {
        return showAlertDialog(context, messageId, null);
    }

    public static AlertDialog showAlertDialog(Context context, CharSequence message) {
        return showAlertDialog(context, message, null);
    }

    /**
     * showAlert, showAlertResId, showErrorDialog, showMessage, showMessageText, showAlertMessage
     * and showLoadingErrorMessage all end in the same one-button dialog; only their names differ.
     */
    public static AlertDialog showAlert(Context context, int messageId) {
        return showAlertDialog(context, messageId);
    }

    public static AlertDialog showAlertResId(Context context, int messageId) {
        return showAlertDialog(context, messageId);
    }

    public static AlertDialog showErrorDialog(Context context, int messageId) {
        return showAlertDialog(context, messageId);
    }

    public static AlertDialog showAlertMessage(Context context, CharSequence message) {
        return showAlertDialog(context, message);
    }

    public static AlertDialog showAlertMessage(Context context, CharSequence message, DialogInterface.OnClickListener okListener) {
        return showAlertDialog(context, message, okListener);
    }

    public static AlertDialog showMessage(Context context, int messageId) {
        return showAlertDialog(context, messageId);
    }

    public static AlertDialog showMessage(Context context, CharSequence message) {
        return showAlertDialog(context, message);
    }

    public static AlertDialog showMessageText(Context context, CharSequence message) {
        return showAlertDialog(context, message);
    }

    public static AlertDialog showMessageText(Context context, CharSequence message, DialogInterface.OnClickListener okListener) {
        return showAlertDialog(context, message, okListener);
    }

    public static AlertDialog showLoadingErrorMessage(Context context, int messageId) {
        return showAlertDialog(context, messageId);
    }

    public static AlertDialog showLoadingErrorMessage(Context context, CharSequence message) {
        return showAlertDialog(context, message);
    }

    /** An alert with a title and a message, both string resources. */
    public static AlertDialog showTwoPartAlert(Context context, int titleId, int messageId) {
        // Unlike showAlertDialog, this sets a title, and OK has no listener, so tapping it only
        // closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(R.string._OK, null)
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * Asks to confirm: the positive button runs confirmListener, the negative one runs
     * cancelListener (or only closes the dialog when it is null).
     */
    public static AlertDialog showConfirmDialog(Context context, int messageId, int confirmId, int cancelId,
                                                DialogInterface.OnClickListener confirmListener,
                                                DialogInterface.OnClickListener cancelListener) {
        // A null listener on either button only dismisses the dialog. The dialog can still be
        // cancelled with back, which is the builder's default.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(messageId)
                .setPositiveButton(confirmId, confirmListener)
                .setNegativeButton(cancelId, cancelListener)
                .create();
        dialog.show();
        return dialog;
    }

    public static AlertDialog showConfirmDialog(Context context, int messageId, int confirmId, int cancelId,
                                                DialogInterface.OnClickListener confirmListener) {
        // The overloads without cancelListener pass null, so cancelling only closes the dialog and
        // the caller is not told.
        return showConfirmDialog(context, messageId, confirmId, cancelId, confirmListener, null);
    }

    public static AlertDialog showConfirmAlert(Context context, int messageId, int confirmId, int cancelId,
                                               DialogInterface.OnClickListener confirmListener,
                                               DialogInterface.OnClickListener cancelListener) {
        return showConfirmDialog(context, messageId, confirmId, cancelId, confirmListener, cancelListener);
    }

    public static AlertDialog showConfirmAlert(Context context, int messageId, int confirmId, int cancelId,
                                               DialogInterface.OnClickListener confirmListener) {
        return showConfirmDialog(context, messageId, confirmId, cancelId, confirmListener, null);
    }

    /** OK confirms, Cancel closes. */
    public static AlertDialog showConfirmAlert(Context context, int messageId, DialogInterface.OnClickListener confirmListener) {
        // The button labels are fixed to the OK and Cancel strings.
        return showConfirmDialog(context, messageId, R.string._OK, R.string._Cancel, confirmListener, null);
    }

    public static AlertDialog showConfirmationDialog(Context context, int messageId, int confirmId, int cancelId,
                                                     DialogInterface.OnClickListener confirmListener,
                                                     DialogInterface.OnClickListener cancelListener) {
        return showConfirmDialog(context, messageId, confirmId, cancelId, confirmListener, cancelListener);
    }

    public static AlertDialog showConfirmationDialog(Context context, int messageId, int confirmId, int cancelId,
                                                     DialogInterface.OnClickListener confirmListener) {
        return showConfirmDialog(context, messageId, confirmId, cancelId, confirmListener, null);
    }

    /** Explains why a permission is needed; OK goes on to the request. */
    public static AlertDialog showRationaleDialog(Context context, int rationaleId, DialogInterface.OnClickListener okListener) {
        // Cancel has no listener, so declining the rationale closes the dialog and no permission
        // is requested.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(rationaleId)
                .setPositiveButton(R.string._OK, okListener)
                .setNegativeButton(R.string._Cancel, null)
                .create();
        dialog.show();
        return dialog;
    }

    public static AlertDialog showPermissionRationale(Context context, int rationaleId, DialogInterface.OnClickListener okListener) {
        return showRationaleDialog(context, rationaleId, okListener);
    }

    public static void showToast(Context context, int messageId) {
        // Toast.makeText needs a looper thread, so every toast goes through onMainThread.
        onMainThread(() -> Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show());
    }

    public static void showToast(CharSequence message) {
        // The application context lets the toast stay on screen after the calling screen has
        // finished.
        onMainThread(() -> Toast.makeText(appContext(), message, Toast.LENGTH_SHORT).show());
    }

    public static void showToastResId(int messageId) {
        onMainThread(() -> Toast.makeText(appContext(), messageId, Toast.LENGTH_SHORT).show());
    }

    public static void showLongToastResId(int messageId) {
        onMainThread(() -> Toast.makeText(appContext(), messageId, Toast.LENGTH_LONG).show());
    }

    /** Toasts need the main thread; some callers show them from background work. */
    static void onMainThread(Runnable show) {
        // On the main thread the toast shows synchronously. From any other thread it is posted and
        // runs after the messages already queued on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    public static void displayLongToast(int messageId) {
        showLongToastResId(messageId);
    }

    /** Shows the long toast on the main thread, after the work that called it has finished. */
    public static void scheduleDelayedTask(int messageId) {
        // This posts even when called on the main thread, so it waits behind the current
        // main-thread work. displayLongToast, called on the main thread, shows the toast at once.
        new Handler(Looper.getMainLooper()).post(() -> showLongToastResId(messageId));
    }

    // endregion

    // region Starting screens

    public static void startActivity(Context context, Class<?> activityClass) {
        // A plain explicit intent; startActivity and openActivity both end here.
        context.startActivity(new Intent(context, activityClass));
    }

    public static void startActivity(Context context, Class<?> activityClass, String key, String value) {
        startActivityWithString(context, activityClass, key, value);
    }

    public static void openActivity(Context context, Class<?> activityClass) {
        startActivity(context, activityClass);
    }

    /** The value goes under the key that the started screen reads with getStringExtra. */
    public static void startActivityWithString(Context context, Class<?> activityClass, String key, String value) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(key, value);
        context.startActivity(intent);
    }

    public static void startActivityWithBoolean(Context context, Class<?> activityClass, String key, boolean value, boolean clearTask) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(key, value);
        if (clearTask) {
            // NEW_TASK together with CLEAR_TASK finishes every activity of the task before the new
            // one starts.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(intent);
    }

    /** With clearTask the started screen becomes the only one of the task. */
    public static void startActivityWithFlags(Context context, Class<?> activityClass, boolean clearTask) {
        Intent intent = new Intent(context, activityClass);
        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivityForResultOf(Activity activity, Class<?> activityClass, int requestCode) {
        activity.startActivityForResult(new Intent(activity, activityClass), requestCode);
    }

    public static void startFragmentActivityForResult(Fragment fragment, Class<?> activityClass, int requestCode) {
        // Started through the fragment, so the result comes back to the fragment's
        // onActivityResult under requestCode.
        fragment.startActivityForResult(new Intent(fragment.getContext(), activityClass), requestCode);
    }

    public static void startActivityWithExtra(Activity activity, Class<?> activityClass, int requestCode, String key, String value) {
        // The extra is passed as a string; the result arrives in the activity's onActivityResult
        // under requestCode.
        Intent intent = new Intent(activity, activityClass);
        intent.putExtra(key, value);
        activity.startActivityForResult(intent, requestCode);
    }

    // endregion

    // region Local database

    public static User findUserById(String userId, Realm realm) {
        // A null or empty id is the only case that returns null; every other id yields a user
        // object of some kind.
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        // The local copy, else the fetched profile held in memory, else the user without its
        // data (isDataAvailable() false), kept there so that its profile, once fetched, fills it.
        CachedUser cached = CachedUser.findByObjectId(realmOrDefault(realm), userId);
        if (cached != null) {
            return cached;
        }
        AppUser fetched = app.parse.cache.UserCache.getInstance().get(userId);
        if (fetched == null) {
            fetched = ParseObject.createWithoutData(AppUser.class, userId);
            app.parse.cache.UserCache.getInstance().put(userId, fetched);
        }
        return fetched;
    }

    /**
     * findUser, getUser and getUserById just forward to findUserById.
     */
    public static User findUser(String userId, Realm realm) {
        return findUserById(userId, realm);
    }

    public static User getUser(String userId, Realm realm) {
        return findUserById(userId, realm);
    }

    public static User getUserById(String userId, Realm realm) {
        return findUserById(userId, realm);
    }

    public static app.data.realm.Circle findCircleById(String circleId, Realm realm) {
        if (TextUtils.isEmpty(circleId)) {
            return null;
        }
        // The local copy, else the circle without its data (isDataAvailable() false), as findPostById
        app.data.realm.Circle local = app.data.realm.Circle.findCircleById(realmOrDefault(realm), circleId);
        // Unlike the user stub, this unmanaged Circle is created again on every call and stored
        // nowhere, so two calls for a missing id return two separate objects.
        if (local == null) {
            local = new app.data.realm.Circle();
            local.setObjectId(circleId);
        }
        return local;
    }

    public static app.data.realm.Circle findCircle(String circleId, Realm realm) {
        return findCircleById(circleId, realm);
    }

    public static app.data.realm.Circle getCircleById(String circleId, Realm realm) {
        return findCircleById(circleId, realm);
    }

    public static app.data.realm.Circle loadCircleById(String circleId, Realm realm) {
        return findCircleById(circleId, realm);
    }

    public static Post findPostById(String postId, Realm realm) {
        if (TextUtils.isEmpty(postId)) {
            return null;
        }
        // The local copy, else the post without its data (isDataAvailable() false), as findUserById
        LocalPost local = LocalPost.findById(realmOrDefault(realm), postId);
        // The result is either the realm copy or a Parse object without data; isPostLoaded is
        // false for the latter, because its data is not available.
        return local != null ? local : ParseObject.createWithoutData(app.core.main.data.parse.Post.class, postId);
    }

    public static Post findPost(String postId, Realm realm) {
        return findPostById(postId, realm);
    }

    // endregion

    // region Loaded, available and valid checks

    public static boolean isDataAvailable(User user) {
        // The checks below share one rule: null counts as not loaded, so results from the finders
        // can be passed in without a null test.
        return user != null && user.isDataAvailable();
    }

    public static boolean isDataAvailable(CircleBundle bundle) {
        return bundle != null && bundle.isDataAvailable();
    }

    /**
     * The base user check. isUserAvailable, isCachedUserLoaded, isUserValid, isValidUser,
     * isValid(User), isValidObject(User) and canViewFeed all come back to it.
     */
    public static boolean isUserLoaded(User user) {
        return user != null && user.isDataAvailable();
    }

    /**
     * A Circle overload under a user name; it only forwards to isCircleLoaded.
     */
    public static boolean isUserLoaded(Circle circle) {
        return isCircleLoaded(circle);
    }

    /** The user is there and its data loaded, so its id, name and avatar can be used. */
    public static boolean isUserAvailable(User user) {
        return isUserLoaded(user);
    }

    public static boolean isUserLoadedAndAvailable(User user) {
        return isUserAvailable(user);
    }

    public static boolean isCachedUserLoaded(User user) {
        return isUserLoaded(user);
    }

    public static boolean isUserValid(User user) {
        return isUserLoaded(user);
    }

    public static boolean isValidUser(User user) {
        return isUserLoaded(user);
    }

    public static boolean isValid(User user) {
        return isUserLoaded(user);
    }

    /**
     * The base circle check. isCircleDataLoaded, isCircleValid, isValid(Circle), isUserActive and
     * isCircleAvailable all come down to it.
     */
    public static boolean isCircleLoaded(Circle circle) {
        return circle != null && circle.isDataAvailable();
    }

    public static boolean isCircleDataLoaded(Circle circle) {
        return isCircleLoaded(circle);
    }

    public static boolean isCircleValid(Circle circle) {
        return isCircleLoaded(circle);
    }

    public static boolean isValid(Circle circle) {
        return isCircleLoaded(circle);
    }

    /** A loaded, live circle (joined or not). */
    public static boolean isUserActive(Circle circle) {
        return isCircleLoaded(circle);
    }

    public static boolean isCircleAvailable(Circle circle) {
        return isUserActive(circle);
    }

    public static boolean isCircleMember(Circle circle) {
        // Membership is tested against the current user id, and a circle that is not loaded is
        // never counted as joined.
        return isCircleLoaded(circle) && circle.hasMember(AppUser.getCurrentUserId());
    }

    public static boolean isCurrentUserMember(Circle circle) {
        return isCircleMember(circle);
    }

    public static boolean isMemberOf(Circle circle, User user) {
        // Both sides must be loaded, so a user without data gives false even when its id is in the
        // member list.
        return isCircleLoaded(circle) && isUserLoaded(user) && circle.hasMember(user.getObjectId());
    }

    /** A loaded circle that is not secret (scope, read through getPostCount, not 0). */
    public static boolean isNewCircleMember(Circle circle) {
        return isCircleLoaded(circle) && circle.getPostCount() != 0;
    }

    public static boolean isCircleViewable(Circle circle) {
        // A public circle is viewable by anyone; any other circle only by its members.
        return isCircleLoaded(circle) && (circle.isPublic() || isCircleMember(circle));
    }

    public static boolean isVisibleToUser(Circle circle, User user) {
        // Three gates: the circle is loaded, it is public or the user is a member, and the user is
        // not on the circle's blocked list. A null user passes the block test, but isMemberOf
        // fails for it, so it sees public circles only.
        return isCircleLoaded(circle) && (circle.isPublic() || isMemberOf(circle, user))
                && (user == null || circle.getBlockedUsers() == null || !circle.getBlockedUsers().contains(user.getObjectId()));
    }

    public static boolean canPostToCircle(Circle circle) {
        // A member on the circle's blocked list cannot post. A null blocked list means nobody is
        // blocked.
        return isCircleMember(circle) && (circle.getBlockedUsers() == null
                || !circle.getBlockedUsers().contains(AppUser.getCurrentUserId()));
    }

    public static boolean canRequestToJoin(Circle circle) {
        // A non-member may ask to join any loaded circle that is not private.
        return isCircleLoaded(circle) && !isCircleMember(circle) && !circle.isPrivate();
    }

    /**
     * The user's join request is approved at once, as the server decides from the circle's
     * joinAutoApprovedLevel (getViewCount): 1 the owner's starred friends, 2 friends, 3 friends of
     * friends too, 0 nobody.
     */
    public static boolean isAutoApprovable(Circle circle, User user) {
        // The level drops to 0 when either the circle or the user is not loaded, which also skips
        // the owner lookup (the owner id is read through getLocale). Worked cases: at level 1,
        // with the user among the owner's friends and in the owner's following, the result is
        // true; at level 1 without that star it is false; at level 3 with no direct friendship it
        // is still true when user and owner share one friend id.
        int level = isCircleLoaded(circle) && isUserLoaded(user) ? circle.getViewCount() : 0;
        User owner = level == 0 ? null : findUserById(circle.getLocale(), null);
        List<String> ownerFriends = isUserLoaded(owner) ? owner.getFriends() : new ArrayList<>();
        // A direct friendship counts from either side: the user's friends include the owner, or
        // the owner's friends include the user.
        if (level != 0 && (user.getFriends().contains(circle.getLocale()) || ownerFriends.contains(user.getObjectId()))) {
            return level > 1 || isUserLoaded(owner) && owner.getFollowing().contains(user.getObjectId());
        }
        // Only level 3 reaches friends of friends. Collections.disjoint is false as soon as one id
        // is in both lists, e.g. user friends [x] and owner friends [x, y].
        return level == 3 && !Collections.disjoint(user.getFriends(), ownerFriends);
    }

    public static boolean isShareable(Circle circle, User user) {
        // Only an alias of isAutoApprovable.
        return isAutoApprovable(circle, user);
    }

    /** A public circle keeps its posts readable to a member who leaves. */
    public static boolean isKeepAccessOnLeave(Circle circle, User user) {
        return isCircleLoaded(circle) && circle.isPublic() && isMemberOf(circle, user);
    }

    /** Ids of the current user's friends who are not yet members of the circle. */
    public static List<String> getInvitableUserIds(Circle circle) {
        List<String> userIds = new ArrayList<>();
        User currentUser = CachedUser.getCurrentUser();
        // The list is empty when the circle or the current user's local copy is not loaded.
        // Otherwise friends keep the order of the stored friend list.
        if (isCircleLoaded(circle) && isUserLoaded(currentUser) && currentUser.getFriends() != null) {
            for (String friendId : currentUser.getFriends()) {
                if (!circle.hasMember(friendId)) {
                    userIds.add(friendId);
                }
            }
        }
        return userIds;
    }

    public static List<String> getAudienceIds(Circle circle) {
        return getInvitableUserIds(circle);
    }

    public static boolean isBundleLoaded(CircleBundle bundle) {
        return bundle != null && bundle.isDataAvailable();
    }

    /**
     * Being loaded is not enough here; the bundle must also report itself active.
     */
    public static boolean isBundleValid(CircleBundle bundle) {
        return isBundleLoaded(bundle) && bundle.isActive();
    }

    public static boolean isPollLoaded(CircleBundle poll) {
        return isBundleLoaded(poll);
    }

    public static boolean isPollValid(CircleBundle poll) {
        return isBundleValid(poll);
    }

    public static boolean isPostLoaded(CircleBundle poll) {
        return isBundleLoaded(poll);
    }

    public static boolean isValidPoll(Post post) {
        // A poll post needs the post loaded and its bundle both loaded and active.
        return isPostLoaded(post) && isBundleValid(post.getBundle());
    }

    public static boolean isPostLoaded(Post post) {
        return post != null && post.isDataAvailable();
    }

    public static boolean isPostLoadedAndAvailable(Post post) {
        // isPostValid, isValidPost and isValid(Post) run this same test. The Stored, Record,
        // Object and plain Loaded names stop at isDataAvailable.
        return isPostLoaded(post) && post.isActive();
    }

    public static boolean isLocalPostLoaded(Post post) {
        return isPostLoaded(post);
    }

    public static boolean hasLoadedPost(Post post) {
        return isPostLoaded(post);
    }

    public static boolean isPostValid(Post post) {
        return isPostLoaded(post) && post.isActive();
    }

    public static boolean isValidPost(Post post) {
        return isPostValid(post);
    }

    public static boolean isValid(Post post) {
        return isPostValid(post);
    }

    public static boolean isPostStored(Post post) {
        return isPostLoaded(post);
    }

    public static boolean isRecordValid(Post post) {
        return isPostLoaded(post);
    }

    /** A locally stored poll counts when its data is there. */
    public static boolean isRecordValid(CircleBundle poll) {
        return isBundleLoaded(poll);
    }

    public static boolean isValidObject(Post post) {
        return isPostLoaded(post);
    }

    public static boolean isValidObject(User user) {
        return isUserLoaded(user);
    }

    public static boolean isPostAvailable(Post post) {
        // The post checks widen step by step: loaded, then active, then not hidden, then, for
        // isPostVisible, not archived.
        return isPostValid(post) && !post.isHidden();
    }

    public static boolean isPostVisible(Post post) {
        return isPostValid(post) && !post.isHidden() && !post.isArchived();
    }

    public static boolean isPostAccessible(Post post) {
        return isPostVisible(post);
    }

    public static boolean isPostHidden(Post post) {
        return isPostLoaded(post) && post.isHidden();
    }

    public static boolean isPublishable(Post post) {
        // Publishable means a valid post whose isPublished is still false.
        return isPostValid(post) && !post.isPublished();
    }

    public static boolean isOwnPost(Post post) {
        // Compared with TextUtils.equals, so null ids on either side compare without throwing.
        return isPostLoaded(post) && TextUtils.equals(post.getAuthorId(), AppUser.getCurrentUserId());
    }

    public static boolean isPostInCircle(Post post, String circleId) {
        // Matched by circle object id. Null entries in the post's circle list are skipped.
        if (!isPostLoaded(post) || TextUtils.isEmpty(circleId) || post.getCircles() == null) {
            return false;
        }
        for (Circle circle : post.getCircles()) {
            if (circle != null && circleId.equals(circle.getObjectId())) {
                return true;
            }
        }
        return false;
    }

    public static boolean matchesCircle(Post post, String circleId) {
        return isPostInCircle(post, circleId);
    }

    public static boolean isPostSharedTo(Post post, String circleId) {
        return isPostInCircle(post, circleId);
    }

    /** A post shown in circles only. */
    public static boolean isRestrictedToCircles(Post post) {
        return isPostLoaded(post) && post.getCircles() != null && !post.getCircles().isEmpty();
    }

    public static boolean isPostExcluded(Post post) {
        return isPostLoaded(post) && (post.isHidden() || post.isReported());
    }

    public static boolean isPostMatchingHashtag(Post post, String hashtag) {
        // Only the query is normalized (leading '#' removed, lower case, single spaces), so '#Foo'
        // finds a stored tag only when it is held as 'foo'.
        return isPostLoaded(post) && post.getPostTags() != null && post.getPostTags().contains(normalizeHashtag(hashtag));
    }

    public static boolean isChatInvitePost(Post post) {
        // Here a chat invite means the current user id is among the post's mentions.
        return isPostLoaded(post) && post.getMentions() != null && post.getMentions().contains(AppUser.getCurrentUserId());
    }

    /** Every circle of the post is verified. */
    public static boolean hasAllMembersVerified(Post post) {
        // A post with no circles gives false, even though none of its circles is unverified.
        if (!isPostLoaded(post) || post.getCircles() == null || post.getCircles().isEmpty()) {
            return false;
        }
        for (Circle circle : post.getCircles()) {
            if (circle == null || !circle.isVerified()) {
                return false;
            }
        }
        return true;
    }

    /** The post has chat messages that are shown. */
    public static boolean hasVisibleChat(Post post) {
        return isPostLoaded(post) && !post.isHidden() && post.getCommentCount() > 0;
    }

    public static boolean hasUnreadMessage(Post post) {
        // Uses the same comment count as hasVisibleChat but ignores the hidden flag.
        return isPostLoaded(post) && post.getCommentCount() > 0;
    }

    public static boolean canViewFeed(User user) {
        return isUserAvailable(user);
    }

    // endregion

    // region Ids and lists

    public static List<String> getObjectIds(List<?> objects) {
        // Accepts mixed lists. Each element's id is taken by the first type it matches,
        // ParseObject first. Elements of other types are skipped, so the result can be shorter
        // than the input.
        List<String> ids = new ArrayList<>();
        if (objects != null) {
            for (Object object : objects) {
                if (object instanceof ParseObject) {
                    ids.add(((ParseObject) object).getObjectId());
                } else if (object instanceof User) {
                    ids.add(((User) object).getObjectId());
                } else if (object instanceof Circle) {
                    ids.add(((Circle) object).getObjectId());
                } else if (object instanceof Post) {
                    ids.add(((Post) object).getObjectId());
                }
            }
        }
        return ids;
    }

    public static List<String> getCircleObjectIds(List<? extends Circle> circles) {
        List<String> ids = new ArrayList<>();
        if (circles != null) {
            for (Circle circle : circles) {
                // Unlike getObjectIds, this does no per-element null test, so every element must
                // be non-null.
                ids.add(circle.getObjectId());
            }
        }
        return ids;
    }

    /** Returns a new, mutable list. */
    public static List<String> getPostObjectIds(List<? extends Post> posts) {
        List<String> ids = new ArrayList<>();
        if (posts != null) {
            for (Post post : posts) {
                ids.add(post.getObjectId());
            }
        }
        return ids;
    }

    public static List<String> getNotificationIds(List<Notification2> notifications) {
        List<String> ids = new ArrayList<>();
        if (notifications != null) {
            for (Notification2 notification : notifications) {
                ids.add(notification.getObjectId());
            }
        }
        return ids;
    }

    public static List<String> getPostTagIds(Post post) {
        // A new list, so the caller may change it without touching the post.
        return isPostLoaded(post) && post.getPostTags() != null ? new ArrayList<>(post.getPostTags()) : new ArrayList<>();
    }

    public static List<String> getUserNames(List<? extends User> users) {
        List<String> names = new ArrayList<>();
        if (users != null) {
            for (User user : users) {
                // A user that is not loaded appears as '?', so there is one name per input user.
                names.add(getDisplayName(user, "?", 0));
            }
        }
        return names;
    }

    /** The items of the first list that the second holds too, in the first list's order, once each. */
    public static List<String> intersectLists(List<String> first, List<String> second) {
        // Example: first [a, b, a, c] and second [c, a] give [a, c]. The second 'a' is dropped by
        // the contains check, and the order follows first.
        List<String> result = new ArrayList<>();
        if (first != null && second != null) {
            Set<String> other = new HashSet<>(second);
            for (String item : first) {
                if (other.contains(item) && !result.contains(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    public static List<String> intersect(List<String> first, List<String> second) {
        return intersectLists(first, second);
    }

    /** Loaded users in item form, optionally only members of the given circles. */
    public static List<ItemRef> filterUsersByCircles(List<? extends User> users, List<? extends Circle> circles, boolean includeCurrentUser) {
        List<ItemRef> items = new ArrayList<>();
        if (users == null) {
            return items;
        }
        String currentUserId = AppUser.getCurrentUserId();
        for (User user : users) {
            // Users that are not loaded are skipped, and so is the current user unless
            // includeCurrentUser is set.
            if (!isUserLoaded(user) || (!includeCurrentUser && user.getObjectId().equals(currentUserId))) {
                continue;
            }
            // A null circle list means no filter. An empty list lets no user through, because the
            // loop finds no circle.
            if (circles != null) {
                boolean inCircle = false;
                for (Circle circle : circles) {
                    if (isCircleLoaded(circle) && circle.hasMember(user.getObjectId())) {
                        inCircle = true;
                        break;
                    }
                }
                if (!inCircle) {
                    continue;
                }
            }
            items.add(new ItemRef(user, 2));
        }
        return items;
    }

    /**
     * buildMemberItems, buildAllMembers, addLinkTitle, buildUserItems and buildContactItems
     * forward to filterUsersByCircles unchanged.
     */
    public static List<ItemRef> buildMemberItems(List<? extends User> users, List<? extends Circle> circles, boolean includeCurrentUser) {
        return filterUsersByCircles(users, circles, includeCurrentUser);
    }

    public static List<ItemRef> buildAllMembers(List<? extends User> users, List<? extends Circle> circles, boolean includeCurrentUser) {
        return filterUsersByCircles(users, circles, includeCurrentUser);
    }

    public static List<ItemRef> addLinkTitle(List<? extends User> users, List<? extends Circle> circles, boolean includeCurrentUser) {
        return filterUsersByCircles(users, circles, includeCurrentUser);
    }

    public static List<ItemRef> buildUserItems(List<? extends User> users, List<? extends Circle> circles, boolean includeCurrentUser) {
        return filterUsersByCircles(users, circles, includeCurrentUser);
    }

    public static List<ItemRef> buildContactItems(List<? extends User> users, List<? extends Circle> circles, boolean includeCurrentUser) {
        return filterUsersByCircles(users, circles, includeCurrentUser);
    }

    /** Users whose display name or username holds the query, case ignored; all for an empty query. */
    public static List<ItemRef> filterUsersBySearch(List<? extends User> users, String query) {
        List<ItemRef> items = new ArrayList<>();
        if (users == null) {
            return items;
        }
        // Both sides are lower-cased with the device's default locale. A null query becomes empty,
        // which matches every loaded user.
        String lowerQuery = query == null ? "" : query.toLowerCase(Locale.getDefault());
        for (User user : users) {
            if (!isUserLoaded(user)) {
                continue;
            }
            // With no display name, getDisplayName already returns the username; with neither one
            // set the name is empty.
            String name = getDisplayName(user, "", 0).toLowerCase(Locale.getDefault());
            String username = user.getUsername() == null ? "" : user.getUsername().toLowerCase(Locale.getDefault());
            if (lowerQuery.isEmpty() || name.contains(lowerQuery) || username.contains(lowerQuery)) {
                items.add(new ItemRef(user, 2));
            }
        }
        return items;
    }

    /** Counts the distinct users among the items, leaving out blocked ones unless countBlocked. */
    public static int countUniqueContacts(List<ItemRef> items, boolean countBlocked) {
        // Counted by object id, so a user that appears in several items counts once. Items that
        // hold no User are ignored.
        Set<String> ids = new HashSet<>();
        if (items != null) {
            for (ItemRef item : items) {
                if (item.item instanceof User) {
                    User user = (User) item.item;
                    // For a CachedUser, isBlocked checks both the current user's blocked list and
                    // blocked-by list.
                    if (countBlocked || !user.isBlocked()) {
                        ids.add(user.getObjectId());
                    }
                }
            }
        }
        return ids.size();
    }

    /**
     * The circles in item form: with primary, those of the primary language; otherwise those of
     * the other languages.
     */
    public static List<ItemRef> buildGroupedItems(Map<String, ? extends List<? extends Circle>> circlesByLanguage, String primaryLanguage, boolean primary) {
        List<ItemRef> items = new ArrayList<>();
        // Sections follow the map's iteration order. A null language key never counts as primary.
        for (Map.Entry<String, ? extends List<? extends Circle>> entry : circlesByLanguage.entrySet()) {
            boolean isPrimary = entry.getKey() != null && entry.getKey().equals(primaryLanguage);
            // With primary false, each other language gets its own header followed by its circles,
            // one section after another.
            if (isPrimary == primary) {
                // A section header (position 0) with the language's name, then its circles (1)
                items.add(new ItemRef(entry.getKey(), 0));
                for (Circle circle : entry.getValue()) {
                    items.add(new ItemRef(circle, 1));
                }
            }
        }
        return items;
    }

    /** Circles by name, ignoring case. */
    public static int compareCircles(Circle first, Circle second) {
        // Null names sort as empty strings, ahead of any named circle.
        String firstName = first.getName() == null ? "" : first.getName();
        String secondName = second.getName() == null ? "" : second.getName();
        return firstName.compareToIgnoreCase(secondName);
    }

    /** Joined circles first, then (byRank) the higher rank, then by name. */
    public static void sortCircles(List<? extends Circle> circles, boolean byRank) {
        // Example with byRank: joined A (rank 2), joined B (rank 5) and unjoined C (rank 9) sort
        // as B, A, C. Without byRank the joined pair is ordered by name.
        Collections.sort(circles, (Comparator<Circle>) (first, second) -> {
            if (first.isJoined() != second.isJoined()) {
                return first.isJoined() ? -1 : 1;
            }
            if (byRank && first.getRank() != second.getRank()) {
                // The arguments are swapped to get descending rank.
                return Integer.compare(second.getRank(), first.getRank());
            }
            return compareCircles(first, second);
        });
    }

    /** Drops the circles no longer loaded, then sorts the rest. */
    public static void prepareCircles(List<? extends Circle> circles, boolean byRank) {
        // The list must be mutable. Stubs and nulls are removed in place before sorting, because
        // the comparator reads isJoined and the rank of every entry.
        circles.removeIf(circle -> !isCircleLoaded(circle));
        sortCircles(circles, byRank);
    }

    public static int compareByPosition(ItemRef first, ItemRef second) {
        // Ascending by the item's position field.
        return Integer.compare(first.position, second.position);
    }

    /** Circles by their rank, lowest first. */
    public static int compareByPosition(Circle first, Circle second) {
        return Integer.compare(first.getRank(), second.getRank());
    }

    // endregion

    // region Names and text

    /**
     * The user's display name, or the username when none is set; for a user not loaded, the
     * fallback text, or the fallback string resource when the text is empty.
     */
    public static String getDisplayName(User user, String fallback, int fallbackId) {
        // Order: the loaded user's display name, then its username, then fallbackText.
        if (isUserLoaded(user)) {
            if (!TextUtils.isEmpty(user.getDisplayName())) {
                return user.getDisplayName();
            }
            if (!TextUtils.isEmpty(user.getUsername())) {
                return user.getUsername();
            }
        }
        return fallbackText(fallback, fallbackId);
    }

    /** Only the display name itself: the fallback when the user has none set. */
    public static String getDisplayNameOrDefault(User user, String fallback, int fallbackId) {
        // Unlike getDisplayName, the username is never tried.
        if (isUserLoaded(user) && !TextUtils.isEmpty(user.getDisplayName())) {
            return user.getDisplayName();
        }
        return fallbackText(fallback, fallbackId);
    }

    public static String getUserName(User user, String fallback, int fallbackId) {
        return getDisplayName(user, fallback, fallbackId);
    }

    private static String fallbackText(String fallback, int fallbackId) {
        // A non-empty fallback wins over the resource. With no fallback and fallbackId 0 the
        // result is the empty string, never null.
        if (!TextUtils.isEmpty(fallback)) {
            return fallback;
        }
        return fallbackId != 0 ? appContext().getString(fallbackId) : "";
    }

    /**
     * The string resource of that name in the language of the code (the device's when empty); the
     * name itself when there is no such resource.
     */
    public static String getLocalizedString(Resources resources, String name, String languageCode) {
        // The id is looked up in the app's own package. A name with no string resource comes back
        // unchanged, so callers may end up showing the raw key.
        int id = getStringResourceId(resources, name, null);
        if (id == 0) {
            return name;
        }
        if (TextUtils.isEmpty(languageCode)) {
            return resources.getString(id);
        }
        // A copy of the configuration set to the requested locale, e.g. 'fr' gives the French text
        // when the app has one. The Resources passed in only decide the id; the text comes from
        // the application context's resources for that locale.
        android.content.res.Configuration configuration = new android.content.res.Configuration(resources.getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(languageCode));
        return appContext().createConfigurationContext(configuration).getResources().getString(id);
    }

    /** The id of the string resource of that name (in the app's package when none is given), or 0. */
    public static int getStringResourceId(Resources resources, String name, String packageName) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        // getIdentifier returns 0 when no string of that name exists. An empty name returns 0
        // before any lookup.
        return resources.getIdentifier(name, "string", packageName != null ? packageName : appContext().getPackageName());
    }

    /** Lower case, without leading '#' signs, one space between words: "#Foo  Bar" gives "foo bar". */
    public static String normalizeHashtag(String text) {
        if (text == null) {
            return "";
        }
        String hashtag = text.trim();
        // Both the ASCII '#' and the full-width '＃' are stripped, any number of them.
        while (hashtag.startsWith("#") || hashtag.startsWith("\uFF03")) {
            hashtag = hashtag.substring(1);
        }
        return hashtag.replaceAll("\\s+", " ").toLowerCase(Locale.getDefault());
    }

    /** The distinct normalized hashtags of the text, at most max of them. */
    public static List<String> parseHashtags(String text, int max) {
        Set<String> hashtags = new LinkedHashSet<>();
        if (text != null) {
            // Splitting on '#', '＃', whitespace and commas makes each word its own tag. '#Foo,
            // #bar foo' gives [foo, bar]: the leading empty piece is skipped and the second 'foo'
            // is dropped by the set.
            for (String part : text.split("[#\uFF03\\s,]+")) {
                String hashtag = normalizeHashtag(part);
                // Once max tags are held, new tags are ignored. A max of 0 gives an empty list.
                if (!hashtag.isEmpty() && hashtags.size() < max) {
                    hashtags.add(hashtag);
                }
            }
        }
        return new ArrayList<>(hashtags);
    }

    public static CharSequence formatSystemTag(String tag) {
        // The tag is shown as given, without normalization.
        return "#" + tag;
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static Spanned fromHtmlText(String html) {
        return fromHtml(html);
    }

    /** Resource texts keep their line breaks. */
    public static CharSequence formatText(String text) {
        // HTML parsing would drop plain newlines, so they become <br> first. Any markup already in
        // the text is interpreted too.
        return fromHtml(text.replace("\n", "<br>"));
    }

    public static SpannableString colorText(CharSequence text, int color) {
        SpannableString spannable = new SpannableString(text);
        // The span covers the whole text. EXCLUSIVE_EXCLUSIVE keeps text inserted later at either
        // end uncoloured.
        spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static SpannableString createColoredText(CharSequence text, int color) {
        return colorText(text, color);
    }

    public static SpannableString colorize(CharSequence text, int color) {
        return colorText(text, color);
    }

    public static SpannableString boldText(CharSequence text) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static SpannableString formatSenderName(CharSequence name) {
        return boldText(name);
    }

    public static CharSequence concatBoldWithSpace(CharSequence bold, CharSequence rest) {
        // Only the first part is bold; the rest keeps whatever spans it already carries.
        return TextUtils.concat(boldText(bold), " ", rest);
    }

    /** "Sender: text", the sender in bold. */
    public static CharSequence formatChatPreview(CharSequence senderName, CharSequence text) {
        return TextUtils.concat(boldText(senderName), ": ", text);
    }

    public static CharSequence joinLines(CharSequence first, CharSequence second) {
        return TextUtils.concat(first, "\n", second);
    }

    public static boolean isValidEmail(String text) {
        // Uses the platform's EMAIL_ADDRESS pattern, which has to match the whole text.
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /** Letters, digits, '_' and '.', 3 to 30 of them. */
    public static boolean isValidUsername(String text) {
        return text != null && USERNAME.matcher(text).matches();
    }

    public static String randomAlphanumeric(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(62) picks each position uniformly. A length of 0 gives the empty string.
            builder.append(ALPHANUMERIC.charAt(random.nextInt(ALPHANUMERIC.length())));
        }
        return builder.toString();
    }

    /** From 0 up to, not including, bound. */
    public static int randomInt(int bound) {
        // bound must be positive, or nextInt throws IllegalArgumentException.
        return random.nextInt(bound);
    }

    /** "CIRCLE_PROFILE_SCREENSHOT" gives "Circle Profile Screenshot". */
    public static String getScreenName(ScreenType screenType) {
        StringBuilder name = new StringBuilder();
        for (String word : screenType.name().split("_")) {
            if (name.length() > 0) {
                name.append(' ');
            }
            // Each word keeps its first character as it is and lower-cases the rest with the root
            // locale, so the result does not depend on the device language.
            name.append(word.charAt(0)).append(word.substring(1).toLowerCase(Locale.ROOT));
        }
        return name.toString();
    }

    // endregion

    // region Links and URLs

    public static String getUrlHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // A text without a scheme parses with no host, so the whole text comes back and later host
        // checks compare the whole text.
        String host = Uri.parse(url).getHost();
        return host != null ? host : url;
    }

    /** The file name of the URL's path, or its host when the path has none. */
    public static String getUrlTitle(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // The last path segment: a path ending in report.pdf gives 'report.pdf'. The query and
        // fragment are not part of it.
        String lastSegment = Uri.parse(url).getLastPathSegment();
        return !TextUtils.isEmpty(lastSegment) ? lastSegment : getUrlHost(url);
    }

    public static boolean isDocumentFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Only the path is checked, so a query after the extension, as in 'a.pdf?dl=1', still
        // counts. When there is no path, the whole text is checked.
        String path = Uri.parse(url).getPath();
        String lowerPath = (path != null ? path : url).toLowerCase(Locale.ROOT);
        for (String extension : DOCUMENT_EXTENSIONS) {
            if (lowerPath.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDocumentLink(String url) {
        return isDocumentFile(url);
    }

    /** A link on the app's own web host. */
    public static boolean isVelvilioHost(String url) {
        // getPort is -1 when no port is written, so a link that names the default port explicitly
        // does not match one that leaves it out.
        String host = getUrlHost(url);
        // The port counts too: the storage stand-in shares the web app's host on another port
        return !TextUtils.isEmpty(host) && host.equalsIgnoreCase(getUrlHost(appContext().getString(R.string.KCWebAppURLString)))
                && Uri.parse(url).getPort() == Uri.parse(appContext().getString(R.string.KCWebAppURLString)).getPort();
    }

    /**
     * isAppLink, isWebAppLink, isInternalHost, isInternalLink and isInternalUrl are aliases of the
     * host check above.
     */
    public static boolean isAppLink(String url) {
        return isVelvilioHost(url);
    }

    public static boolean isWebAppLink(String url) {
        return isVelvilioHost(url);
    }

    public static boolean isInternalHost(String url) {
        return isVelvilioHost(url);
    }

    public static boolean isInternalLink(String url) {
        return isVelvilioHost(url);
    }

    public static boolean isInternalUrl(String url) {
        return isVelvilioHost(url);
    }

    /** The title of an internal link, by what it points at. */
    public static String getWebAppLinkTitle(Resources resources, String url) {
        // The parser classifies the link. User and users-bundle links share one title, as do
        // circle and circles-bundle links; the remaining types get the generic web app title.
        DeepLinkParser parser = new DeepLinkParser(appContext(), url);
        switch (parser.type) {
            case USER:
            case USERS_BUNDLE:
                return resources.getString(R.string._Link_UserLinkTitle);
            case CIRCLE:
            case CIRCLES_BUNDLE:
                return resources.getString(R.string._Link_CircleLinkTitle);
            case POST:
                return resources.getString(R.string._Link_PostLinkTitle);
            default:
                return resources.getString(R.string._Link_WebAppLinkTitle);
        }
    }

    public static String getInternalLinkTitle(Resources resources, String url) {
        return getWebAppLinkTitle(resources, url);
    }

    public static String getLinkTitle(Resources resources, String url) {
        return getWebAppLinkTitle(resources, url);
    }

    public static boolean isYoutubeUrl(String url) {
        String host = getUrlHost(url).toLowerCase(Locale.ROOT);
        return host.endsWith("youtube.com") || host.endsWith("youtu.be");
    }

    /** The 11-character video id of a YouTube link, or null. */
    public static String extractYoutubeId(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Matcher matcher = YOUTUBE_ID.matcher(url);
        // find, not matches: the id may sit anywhere in the text, and any characters after the 11
        // are ignored.
        return matcher.find() ? matcher.group(1) : null;
    }

    public static boolean isImgixUrl(String url) {
        // Only hosts that end in .imgix.net count, so a bare imgix.net host does not.
        return !TextUtils.isEmpty(url) && getUrlHost(url).endsWith(".imgix.net");
    }

    public static boolean isAliyunUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // The saved prefix counts only when it is non-empty, because every URL starts with the
        // empty string.
        String prefix = getAliyunImageUrlPrefix(appContext());
        return (!TextUtils.isEmpty(prefix) && url.startsWith(prefix)) || getUrlHost(url).endsWith(".aliyuncs.com");
    }

    /** imgix and OSS URLs ask for the image at width by height pixels; others stay as they are. */
    public static String buildResizedUrl(String url, int width, int height) {
        // imgix gets w, h and fit=crop query parameters through Uri.Builder; 96 by 96 adds w=96,
        // h=96 and fit=crop.
        if (isImgixUrl(url)) {
            return Uri.parse(url).buildUpon()
                    .appendQueryParameter("w", String.valueOf(width))
                    .appendQueryParameter("h", String.valueOf(height))
                    .appendQueryParameter("fit", "crop")
                    .build().toString();
        }
        if (isAliyunUrl(url)) {
            // OSS takes one x-oss-process parameter, joined with '&' or '?' depending on whether a
            // query already exists. 96 by 96 adds x-oss-process=image/resize,m_fill,w_96,h_96.
            return url + (url.contains("?") ? "&" : "?") + "x-oss-process=image/resize,m_fill,w_" + width + ",h_" + height;
        }
        // URLs on any other host, and null, come back unchanged.
        return url;
    }

    /**
     * buildImageUrl, buildResizedImageUrl, buildThumbnailUrl, getResizedImageUrl and
     * getThumbnailUrl are aliases of buildResizedUrl.
     */
    public static String buildImageUrl(String url, int width, int height) {
        return buildResizedUrl(url, width, height);
    }

    public static String buildResizedImageUrl(String url, int width, int height) {
        return buildResizedUrl(url, width, height);
    }

    public static String buildThumbnailUrl(String url, int width, int height) {
        return buildResizedUrl(url, width, height);
    }

    public static String getResizedImageUrl(String url, int width, int height) {
        return buildResizedUrl(url, width, height);
    }

    public static String getThumbnailUrl(String url, int width, int height) {
        return buildResizedUrl(url, width, height);
    }

    /** The link to a user's wall or a circle, with the sharer and the channel it goes out on. */
    public static String buildShareLink(Object target, ShareChannel channel) {
        Context context = appContext();
        // target must be a Circle or a User; anything that is not a Circle is cast to User.
        String link = context.getString(R.string.KCWebAppURLString) + (target instanceof Circle
                ? context.getString(R.string.KCPrefixDeepLinkCircleQuery) + ((Circle) target).getObjectId()
                : context.getString(R.string.KCPrefixDeepLinkUserQuery) + ((User) target).getObjectId());
        // The sharer id and the channel follow as extra query pairs. The channel is the enum name
        // in lower case, e.g. WECHAT_CHAT gives wechat_chat.
        return link + "&" + context.getString(R.string.KCDeepLinkUserIdKey) + "=" + AppUser.getCurrentUserId()
                + "&" + context.getString(R.string.KCDeepLinkUTMSourceKey) + "=" + channel.name().toLowerCase(Locale.ROOT);
    }

    /** Key of the notification of a chat invitation to that post. */
    public static String buildNciKey(String postId) {
        // Plain concatenation, so a null id gives 'nci_null'.
        return "nci_" + postId;
    }

    /** A local path given as a file:// URI or as a path. */
    public static String resolveFilePath(String uriOrPath) {
        if (uriOrPath != null && uriOrPath.startsWith("file://")) {
            return Uri.parse(uriOrPath).getPath();
        }
        return uriOrPath;
    }

    public static String getFilePath(String uriOrPath) {
        return resolveFilePath(uriOrPath);
    }

    // endregion

    // region Deep links

    /** Opens the screen a user, circle or post link of the app points at; false for other links. */
    public static boolean openDeepLinkByType(Context context, String url, ScanSource source) {
        return openDeepLink(context, new DeepLinkParser(context, url), source);
    }

    private static boolean openDeepLink(Context context, DeepLinkParser parser, ScanSource source) {
        // Unrecognised links and links without a path are refused here, which lets callers report
        // them.
        if (parser.type == null || TextUtils.isEmpty(parser.path)) {
            return false;
        }
        switch (parser.type) {
            case USER:
                // The scan source is passed as its ordinal, so reordering ScanSource changes the
                // number the screens receive.
                UserProfileActivity.start(context, parser.path, source.ordinal(), null);
                return true;
            case CIRCLE:
                CircleProfileActivity.start(context, parser.path, source.ordinal(), null, false);
                return true;
            case POST:
                // A post link carries the post's searchId (its topic), as a push's pending link does
                startActivityWithString(context, SinglePostActivity.class, "searchId", parser.path);
                return true;
            case CIRCLES_BUNDLE:
                // A bundle link (?cb=) carries the bundle's searchId
                startActivityWithString(context, CirclesBundleActivity.class, "searchId", parser.path);
                return true;
            default:
                return false;
        }
    }

    /** A scanned code that is no link of the app is reported as not recognised. */
    public static void openScannedLink(Context context, String url, ScanSource source) {
        if (!openDeepLinkByType(context, url, source)) {
            showToastResId(R.string._QRCodes_QRCodeNotRecognizedError);
        }
    }

    public static void openCircleLink(Context context, String url, ScanSource source) {
        // Forwards to openScannedLink, so any link of the app opens, not only circle links.
        openScannedLink(context, url, source);
    }

    /** Opens the deep link kept from a push or a start by link, once. */
    public static void openPendingDeepLink(BaseActivity activity) {
        Object pending = VelvilioApp.instance.pendingDeepLink;
        // Cleared before opening, so the same link cannot open twice, even if this is called again
        // from the next screen.
        VelvilioApp.instance.setPendingDeepLink(null);
        if (pending instanceof DeepLinkParser) {
            // Only a parsed link opens; any other pending object is dropped. The source is always
            // EXTERNAL_LINK.
            openDeepLink(activity, (DeepLinkParser) pending, ScanSource.EXTERNAL_LINK);
        }
    }

    // endregion

    // region Sizes, colours and images

    public static int dpToPx(float dp) {
        // Uses the system display density, not the activity's resources: 24 dp at density 2.75
        // gives round(66.0) = 66 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int toPixelSize(float dp) {
        return dpToPx(dp);
    }

    /** Pixels back to dp. */
    public static int pxToDp(float px) {
        // The inverse of dpToPx; rounding in both directions can shift a value by one.
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }

    /** The chats-info bubble colour of that index; index 0 when out of range. */
    public static int getBubbleColor(Context context, int colorIndex) {
        // The TypedArray must be recycled after reading, which happens once the colour is taken.
        TypedArray colors = context.getResources().obtainTypedArray(R.array.chatInfoBubbleColors);
        // An index that is negative or not below the array length falls back to the first colour.
        // An entry that is not a colour gives gray.
        int color = colors.getColor(colorIndex >= 0 && colorIndex < colors.length() ? colorIndex : 0, Color.GRAY);
        colors.recycle();
        return color;
    }

    public static int getUserColor(Context context, int colorIndex) {
        return getBubbleColor(context, colorIndex);
    }

    public static int getDarkenedBubbleColor(Context context, int colorIndex) {
        // A factor of 0.6 keeps 60% of each channel, so a channel of 200 becomes 120; alpha stays
        // as it is.
        return darkenColor(getBubbleColor(context, colorIndex), 0.6f);
    }

    /** Scales each RGB channel by factor. */
    public static int darkenColor(int color, float factor) {
        return Color.argb(Color.alpha(color), Math.round(Color.red(color) * factor),
                Math.round(Color.green(color) * factor), Math.round(Color.blue(color) * factor));
    }

    /** A round avatar of sizeDp; the user's colour shows while loading and when there is no URL. */
    public static void loadAvatar(ImageView imageView, String url, float sizeDp, int colorIndex) {
        Context context = imageView.getContext();
        // A new oval placeholder on each call, filled with the user's colour from getUserColor.
        GradientDrawable placeholder = new GradientDrawable();
        placeholder.setShape(GradientDrawable.OVAL);
        placeholder.setColor(getUserColor(context, colorIndex));
        if (TextUtils.isEmpty(url)) {
            // Clearing cancels any pending load for a recycled view, so an older request cannot
            // replace the placeholder later.
            Glide.with(context).clear(imageView);
            imageView.setImageDrawable(placeholder);
            return;
        }
        // The image host is asked for the exact pixel size shown: 40 dp at density 3 requests 120
        // by 120.
        int size = dpToPx(sizeDp);
        Glide.with(context).load(buildResizedUrl(url, size, size))
                .apply(RequestOptions.circleCropTransform().placeholder(placeholder).error(placeholder))
                .into(imageView);
    }

    public static void loadCircleAvatar(ImageView imageView, String url, float sizeDp) {
        // Circle avatars load as square centre-cropped thumbnails, not as round crops.
        loadPostThumb(imageView, url, sizeDp);
    }

    /** A square image of sizeDp; silver while loading and when there is no URL. */
    public static void loadPostThumb(ImageView imageView, String url, float sizeDp) {
        Context context = imageView.getContext();
        // The same silver drawable serves as placeholder, error image and the empty-URL image.
        Drawable placeholder = new ColorDrawable(ContextCompat.getColor(context, R.color.SILVER_COLOR_EFEFF4));
        if (TextUtils.isEmpty(url)) {
            Glide.with(context).clear(imageView);
            imageView.setImageDrawable(placeholder);
            return;
        }
        int size = dpToPx(sizeDp);
        Glide.with(context).load(buildResizedUrl(url, size, size))
                .apply(RequestOptions.centerCropTransform().placeholder(placeholder).error(placeholder))
                .into(imageView);
    }

    public static void setIconTint(ImageView imageView, int drawableId, int colorId) {
        Resources resources = imageView.getResources();
        // mutate gives this view its own drawable state, so the tint does not spread to other
        // views that use the same resource.
        Drawable drawable = DrawableCompat.wrap(ResourcesCompat.getDrawable(resources, drawableId, null)).mutate();
        DrawableCompat.setTint(drawable, ResourcesCompat.getColor(resources, colorId, null));
        imageView.setImageDrawable(drawable);
    }

    public static void setTintedImage(ImageView imageView, int drawableId, int colorId) {
        setIconTint(imageView, drawableId, colorId);
    }

    /** A round background of that pixel size and colour resource. */
    public static void setCircleBackground(View view, int sizePx, int colorId) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        // setSize sets the drawable's intrinsic size, which counts when the view wraps its
        // content.
        background.setSize(sizePx, sizePx);
        background.setColor(ResourcesCompat.getColor(view.getResources(), colorId, null));
        view.setBackground(background);
    }

    public static Drawable createIncomingBubble(Context context, Resources resources) {
        // Inflated with the context's theme, so theme attributes inside the drawable resolve.
        return ResourcesCompat.getDrawable(resources, R.drawable.message_bubble_incoming_no_padding_chat_room, context.getTheme());
    }

    public static Drawable createOutgoingBubble(Context context, Resources resources) {
        return ResourcesCompat.getDrawable(resources, R.drawable.message_bubble_outgoing_no_padding_chat_room, context.getTheme());
    }

    /** The pixel width and height of an image file, read without decoding it. */
    public static Pair<Integer, Integer> readImageDimensions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read: no bitmap is allocated, and outWidth and outHeight are filled
        // in.
        options.inJustDecodeBounds = true;
        // Gallery pictures come as content:// Uris, which only the content resolver opens
        if (path != null && path.startsWith("content://")) {
            try (InputStream in = VelvilioApp.instance.getContentResolver().openInputStream(Uri.parse(path))) {
                BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                // A content Uri that cannot be opened gives (0, 0).
                return new Pair<>(0, 0);
            }
        } else {
            BitmapFactory.decodeFile(resolveFilePath(path), options);
        }
        // A file the decoder cannot read leaves -1 in both sizes.
        return new Pair<>(options.outWidth, options.outHeight);
    }

    /** The circle logo placeholder. */
    public static int getCircleIconRes(float sizeDp) {
        return R.drawable.circle_logo_placeholder;
    }

    /** Full screen, drawn under a transparent status bar. */
    public static void configureWindow(Activity activity) {
        Window window = activity.getWindow();
        // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets content draw under the status bar while
        // keeping the insets steady. Setting the visibility replaces all earlier flags, so calling
        // this after setupStatusBar removes its light-status-bar flag.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The window draws the bar background itself, here fully transparent.
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** A white status bar with dark icons. */
    public static void setupStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
        // LIGHT_STATUS_BAR gives dark icons on the white bar. Like configureWindow, it replaces
        // any earlier system UI flags.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    // endregion

    // region Files, media and contacts

    public static File getCacheFile(Context context, String fileName) {
        // getExternalCacheDir returns null when external storage is unavailable; the internal
        // cache is used then.
        return new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(), fileName);
    }

    public static File createCropFile(Context context) {
        // A new name on each call from the current time, in the cache directory getCacheFile
        // picks.
        return getCacheFile(context, "/crop_" + System.currentTimeMillis() + ".jpg");
    }

    /** Values of a new picture in the Pictures folder, named by the time. */
    public static ContentValues buildMediaValues() {
        ContentValues values = new ContentValues();
        long now = System.currentTimeMillis();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "velvilio_" + now);
        // DATE_ADDED is in seconds, hence the division by 1000.
        values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000L);
        // RELATIVE_PATH places the picture in the shared Pictures folder.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        return values;
    }

    /** A new picture entry of that type in the media store; null when none can be made. */
    public static Uri insertMediaUri(Context context, ContentValues values, String mimeType) {
        // The MIME type is added to the caller's values object, which is changed in place.
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        // insert returns null when the provider refuses the row.
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static Uri insertMediaStoreEntry(Context context, ContentValues values, String mimeType) {
        return insertMediaUri(context, values, mimeType);
    }

    public static String readAssetText(String fileName) throws IOException {
        // try-with-resources closes the asset stream. A missing asset throws IOException to the
        // caller.
        try (InputStream input = appContext().getAssets().open(fileName)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            // Decoded once at the end, so a multi-byte UTF-8 character split across two 8 KB reads
            // still decodes correctly.
            return output.toString("UTF-8");
        }
    }

    private static void copyLink(Context context, String link) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is the link itself, and the toast confirms the copy.
        clipboard.setPrimaryClip(ClipData.newPlainText(link, link));
        showToast(context, R.string._OutboundSharing_LinkCopied);
    }

    public static void copyCircleLink(Context context, Circle circle) {
        copyLink(context, buildShareLink(circle, ShareChannel.DIRECT_LINK));
    }

    public static void copyPostLink(Context context, Post post) {
        // The post link uses the post's topic rather than its object id, and unlike
        // buildPostShareLink it carries no sharer or channel pairs.
        copyLink(context, context.getString(R.string.KCWebAppURLString)
                + context.getString(R.string.KCPrefixDeepLinkPostQuery) + post.getTopic());
    }

    public static boolean hasContactsPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /** The names the device's contacts give their phone numbers, as fetchContacts last read them. */
    public static final Map<String, String> contactNames = new HashMap<>();

    /** The phone numbers of the device's contacts, read in the background. */
    public static Task<List<String>> fetchContacts(Context context) {
        // The application context is captured so the background work does not hold on to the
        // activity.
        Context appContext = context.getApplicationContext();
        return Task.callInBackground(() -> {
            // LinkedHashSet drops repeated numbers and keeps the contacts' order.
            Set<String> numbers = new LinkedHashSet<>();
            if (hasContactsPermission(appContext)) {
                try (Cursor cursor = appContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, null, null, null)) {
                    // A null cursor ends the loop at once and gives an empty list.
                    while (cursor != null && cursor.moveToNext()) {
                        if (!TextUtils.isEmpty(cursor.getString(0))) {
                            // Reduced to digits and '+': '(020) 555-01' becomes '02055501'.
                            // cacheMatchedUsers looks names up with the user's phone number, so
                            // only numbers stored in this form find a name.
                            numbers.add(cursor.getString(0).replaceAll("[^0-9+]", ""));
                            // One name per normalized number; a later contact with the same number
                            // overwrites the earlier name. This method never removes entries, so
                            // names from earlier reads stay in the map.
                            contactNames.put(cursor.getString(0).replaceAll("[^0-9+]", ""), cursor.getString(1));
                        }
                    }
                }
            }
            // Without the contacts permission the result is an empty list, not an error.
            return new ArrayList<>(numbers);
        });
    }

    public static Task<List<String>> loadContacts(Context context) {
        return fetchContacts(context);
    }

    /**
     * The users whose phone numbers are among these. Under the current user id, the outgoing cache
     * gets the matched users to suggest (status 0, contacts), the incoming cache the matched users
     * who are friends already; users with a sent request go in neither. The result is the number of
     * matched users.
     */
    public static Task<Integer> fetchContactMatches(List<String> phoneNumbers) {
        Map<String, Object> params = new HashMap<>();
        params.put("phoneNumbers", phoneNumbers);
        // Read before the call, so the results are filed under the user who asked even if the
        // current user changes while the cloud function runs.
        final String currentUserId = AppUser.getCurrentUserId();
        // onSuccess runs the caching on the UI thread, and only when the call succeeded; a failure
        // passes its error on through the returned task.
        return ParseCloud.<List<AppUser>>callFunctionInBackground("findUsersByPhoneNumbers", params).onSuccess(task -> cacheMatchedUsers(task.getResult(), currentUserId, 0,
                app.contacts.model.PendingRecord.getOutgoingCache(), app.contacts.model.PendingRecord.getIncomingCache()), Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Puts the matched users in the screens' caches for the current user: those to suggest, and
     * those who are friends already; users with a sent request go in neither. Each record has the
     * status (0 contacts, 1 Facebook friends) and the name the contacts (or the user) go by.
     * Returns the number of matched users.
     */
    private static int cacheMatchedUsers(List<AppUser> matched, String currentUserId, int status,
                                         Map<String, List<app.contacts.model.PendingRecord>> suggestedCache,
                                         Map<String, List<app.contacts.model.PendingRecord>> friendCache) {
        List<AppUser> matchedUsers = matched != null ? matched : new ArrayList<>();
        // The current user's local copy must exist here. Its friend ids decide which matches are
        // friends already.
        List<String> friendIds = CachedUser.findByObjectId(VelvilioApp.instance.getRealm(), currentUserId).getContactIds();
        app.data.realm.FriendRequestList sentRequests = app.data.realm.FriendRequestList.queryByUserId(VelvilioApp.instance.getRealm(), currentUserId);
        // Sent request ids are stored tab-separated. A user without a request record counts as
        // having sent none.
        List<String> sentRequestIds = sentRequests != null ? java.util.Arrays.asList(sentRequests.getSentRequestsOrEmpty().split("\t")) : new ArrayList<>();
        List<app.contacts.model.PendingRecord> suggestedRecords = new ArrayList<>();
        List<app.contacts.model.PendingRecord> friendRecords = new ArrayList<>();
        for (AppUser user : matchedUsers) {
            app.contacts.model.PendingRecord record = new app.contacts.model.PendingRecord(user, status);
            // The record's objectId field receives a name. For contacts (status 0) it is the
            // device name stored under the user's phone number, null when that exact number string
            // is not a key of contactNames; for any other status it is the user's display name.
            record.objectId = status == 0 ? contactNames.get(user.getPhoneNumber()) : user.getDisplayName();
            // Friendship is tested first, so a friend with a sent request still goes into
            // friendCache.
            if (friendIds.contains(user.getObjectId())) {
                friendRecords.add(record);
            } else if (!sentRequestIds.contains(user.getObjectId())) {
                suggestedRecords.add(record);
            }
        }
        // Both lists replace what the caches held for this user, even when they are empty.
        suggestedCache.put(currentUserId, suggestedRecords);
        friendCache.put(currentUserId, friendRecords);
        // The count covers every match, friends and users with sent requests included, not only
        // the suggested ones.
        return matchedUsers.size();
    }

    /** Uploads the device's contacts so that friends can be suggested from them. */
    public static Task<Object> syncContacts(Context context, boolean fromOnboarding) {
        // onSuccessTask: if reading the contacts fails, no cloud call is made and the error
        // reaches the returned task.
        return fetchContacts(context).onSuccessTask(task -> {
            Map<String, Object> params = new HashMap<>();
            params.put("phoneNumbers", task.getResult());
            params.put("onboarding", fromOnboarding);
            return ParseCloud.callFunctionInBackground("syncContacts", params);
        });
    }

    /**
     * Calls syncMatchingContacts with only the onboarding flag; no phone numbers are sent.
     */
    public static Task<Object> syncMatchingContacts(boolean fromOnboarding) {
        Map<String, Object> params = new HashMap<>();
        params.put("onboarding", fromOnboarding);
        return ParseCloud.callFunctionInBackground("syncMatchingContacts", params);
    }

    // endregion

    // region Settings kept in preferences

    public static String getS3BucketName(Context context) {
        // These getters return the empty string until saveAwsSettings or saveAliyunSettings has
        // stored a value.
        return preferences(context).getString("AWSS3BucketName", "");
    }

    public static String getS3RegionName(Context context) {
        return preferences(context).getString("AWSS3RegionName", "");
    }

    public static String getS3ImageUrlPrefix(Context context) {
        return preferences(context).getString("AWSS3ImageURLPrefix", "");
    }

    public static String getAliyunEndpoint(Context context) {
        return preferences(context).getString("AliyunOSSEndpoint", "");
    }

    public static String getAliyunBucketName(Context context) {
        return preferences(context).getString("AliyunOSSBucketName", "");
    }

    public static String getAliyunImageUrlPrefix(Context context) {
        return preferences(context).getString("AliyunOSSImageURLPrefix", "");
    }

    /** Stores the S3 settings; true when any of them changed. */
    public static boolean saveAwsSettings(Context context, String bucketName, String regionName, Boolean accelerationEnabled,
                                          String imageUrlPrefix, String videoUrlPrefix) {
        SharedPreferences preferences = preferences(context);
        // A null acceleration flag is stored as false.
        boolean acceleration = accelerationEnabled != null && accelerationEnabled;
        // Compared with the stored values, which default to null. The first save of any non-null
        // value therefore reports a change, while a null over a missing key does not.
        boolean changed = !TextUtils.equals(bucketName, preferences.getString("AWSS3BucketName", null))
                || !TextUtils.equals(regionName, preferences.getString("AWSS3RegionName", null))
                || acceleration != preferences.getBoolean("AWSS3AccelerationEnabled", false)
                || !TextUtils.equals(imageUrlPrefix, preferences.getString("AWSS3ImageURLPrefix", null))
                || !TextUtils.equals(videoUrlPrefix, preferences.getString("AWSS3VideoURLPrefix", null));
        // Written whether or not anything changed, with apply, so the new values can be read at
        // once while the disk write happens in the background.
        preferences.edit().putString("AWSS3BucketName", bucketName).putString("AWSS3RegionName", regionName)
                .putBoolean("AWSS3AccelerationEnabled", acceleration).putString("AWSS3ImageURLPrefix", imageUrlPrefix)
                .putString("AWSS3VideoURLPrefix", videoUrlPrefix).apply();
        return changed;
    }

    /** Stores the OSS settings; true when any of them changed. */
    public static boolean saveAliyunSettings(Context context, String endpoint, String bucketName, String imageUrlPrefix, String videoUrlPrefix) {
        SharedPreferences preferences = preferences(context);
        boolean changed = !TextUtils.equals(endpoint, preferences.getString("AliyunOSSEndpoint", null))
                || !TextUtils.equals(bucketName, preferences.getString("AliyunOSSBucketName", null))
                || !TextUtils.equals(imageUrlPrefix, preferences.getString("AliyunOSSImageURLPrefix", null))
                || !TextUtils.equals(videoUrlPrefix, preferences.getString("AliyunOSSVideoURLPrefix", null));
        // The same compare-then-write pattern as saveAwsSettings, without the boolean flag.
        preferences.edit().putString("AliyunOSSEndpoint", endpoint).putString("AliyunOSSBucketName", bucketName)
                .putString("AliyunOSSImageURLPrefix", imageUrlPrefix).putString("AliyunOSSVideoURLPrefix", videoUrlPrefix).apply();
        return changed;
    }

    /** The data maintenance record of this user and app version. */
    public static String buildMaintenanceRecord() {
        // Computed once and kept in currentRecord. If the user changes, the old value stays until
        // setCurrentRecord replaces it.
        if (currentRecord == null) {
            long version;
            try {
                // The long version code; when the package cannot be found, the version part is 0.
                version = appContext().getPackageManager().getPackageInfo(appContext().getPackageName(), 0).getLongVersionCode();
            } catch (PackageManager.NameNotFoundException e) {
                version = 0;
            }
            // The shape is userId-versionCode: user abc at version 120 gives 'abc-120', so each
            // user and each app version has its own record.
            currentRecord = AppUser.getCurrentUserId() + "-" + version;
        }
        return currentRecord;
    }

    public static void setCurrentRecord(String record) {
        currentRecord = record;
    }

    /** Adds the current record to the saved ones, so this maintenance check does not run again. */
    public static void saveDataMaintenanceRecord(Context context) {
        SharedPreferences preferences = preferences(context);
        // The set returned by getStringSet must not be modified, so it is copied before adding.
        Set<String> records = new HashSet<>(preferences.getStringSet("DataMaintenanceRecord", new HashSet<>()));
        records.add(buildMaintenanceRecord());
        preferences.edit().putStringSet("DataMaintenanceRecord", records).apply();
    }

    /** The region of the SIM, else of the network, else of the device's locale. */
    public static String getCountryCode(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM's country comes first; an empty result falls through to the network's country
        // and then to the locale's.
        String code = telephony != null ? telephony.getSimCountryIso() : null;
        if (TextUtils.isEmpty(code) && telephony != null) {
            code = telephony.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getCountry();
        }
        // ISO codes such as 'us' become upper case. With no SIM, network or locale country the
        // result is the empty string.
        return code.toUpperCase(Locale.ROOT);
    }

    /** The notification channel of the push's channel code. */
    public static String getChannelCode(int channelCode) {
        // Codes 1 to 7 map to their named notification channels. Any other code, 0 included, goes
        // to the generic channel.
        switch (channelCode) {
            case 1:
                return "velvilio_channel_one_to_one_chat";
            case 2:
                return "velvilio_channel_post_chat_regular";
            case 3:
                return "velvilio_channel_post_chat_mentioned";
            case 4:
                return "velvilio_channel_accepted_request";
            case 5:
                return "velvilio_channel_pending_request";
            case 6:
                return "velvilio_channel_post_from_starred";
            case 7:
                return "velvilio_channel_hot_post";
            default:
                return "velvilio_channel_other";
        }
    }

    // endregion

    // region Posts in lists and screens

    /** Up to three preview lines of the post: its topic, then its text lines. */
    public static void bindPostPreview(Resources resources, TextView line1, TextView line2, TextView line3, Post post, List<String> previewLines) {
        // The caller's list is refilled, so afterwards it holds exactly the lines found.
        // bindChatThumbnail reads the same list to decide whether the thumbnail shows.
        previewLines.clear();
        if (isPostLoaded(post)) {
            // The first lines of the post's words (getTopic is its search id, getBody a video thumbnail).
            if (!TextUtils.isEmpty(post.getSummary())) {
                for (String line : post.getSummary().split("\n")) {
                    // Blank lines are skipped and every kept line is trimmed.
                    if (!TextUtils.isEmpty(line.trim())) {
                        previewLines.add(line.trim());
                    }
                }
            }
        } else {
            // A post that is not loaded shows a single 'not found' line.
            previewLines.add(resources.getString(R.string._SinglePost_PostNotFound));
        }
        TextView[] views = {line1, line2, line3};
        for (int i = 0; i < views.length; i++) {
            // Only the first three lines show and unused views are set GONE; previewLines may
            // still hold more than three.
            views[i].setText(i < previewLines.size() ? previewLines.get(i) : "");
            views[i].setVisibility(i < previewLines.size() ? View.VISIBLE : View.GONE);
        }
    }

    public static void setPostPreviewTexts(Resources resources, TextView line1, TextView line2, TextView line3, Post post, List<String> previewLines) {
        bindPostPreview(resources, line1, line2, line3, post, previewLines);
    }

    /** The post's first picture; with no picture and no preview lines, the background colour alone. */
    /** The image view a thumbnail shows its picture in: the view itself, or the first image view inside it. */
    private static ImageView findThumbnailImage(View thumbnail) {
        // Only the view itself and its direct children are searched, not deeper levels.
        if (thumbnail instanceof ImageView) {
            return (ImageView) thumbnail;
        }
        if (thumbnail instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) thumbnail;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i) instanceof ImageView) {
                    return (ImageView) group.getChildAt(i);
                }
            }
        }
        return null;
    }

    /**
     * The post's first image, else its thumbnail, in the thumbnail view: an image view, or a
     * container whose first image view or, with none, whose background shows it.
     */
    public static void bindChatThumbnail(Resources resources, View thumbnail, Post post, List<String> previewLines, int backgroundColorId) {
        // The background colour is set first, so it shows behind a loading image and when there is
        // no image.
        thumbnail.setBackgroundColor(ResourcesCompat.getColor(resources, backgroundColorId, null));
        // The first image wins and the thumbnail comes second. A post that is not loaded gives no
        // URL.
        String url = isPostLoaded(post) && post.getImages() != null && !post.getImages().isEmpty() ? post.getImages().get(0)
                : isPostLoaded(post) ? post.getThumbnail() : null;
        ImageView image = findThumbnailImage(thumbnail);
        if (!TextUtils.isEmpty(url)) {
            thumbnail.setVisibility(View.VISIBLE);
            if (image != null) {
                // An image view gets the 60 dp centre-cropped thumbnail with the silver
                // placeholder.
                loadPostThumb(image, url, 60.0f);
            } else {
                // A container without an image view shows the picture as its own background,
                // through a view target.
                int size = dpToPx(60.0f);
                Glide.with(thumbnail.getContext()).load(buildResizedUrl(url, size, size))
                        .apply(RequestOptions.centerCropTransform())
                        .into(new com.bumptech.glide.request.target.CustomViewTarget<View, Drawable>(thumbnail) {
                            @Override
                            public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                view.setBackground(resource);
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                // On failure, and when the request is cleared, the background goes
                                // back to the plain colour.
                                view.setBackgroundColor(ResourcesCompat.getColor(resources, backgroundColorId, null));
                            }

                            @Override
                            protected void onResourceCleared(Drawable placeholder) {
                                view.setBackgroundColor(ResourcesCompat.getColor(resources, backgroundColorId, null));
                            }
                        });
            }
        } else {
            if (image != null) {
                // Clearing cancels an earlier request for a recycled view, so a late image cannot
                // appear.
                Glide.with(image.getContext()).clear(image);
                image.setImageDrawable(null);
            } else {
                Glide.with(thumbnail.getContext()).clear(thumbnail);
            }
            // With no picture the block still shows when there are no preview lines, so a post
            // without text keeps a coloured square; a post with text hides it.
            thumbnail.setVisibility(previewLines == null || previewLines.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    public static void bindPostThumbnail(Resources resources, View thumbnail, Post post, List<String> previewLines, int backgroundColorId) {
        bindChatThumbnail(resources, thumbnail, post, previewLines, backgroundColorId);
    }

    public static void setPostThumbnail(Resources resources, View thumbnail, Post post, List<String> previewLines, int backgroundColorId) {
        bindChatThumbnail(resources, thumbnail, post, previewLines, backgroundColorId);
    }

    public static void setChatThumbnail(Resources resources, View thumbnail, Post post, List<String> previewLines, int backgroundColorId) {
        bindChatThumbnail(resources, thumbnail, post, previewLines, backgroundColorId);
    }

    /** The circle status the server takes with a post: 1 when it is in circles, 0 when not. */
    public static int getCircleStatus(Post post) {
        // A post that is not loaded gives 0.
        return isRestrictedToCircles(post) ? 1 : 0;
    }

    /** Message send statuses: 0 sending, 1 sent, 2 failed; anything else counts as sent. */
    public static int getPrivacyLevel(int sendStatus) {
        // Example: 2 stays 2, while 5 or -1 become 1.
        return sendStatus >= 0 && sendStatus <= 2 ? sendStatus : 1;
    }

    /** Fetches the post from the server when it is older than maxAgeSeconds; the post either way. */
    public static Task<Post> loadPostWithTimeout(Post post, int maxAgeSeconds) {
        // Only Parse objects can be refreshed; any other post, such as a local copy, comes back at
        // once.
        if (!(post instanceof ParseObject)) {
            return Task.forResult(post);
        }
        ParseObject object = (ParseObject) post;
        // Age is measured from the server's updatedAt, not from the time of fetching. With
        // maxAgeSeconds 60, a post updated 30 s ago comes back unfetched, while one updated 90 s
        // ago is fetched.
        if (object.isDataAvailable() && object.getUpdatedAt() != null
                && System.currentTimeMillis() - object.getUpdatedAt().getTime() < TimeUnit.SECONDS.toMillis(maxAgeSeconds)) {
            return Task.forResult(post);
        }
        // A failed fetch faults the returned task; onSuccess passes the error on instead of the
        // post.
        return object.fetchInBackground().onSuccess(task -> post);
    }

    public static Task<Post> loadPostTask(Post post, int maxAgeSeconds) {
        return loadPostWithTimeout(post, maxAgeSeconds);
    }

    public static Task<Post> checkPostAccess(Post post, int maxAgeSeconds) {
        return loadPostWithTimeout(post, maxAgeSeconds);
    }

    /** Closes the screen when the post it shows was deleted. */
    public static void handlePostDeleted(Activity activity, Post post, String postId, String deletedPostId) {
        // Finishes when the post is not loaded as well as when the ids match; with a null postId
        // it finishes only for a post that is not loaded.
        if (!isPostLoaded(post) || (postId != null && postId.equals(deletedPostId))) {
            activity.finish();
        }
    }

    public static void handleDeletedPost(Activity activity, Post post, String postId, String deletedPostId) {
        handlePostDeleted(activity, post, postId, deletedPostId);
    }

    public static void handleLocalPostDeleted(Activity activity, Post post, String postId, String deletedPostId) {
        handlePostDeleted(activity, post, postId, deletedPostId);
    }

    /** Closes the screen when the circle it shows was left or is gone. */
    public static void handleCircleLeft(Activity activity, Circle circle, String leftCircleId) {
        // Past the first test the circle is non-null, so getObjectId is reached only for a loaded
        // circle.
        if (!isUserActive(circle) || circle.getObjectId().equals(leftCircleId)) {
            activity.finish();
        }
    }

    /** The wall of the circle drops the post when it is no longer in that circle. */
    public static void removePostFromCircle(Activity activity, Circle circle, String leftCircleId) {
        handleCircleLeft(activity, circle, leftCircleId);
    }

    /** The server's new app config: the storage settings come with it. */
    public static void handleAppConfigUpdate(Context context) {
        // Reads the config held locally. Absent keys arrive as null strings or false.
        ParseConfig config = ParseConfig.getCurrentConfig();
        // The change flags returned by both savers are not used here.
        saveAwsSettings(context, config.getString("AWSS3BucketName"), config.getString("AWSS3RegionName"),
                config.getBoolean("AWSS3AccelerationEnabled"), config.getString("AWSS3ImageURLPrefix"),
                config.getString("AWSS3VideoURLPrefix"));
        saveAliyunSettings(context, config.getString("AliyunOSSEndpoint"), config.getString("AliyunOSSBucketName"),
                config.getString("AliyunOSSImageURLPrefix"), config.getString("AliyunOSSVideoURLPrefix"));
    }

    // endregion

    // region Sharing

    /** A QR code of the text, size pixels wide, in the two colour resources. */
    public static Bitmap createQrBitmap(String text, int size, int foregroundColorId, int backgroundColorId) throws com.google.zxing.WriterException {
        try {
            // QRCodeWriter returns a bit matrix in which true marks a dark module.
            com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter()
                    .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, size, size);
            int foreground = ContextCompat.getColor(appContext(), foregroundColorId);
            int background = ContextCompat.getColor(appContext(), backgroundColorId);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Row-major: pixel (x, y) sits at index y * size + x, so with size 200 the
                    // pixel (3, 1) is at 203.
                    pixels[y * size + x] = matrix.get(x, y) ? foreground : background;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (com.google.zxing.WriterException e) {
            throw e;
        }
    }

    // endregion

    // region WeChat sharing

    /** Shares a link to WeChat: to a chat, or to Moments when toMoments is set. */
    private static void shareLinkToWeChat(String title, String description, Bitmap thumbnail, String link, boolean toMoments) {
        // A null title or description is sent as an empty string.
        WeChatManager.shareWebpage(title != null ? title : "", description != null ? description : "", thumbnail, link, toMoments);
    }

    /** The link of a post, with the sharer and the channel it goes out on. */
    private static String buildPostShareLink(Post post, ShareChannel channel) {
        Context context = appContext();
        // The same shape as buildShareLink, but keyed by the post's topic.
        return context.getString(R.string.KCWebAppURLString) + context.getString(R.string.KCPrefixDeepLinkPostQuery)
                + post.getTopic() + "&" + context.getString(R.string.KCDeepLinkUserIdKey) + "=" + AppUser.getCurrentUserId()
                + "&" + context.getString(R.string.KCDeepLinkUTMSourceKey) + "=" + channel.name().toLowerCase(Locale.ROOT);
    }

    /** A small copy of what the view shows, for the thumbnail of a WeChat message (WeChat takes up to 32 KB). */
    private static Bitmap captureThumbnail(View view) {
        // A view that has not been laid out (zero width or height) gives no thumbnail, and the
        // share goes out without one.
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        Bitmap full = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(full));
        // Scaled to fit a 150 px box while keeping the aspect ratio: a 1080 by 1920 view gets
        // scale min(0.139, 0.078125) = 0.078125 and becomes 84 by 150.
        int side = 150;
        float scale = Math.min((float) side / full.getWidth(), (float) side / full.getHeight());
        // Math.max keeps each side at least 1 px, even for very thin views.
        return Bitmap.createScaledBitmap(full, Math.max(1, Math.round(full.getWidth() * scale)),
                Math.max(1, Math.round(full.getHeight() * scale)), true);
    }

    private static void trackWeChatShare(String eventName, String language, ScreenType screenType) {
        // Properties for the 'Outbound Share' category with the given language, plus the readable
        // screen name from getScreenName.
        com.segment.analytics.Properties properties = AnalyticsTracker.buildProperties("Outbound Share", language);
        properties.putValue("Screen", getScreenName(screenType));
        AnalyticsTracker.trackEvent(eventName, properties);
    }

    /** Shares the circle's link to a WeChat chat or to Moments. */
    public static void sendCircleToWeChat(Circle circle, boolean toMoments) {
        // No thumbnail. The subtitle is the fixed share-circle text, and the link carries the
        // chosen channel.
        shareLinkToWeChat(circle.getName(), appContext().getString(R.string._ShareScreenshotView_ShareCircleSubtitle), null,
                buildShareLink(circle, toMoments ? ShareChannel.WECHAT_MOMENTS : ShareChannel.WECHAT_CHAT), toMoments);
    }

    /** Adds the two WeChat items of a circle to the sheet; each shares and closes the sheet. */
    public static void shareCircle(Circle circle, ScreenType screenType, Context context, ActionSheet actionSheet) {
        // Only adds the items; showing the sheet is up to the caller.
        actionSheet.addItem(context.getString(R.string._CircleProfile_ShareCircleToWeChatChat), view -> {
            trackWeChatShare("Share Circle to WeChat Chat", circle.getLanguage(), screenType);
            sendCircleToWeChat(circle, false);
            actionSheet.dismiss();
        });
        actionSheet.addItem(context.getString(R.string._CircleProfile_ShareCircleToWeChatMoments), view -> {
            trackWeChatShare("Share Circle to WeChat Moments", circle.getLanguage(), screenType);
            sendCircleToWeChat(circle, true);
            actionSheet.dismiss();
        });
    }

    /** A sheet titled by titleId whose WeChat items share the circle, with the screen as thumbnail. */
    public static void shareCircleScreenshot(Circle circle, int titleId, ScreenType screenType, Context context, Window window, View parent) {
        // Captured before the sheet exists, so the thumbnail shows the screen beneath it. Both
        // items reuse this one bitmap.
        Bitmap thumbnail = captureThumbnail(parent);
        ActionSheet actionSheet = new ActionSheet(context, context.getString(titleId), window);
        actionSheet.addItem(context.getString(R.string._OutboundSharing_ShareToWeChatChat), view -> {
            trackWeChatShare("Share Circle to WeChat Chat", circle.getLanguage(), screenType);
            shareLinkToWeChat(circle.getName(), context.getString(titleId), thumbnail, buildShareLink(circle, ShareChannel.WECHAT_CHAT), false);
            actionSheet.dismiss();
        });
        actionSheet.addItem(context.getString(R.string._OutboundSharing_ShareToWeChatMoments), view -> {
            trackWeChatShare("Share Circle to WeChat Moments", circle.getLanguage(), screenType);
            shareLinkToWeChat(circle.getName(), context.getString(titleId), thumbnail, buildShareLink(circle, ShareChannel.WECHAT_MOMENTS), true);
            actionSheet.dismiss();
        });
        // Shown at the bottom of parent, with no offset.
        actionSheet.showAtLocation(parent, android.view.Gravity.BOTTOM, 0, 0);
    }

    /** After a circle is created: the sheet that offers to share it to WeChat. */
    public static void showCircleCreatedAndShare(Circle circle, int titleId, ScreenType screenType, Context context, Window window, View parent) {
        shareCircleScreenshot(circle, titleId, screenType, context, window, parent);
    }

    /** Adds the two WeChat items of a post to the sheet; each shares and closes the sheet. */
    public static void shareToWeChat(PostChatState state, ScreenType screenType, Context context, ActionSheet actionSheet) {
        LocalPost post = state.post;
        // The post's title and text fill the WeChat card, with no thumbnail in this variant.
        actionSheet.addItem(context.getString(R.string._OutboundSharing_ShareToWeChatChat), view -> {
            trackWeChatShare("Share Post to WeChat Chat", post.getObjectId(), screenType);
            shareLinkToWeChat(post.getTitle(), post.getText(), null, buildPostShareLink(post, ShareChannel.WECHAT_CHAT), false);
            actionSheet.dismiss();
        });
        actionSheet.addItem(context.getString(R.string._OutboundSharing_ShareToWeChatMoments), view -> {
            trackWeChatShare("Share Post to WeChat Moments", post.getObjectId(), screenType);
            shareLinkToWeChat(post.getTitle(), post.getText(), null, buildPostShareLink(post, ShareChannel.WECHAT_MOMENTS), true);
            actionSheet.dismiss();
        });
    }

    /** A sheet titled by titleId whose WeChat items share the post, with the screen as thumbnail. */
    public static void shareToWeChat(PostChatState state, int titleId, ScreenType screenType, Context context, Window window, View parent) {
        LocalPost post = state.post;
        Bitmap thumbnail = captureThumbnail(parent);
        ActionSheet actionSheet = new ActionSheet(context, context.getString(titleId), window);
        actionSheet.addItem(context.getString(R.string._OutboundSharing_ShareToWeChatChat), view -> {
            trackWeChatShare("Share Post to WeChat Chat", post.getObjectId(), screenType);
            shareLinkToWeChat(post.getTitle(), post.getText(), thumbnail, buildPostShareLink(post, ShareChannel.WECHAT_CHAT), false);
            actionSheet.dismiss();
        });
        actionSheet.addItem(context.getString(R.string._OutboundSharing_ShareToWeChatMoments), view -> {
            trackWeChatShare("Share Post to WeChat Moments", post.getObjectId(), screenType);
            shareLinkToWeChat(post.getTitle(), post.getText(), thumbnail, buildPostShareLink(post, ShareChannel.WECHAT_MOMENTS), true);
            actionSheet.dismiss();
        });
        actionSheet.showAtLocation(parent, android.view.Gravity.BOTTOM, 0, 0);
    }

    public static void sharePostToWeChat(PostChatState state, int titleId, ScreenType screenType, Context context, Window window, View parent) {
        shareToWeChat(state, titleId, screenType, context, window, parent);
    }

    public static void shareNewPostToWeChat(PostChatState state, int titleId, ScreenType screenType, Context context, Window window, View parent) {
        shareToWeChat(state, titleId, screenType, context, window, parent);
    }

    public static void shareScreenshotPost(PostChatState state, int titleId, ScreenType screenType, Context context, Window window, View parent) {
        shareToWeChat(state, titleId, screenType, context, window, parent);
    }

    private static void shareUser(User user, ScreenType screenType, boolean isSelf, ActionSheet actionSheet, View option, boolean toMoments) {
        Context context = option.getContext();
        // The username is the fallback, so a user without a display name still gets a title.
        String title = getDisplayName(user, user.getUsername(), 0);
        String description = context.getString(isSelf ? R.string._ShareScreenshotView_ShareCurrentUserSubtitle : R.string._ShareScreenshotView_ShareUserSubtitle);
        // User shares are tracked without a language.
        trackWeChatShare(toMoments ? "Share User to WeChat Moments" : "Share User to WeChat Chat", null, screenType);
        shareLinkToWeChat(title, description, null, buildShareLink(user, toMoments ? ShareChannel.WECHAT_MOMENTS : ShareChannel.WECHAT_CHAT), toMoments);
        actionSheet.dismiss();
    }

    /** The item of the profile share sheet that shares the user to a WeChat chat. */
    public static void shareUserToWeChatChat(User user, ScreenType screenType, boolean isSelf, ActionSheet actionSheet, View option) {
        shareUser(user, screenType, isSelf, actionSheet, option, false);
    }

    /** The item of the profile share sheet that shares the user to WeChat Moments. */
    public static void shareUserToMoments(User user, ScreenType screenType, boolean isSelf, ActionSheet actionSheet, View option) {
        shareUser(user, screenType, isSelf, actionSheet, option, true);
    }

    // endregion

    // region Facebook

    /** The Facebook auth data (id, access_token, expiration_date) the current user is linked with, or null. */
    @SuppressWarnings("unchecked")
    private static Map<String, String> getFacebookAuthData() {
        AppUser user = AppUser.getCurrentUser();
        // Null when there is no current user or the user is not linked to Facebook.
        if (user == null || !ParseFacebookUtils.isLinked(user)) {
            return null;
        }
        Map<String, Object> authData = user.getMap("authData");
        Object facebook = authData != null ? authData.get("facebook") : null;
        // The facebook entry must be a map; otherwise the result is null.
        return facebook instanceof Map ? (Map<String, String>) facebook : null;
    }

    /** Whether the current user is linked with Facebook and its token is unexpired; the trait is updated. */
    public static void checkFacebookLink(boolean fromOnboarding) {
        // Only the analytics trait update runs here.
        AnalyticsTracker.updateFacebookLinkTrait();
    }

    /** The current user's Facebook access token; fails when the user is not linked with Facebook. */
    public static Task<String> getFacebookTokenTask() {
        Map<String, String> authData = getFacebookAuthData();
        // A missing or empty access_token fails the task rather than returning an empty token.
        if (authData == null || TextUtils.isEmpty(authData.get("access_token"))) {
            return Task.forError(new IllegalStateException("Not linked with Facebook"));
        }
        return Task.forResult(authData.get("access_token"));
    }

    /** Whether the user allowed the app to see their Facebook friends (the user_friends permission). */
    public static Task<Boolean> fetchFacebookFriendPermission() {
        // If the token task fails, onSuccessTask skips the cloud call and the error reaches the
        // result.
        return getFacebookTokenTask().onSuccessTask(task -> {
            Map<String, Object> params = new HashMap<>();
            params.put("accessToken", task.getResult());
            return ParseCloud.<Boolean>callFunctionInBackground("hasFacebookFriendsPermission", params);
        });
    }

    /**
     * Matches the user's Facebook friends on the server (the app's users linked with them) and
     * puts them in the Facebook friends screen's caches: suggested users in the pending cache,
     * friends already in the blocked cache. The result is the number of matched users.
     */
    public static Task<Integer> fetchFacebookFriends(String accessToken) {
        Map<String, Object> params = new HashMap<>();
        params.put("accessToken", accessToken);
        final String currentUserId = AppUser.getCurrentUserId();
        // Status 1, so record names come from the users' display names. Results go to the pending
        // and blocked caches under the current user id.
        return ParseCloud.<List<AppUser>>callFunctionInBackground("searchFacebookFriends", params).onSuccess(task -> cacheMatchedUsers(task.getResult(), currentUserId, 1,
                app.contacts.model.PendingRecord.getPendingCache(), app.contacts.model.PendingRecord.getBlockedCache()), Task.UI_THREAD_EXECUTOR);
    }

    /** Reverts the user after a failed Facebook link and tells why it failed. */
    public static void handleFacebookLinkError(Context context, AppUser appUser, Exception error) {
        // Reverted first, so the unsaved link change does not stay on the local user.
        appUser.revert();
        ParseError parseError = new ParseError(context, error, true);
        // The already-linked and no-connection codes are checked before the message text. The last
        // case puts the code number into the shown text.
        int code = parseError.getCode2();
        if (code == com.parse.ParseException.ACCOUNT_ALREADY_LINKED) {
            showAlertDialog(context, R.string._Settings_FacebookAccountError308);
        } else if (code == com.parse.ParseException.CONNECTION_FAILED) {
            showAlertDialog(context, R.string._Settings_FacebookAccountErrorNoInternet);
        } else if (error != null && error.getMessage() != null && error.getMessage().contains("OAuthException")) {
            showAlertDialog(context, R.string._Settings_FacebookAccountErrorOAuthException);
        } else {
            showAlertDialog(context, context.getString(R.string._Settings_FacebookAccountErrorUnknown, String.valueOf(code)));
        }
    }

    public static void showLinkError(Context context, AppUser appUser, Exception error) {
        handleFacebookLinkError(context, appUser, error);
    }

    // endregion

    // region Task continuations

    /** Passes a finished task's result, or its error, on to the completion source. */
    private static void forward(bolts.TaskCompletionSource taskCompletionSource, Task task) {
        // The try setters do nothing when the source is already complete, so forwarding a second
        // time cannot throw.
        if (task.isCancelled()) {
            taskCompletionSource.trySetCancelled();
        } else if (task.isFaulted()) {
            taskCompletionSource.trySetError(task.getError());
        } else {
            // Cancelled is tested before faulted, and only a task that is neither passes on its
            // result.
            taskCompletionSource.trySetResult(task.getResult());
        }
    }

    public static void onCallbackTaskDone(bolts.TaskCompletionSource taskCompletionSource, Task task) {
        forward(taskCompletionSource, task);
    }

    public static void onComputeDistanceDone(bolts.TaskCompletionSource taskCompletionSource, Task task) {
        forward(taskCompletionSource, task);
    }

    /** The host answered when the task did not fail; the name and value are logged with a failure. */
    public static void onPingHostDone(bolts.TaskCompletionSource taskCompletionSource, String name, int value, Task task) {
        if (task.isFaulted()) {
            // Only logs the failure; the task's outcome is forwarded unchanged.
            android.util.Log.w("AppUtils", "ping " + name + " (" + value + ") failed", task.getError());
        }
        forward(taskCompletionSource, task);
    }

    public static void onSyncItemsDone(String name, List items, Map params, bolts.TaskCompletionSource taskCompletionSource, Task task) {
        if (task.isFaulted()) {
            android.util.Log.w("AppUtils", name + " of " + (items != null ? items.size() : 0) + " items failed", task.getError());
        }
        forward(taskCompletionSource, task);
    }

    public static void onSyncWithParamsDone(String name, Map params, bolts.TaskCompletionSource taskCompletionSource, Task task) {
        if (task.isFaulted()) {
            android.util.Log.w("AppUtils", name + " " + params + " failed", task.getError());
        }
        forward(taskCompletionSource, task);
    }

    /**
     * Logs only. Nothing is completed, and successes are silent.
     */
    private static void logFailure(String what, boolean flag, Task task) {
        if (task.isFaulted()) {
            android.util.Log.w("AppUtils", what + " (" + flag + ") failed", task.getError());
        }
    }

    public static void onLoadContactSuggestionsDone(boolean flag, Task task) {
        logFailure("loading contact suggestions", flag, task);
    }

    public static void onLoadFriendSuggestionsDone(String name, boolean flag, Task task) {
        logFailure("loading friend suggestions " + name, flag, task);
    }

    public static void onSyncCircleFriendsDone(boolean flag, Task task) {
        logFailure("syncing circle friends", flag, task);
    }

    public static void onUserCircleCountsFetched(boolean flag, Task task) {
        logFailure("fetching user circle counts", flag, task);
    }

    public static void onUserCircleCountsUpdated(boolean flag, Task task) {
        logFailure("updating user circle counts", flag, task);
    }

    /** The scanned code was read: the wait view goes and the link opens, or the code is reported as not recognised. */
    public static void onParseQrCodeDone(WaitView waitView, ScanSource scanSource, DeepLinkParser deepLinkParser, Context context, Task task) {
        // The wait view is dismissed first, whatever the outcome.
        waitView.dismiss();
        // A faulted task short-circuits, so openDeepLink runs only after a successful read.
        if (task.isFaulted() || !openDeepLink(context, deepLinkParser, scanSource)) {
            showToastResId(R.string._QRCodes_QRCodeNotRecognizedError);
        }
    }

    /** As onParseQrCodeDone; with flag unset a code that is no link of the app is passed over silently. */
    public static void onQrCodeHandled(WaitView waitView, ScanSource scanSource, DeepLinkParser deepLinkParser, Context context, boolean flag, Task task) {
        waitView.dismiss();
        // With flag unset nothing is shown on failure, but a good link still opens.
        if ((task.isFaulted() || !openDeepLink(context, deepLinkParser, scanSource)) && flag) {
            showToastResId(R.string._QRCodes_QRCodeNotRecognizedError);
        }
    }

    // endregion

    // region Lists, hashtags and local broadcasts

    /** The locally stored users of the ids, in their order; ids with no stored user are passed over. */
    public static List<User> findUsersByIds(List<String> userIds) {
        List<User> users = new ArrayList<>();
        if (userIds != null) {
            for (String userId : userIds) {
                // findUserById returns an object without data for any unknown non-empty id, so
                // only null or empty ids drop out here.
                User user = findUserById(userId, null);
                if (user != null) {
                    users.add(user);
                }
            }
        }
        return users;
    }

    /** The ids of first that are not in second, in first's order. */
    public static List<String> subtractLists(List<String> first, List<String> second) {
        List<String> result = new ArrayList<>();
        if (first != null) {
            for (String id : first) {
                // A null second list keeps all of first, and duplicates in first are kept.
                if (second == null || !second.contains(id)) {
                    result.add(id);
                }
            }
        }
        return result;
    }

    /** The hashtags of the text, each once, written as "#a #b". */
    public static String formatHashtags(String text) {
        StringBuilder builder = new StringBuilder();
        // Integer.MAX_VALUE removes the limit: '#a b #a' gives '#a #b'.
        for (String hashtag : parseHashtags(text, Integer.MAX_VALUE)) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append('#').append(hashtag);
        }
        return builder.toString();
    }

    public static void startActivityWithList(Context context, Class<?> activityClass, String key, ArrayList<String> values) {
        Intent intent = new Intent(context, activityClass);
        // The list travels as a string ArrayList extra under key.
        intent.putStringArrayListExtra(key, values);
        context.startActivity(intent);
    }

    /** Sends the local broadcast named by the string resource. */
    public static void postNotification(int nameId) {
        // The string resource gives the name of the broadcast.
        com.parse.ParseCloud.broadcastLocalById(nameId);
    }

    /** Sends the local broadcast named by the string resource, with one string extra. */
    public static void postNotification(int nameId, String key, String value) {
        com.parse.ParseCloud.broadcastLocalString(nameId, key, value);
    }

    // endregion

    // region Storage settings

    /** The S3 region of the saved settings. */
    public static com.amazonaws.regions.Region getS3Region(Context context) {
        // Uses the region name saved by saveAwsSettings, which is empty until the server config
        // has been stored.
        return com.amazonaws.regions.Region.getRegion(getS3RegionName(context));
    }

    // endregion
}
