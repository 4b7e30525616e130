/*
 * Sends a WeChat login request and returns a Bolts task that stays pending until onAuthResult is
 * called with the outcome. authSource and authState hold one request at a time, and each
 * requestAuth call replaces them; onAuthResult needs a prior requestAuth because authSource is
 * null until then.
 */
package app.wechat.share;

import app.helpers.AppUtils;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.Map;

public class WeChatAuth {
    public final WeChatApi api;

    public String authState;
    public TaskCompletionSource<Map<String, String>> authSource;

    public WeChatAuth(WeChatApi api) {
        this.api = api;
    }

    public Task<Map<String, String>> requestAuth() {
        if (!api.wxApi.isWXAppInstalled())
            return Task.forError(new Exception("WeChat is not installed"));

        authSource = new TaskCompletionSource<>();

        // A fresh 34-character random state is made for each request, sent with it and kept in
        // authState.
        authState = AppUtils.randomAlphanumeric(34);
        SendAuth.Req request = new SendAuth.Req();
        request.scope = "snsapi_userinfo";
        request.state = authState;
        api.wxApi.sendReq(request);

        return authSource.getTask();
    }

    /**
     * setError and setResult throw if authSource is already completed, while the unknown-return
     * branch uses trySetError, which returns false in that case instead.
     */
    public Void onAuthResult(Task result) throws Exception {
        // Pass the error, the user data or an unknown-return error on to the pending request
        if (result.isFaulted()) {
            authSource.setError(result.getError());
        } else if (result.getResult() instanceof Map) {
            Map<String, String> userData = (Map)result.getResult();
            authSource.setResult(userData);
        } else {
            authSource.trySetError(new Exception("Unknown return"));
        }

        return null;
    }
}
