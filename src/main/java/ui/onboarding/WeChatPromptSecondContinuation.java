/*
 * A stateless singleton Bolts continuation that passes the finished task to
 * WeChatPromptActivity.saveWeChatUserInfo and returns null. The private constructor keeps INSTANCE
 * the only instance.
 */
package ui.onboarding;

import bolts.Continuation;
import bolts.Task;

import me.velvilio.velvilio.ui.welcome.onboarding.WeChatPromptActivity;

public final class WeChatPromptSecondContinuation implements Continuation {
    public static final WeChatPromptSecondContinuation INSTANCE = new WeChatPromptSecondContinuation();

    private WeChatPromptSecondContinuation() {}

    @Override
    public final Object then(Task task) throws Exception {
        WeChatPromptActivity.saveWeChatUserInfo(task);
        return null;
    }
}
