/*
 * Checks that sharing a circle to Moments starts the WeChat app with the right send request. The
 * SDK is made to see WeChat as installed by registering its package with the signature string the
 * SDK compares against, read by reflection from WXApiImplComm. A user is logged in, and
 * AppUtils.sendCircleToWeChat is called with a circle object that exists only locally. The started
 * intent's extras are checked: target package, title, description, the web page URL with circle
 * id, user id and source, and the timeline scene.
 */
package app.wechat.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import com.parse.ParseObject;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import app.chat.invite.Circle;
import app.helpers.AppUtils;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;

/** Sharing a circle to WeChat Moments: the request the app hands the installed WeChat app. */
@RunWith(RobolectricTestRunner.class)
public class WeChatManagerTest {

    @Test
    public void circleLinkIsSentToWeChatMoments() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the phone has WeChat installed (the SDK checks the package and its signing certificate)
        Class<?> comm = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm");
        // The field is not public, so reflection reads it; its value is used only to build a
        // matching Signature.
        Field signature = comm.getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        // Robolectric's package manager then returns this package when the SDK looks WeChat up.
        shadowOf(app.getPackageManager()).installPackage(weChat);

        // A logged-in user is needed because the shared URL carries the current user's objectId as
        // uid.
        JSONObject me = Server.createUser(null);
        Server.await(ParseUser.becomeInBackground(Server.rest("GET", "login?username=" + me.getString("username")
                + "&password=secret12", null).getString("sessionToken")));
        // Gives a Circle with id circle1 without fetching or saving; only its name is set.
        Circle circle = ParseObject.createWithoutData(Circle.class, "circle1");
        circle.put("name", "Hikers");

        // the circle's "share to Moments" item
        AppUtils.sendCircleToWeChat(circle, true);

        // The request is started from the application context, so it is read from the
        // application's shadow.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertNotNull("the request goes to WeChat", sent);
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals("Hikers", sent.getStringExtra("_wxobject_title"));
        assertEquals(app.getString(R.string._ShareScreenshotView_ShareCircleSubtitle), sent.getStringExtra("_wxobject_description"));
        // The expected URL is the web app base URL plus the circle id, the user id and the Moments
        // source tag.
        assertEquals(app.getString(R.string.KCWebAppURLString) + "?c=circle1&uid=" + me.getString("objectId") + "&utm_source=wechat_moments",
                sent.getStringExtra("_wxwebpageobject_webpageUrl"));
        // Defaulting to -1 makes a missing scene extra fail instead of matching.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }
}
