package ui.onboarding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.welcome.onboarding.WeChatPromptActivity;

/**
 * Takes down the prompt's wait view when the user cancels linking WeChat, so the prompt can be
 * answered again.
 */
public class WeChatLinkReceiver extends BroadcastReceiver {
    public final WeChatPromptActivity activity;

    public WeChatLinkReceiver(WeChatPromptActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null && action.equals(activity.getString(R.string.KCUserDidCancelLinkingWeChat))
                && activity.waitView != null) {
            activity.waitView.dismiss();
        }
    }
}
