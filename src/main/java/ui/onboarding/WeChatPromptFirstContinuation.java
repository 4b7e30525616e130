/*
 * A stateless singleton Bolts continuation that passes the finished task to
 * WeChatPromptActivity.reportLinkError and returns null. The private constructor keeps INSTANCE
 * the only instance.
 */
package ui.onboarding;

import bolts.Continuation;
import bolts.Task;

import me.velvilio.velvilio.ui.welcome.onboarding.WeChatPromptActivity;

public final class WeChatPromptFirstContinuation implements Continuation {
    public static final WeChatPromptFirstContinuation INSTANCE = new WeChatPromptFirstContinuation();

    private WeChatPromptFirstContinuation() {}

    @Override
    public final Object then(Task task) throws Exception {
        WeChatPromptActivity.reportLinkError(task);
        return null;
    }
}
