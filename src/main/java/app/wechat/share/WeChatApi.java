/*
 * Builds the WeChat SDK client from the wechat_app_id string resource and registers that id in the
 * constructor; send hands a request to the SDK and returns the SDK's boolean outcome.
 */
package app.wechat.share;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import me.velvilio.velvilio.R;

public class WeChatApi {
    public final IWXAPI wxApi;

    public WeChatApi(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context, context.getString(R.string.wechat_app_id), true);
        wxApi.registerApp(context.getString(R.string.wechat_app_id));
    }

    public boolean send(BaseReq request) {
        return wxApi.sendReq(request);
    }
}
