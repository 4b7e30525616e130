/*
 * Gathers WeChat sharing, WeChat login and Parse account linking behind static methods that go
 * through one stored instance. getInstance must be called with a Context before isInstalled,
 * shareWebpage or linkWeChat, because they read the instance field directly. Linking runs in two
 * stages: WeChatAuth.requestAuth yields a credential map, then linkWithResult removes userExists
 * and links the rest to the ParseUser under the wechat auth type. On failure, handleLinkError
 * reverts the user and shows an alert. The auth and share objects wrap the same WeChatApi.
 */
package app.wechat.share;

import android.content.Context;
import android.graphics.Bitmap;

import app.chat.invite.AppUser;
import app.helpers.AppUtils;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;

public class WeChatManager {
    /**
     * Set on the first getInstance call; a Context passed to later calls is ignored.
     */
    public static WeChatManager instance;

    public final WeChatApi api;

    public final WeChatAuth auth;
    public final WeChatApiHolder share;

    public WeChatManager(Context context) {
        api = new WeChatApi(context);

        auth = new WeChatAuth(api);
        share = new WeChatApiHolder(api);
    }

    public static WeChatManager getInstance(Context context) {
        if (instance == null)
            instance = new WeChatManager(context);

        return instance;
    }

    public static boolean isInstalled() {
        return instance.api.wxApi.isWXAppInstalled();
    }

    public static void shareWebpage(final String title, final String description, final Bitmap image, final String url, final boolean shareToTimeline) {
        WeChatApi shareApi = instance.share.api;
        // Trim url, title and description to length limits
        WXWebpageObject webpage = new WXWebpageObject();
        // Over-long text is cut one character below its limit: a 10241-character url keeps its
        // first 10239 characters, and one of exactly 10240 is kept whole; title and description
        // are cut the same way at 511 and 1023.
        webpage.webpageUrl = url.length() > 10240 ? url.substring(0, 10239) : url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title.length() > 512 ? title.substring(0, 511) : title;
        message.description = description.length() > 1024 ? description.substring(0, 1023) : description;
        message.setThumbImage(image);
        SendMessageToWX.Req request = new SendMessageToWX.Req();
        // Each share request gets a random 10-character transaction id.
        request.transaction = AppUtils.randomAlphanumeric(10);
        request.message = message;
        // 1 shares to the timeline, 0 to a chat session
        request.scene = shareToTimeline ? 1 : 0;
        shareApi.send(request);
    }

    public static Task<Map<String, Object>> fetchUserInfo() {
        // Runs the Parse cloud function getUserInfoFromWeChat with an empty parameter map and
        // returns its result as a Bolts task.
        return ParseCloud.callFunctionInBackground("getUserInfoFromWeChat", Collections.emptyMap());
    }

    public static boolean isLinked(ParseUser appUser) {
        // A null user counts as not linked.
        if (appUser != null)
            return appUser.isLinked("wechat");

        return false;
    }


    public static Task<Void> linkWeChat(ParseUser appUser) {
        // Request WeChat auth first
        return instance.auth.requestAuth().onSuccessTask(task -> linkWithResult(appUser, task));
    }

    /**
     * Links the user with the credential data of a finished WeChat auth request.
     */
    public static Task<Void> linkWithResult(ParseUser appUser, Task task) {
        // Extract user data
        Map<String, String> linkData = (Map<String, String>)task.getResult();

        // Copy the credential data without the userExists flag
        Map<String, String> wechatData = new HashMap<>(linkData);
        // The map from the auth task is copied, so the original keeps its userExists entry and
        // only the copy sent as auth data loses it.
        wechatData.remove("userExists");

        // Link the credentials to the Parse user
        return appUser.linkWithInBackground("wechat", wechatData);
    }

    public static Task<Void> unlinkWeChat(ParseUser appUser) {
        return appUser.unlinkFromInBackground("wechat");
    }


    public static void handleLinkError(Context context, AppUser appUser, Exception error) {
        // revert is called before the alert is chosen by Parse error code: ACCOUNT_ALREADY_LINKED
        // gets its own message, and any other code gets the generic one.
        appUser.revert();

        if (new ParseError(context, error, true).getCode2() == ParseException.ACCOUNT_ALREADY_LINKED) {
            AppUtils.showAlertDialog(context, R.string._Settings_WeChatAccountErrorAlreadyLinkedToAnotherUser);
        } else {
            AppUtils.showAlertDialog(context, R.string._Error_Generic);
        }
    }

    public static Void forwardTaskResult(TaskCompletionSource tcs, Task task) throws Exception {
        // A cancelled task is not faulted, so it falls into the setResult branch with a null
        // result; setResult and setError throw if tcs is already completed.
        if (!task.isFaulted())
            tcs.setResult(task.getResult());
        else
            tcs.setError(task.getError());

        return null;
    }
}
