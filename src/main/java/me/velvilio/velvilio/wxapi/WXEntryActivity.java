package me.velvilio.velvilio.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.parse.ParseCloud;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import app.wechat.share.WeChatAuth;
import app.wechat.share.WeChatManager;
import app.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry activity that receives the WeChat SDK callbacks.
 */

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    try {
      Intent intent = getIntent();
      // The processing would invoke two callback functions: onReq(BaseReq) and onResp(BaseResp)
      WeChatManager.instance.api.wxApi.handleIntent(intent, this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Stored so that a later getIntent call returns this intent rather than the one that started
    // the activity.
    setIntent(intent);
    // The processing would invoke two callback functions: onReq(BaseReq) and onResp(BaseResp)
    WeChatManager.instance.api.wxApi.handleIntent(intent, this);
  }

  @Override
  public void onReq(BaseReq baseReq) {
    // Do nothing since no need for this app
  }

  @Override
  public void onResp(BaseResp baseResp) {
    if (baseResp instanceof SendAuth.Resp) {
      SendAuth.Resp resp = (SendAuth.Resp) baseResp;

      WeChatAuth weChatAuth = WeChatManager.instance.auth;
      // Responses with no pending auth request are ignored and the activity just closes.
      if (weChatAuth.authSource != null) {
        // Check the state to see whether or not it is consistent with the state which was sent to WeChat
        String expectedAuthState = weChatAuth.authState;
        // A missing or mismatched state is handled the same way as ERR_USER_CANCEL, and the code
        // is never sent to the backend.
        if (resp.state == null || !resp.state.equals(expectedAuthState)) {
          weChatAuth.authSource.setCancelled();
          finish();
          return;
        }

        switch (resp.errCode) {
          case BaseResp.ErrCode.ERR_AUTH_DENIED:
            // A denial is reported with an exception, unlike a user cancel.
            weChatAuth.authSource.trySetError(new Exception("User rejects WeChat authentication"));
            break;

          case BaseResp.ErrCode.ERR_USER_CANCEL:
            weChatAuth.authSource.setCancelled();
            break;

          case BaseResp.ErrCode.ERR_OK:
            final String code = resp.code;
            // A null code and an empty code are both treated as a failure.
            if (TextUtils.isEmpty(code)) {
              weChatAuth.authSource.trySetError(new Exception("Empty authentication code"));
            } else {
              Map<String, String> params = new HashMap<>();
              params.put("code", code);
              // Send an authentication code to backend cloud service which would send it to WeChat to check its validity
              ParseCloud.callFunctionInBackground("validateWeChatOAuthCode", params)
                  .continueWith(task -> weChatAuth.onAuthResult(task));
            }
            break;

          default:
            weChatAuth.authSource.trySetError(new Exception("Unknown WeChat error with error code " + resp.errCode));
            break;
        }
      }
    }

    // Every response reaches this line, including those that are not auth responses and those
    // whose server validation is still running.
    finish();
  }
}
