package ui.onboarding;

import tasks.Continuation;
import tasks.Task;

import me.velvilio.velvilio.ui.welcome.onboarding.WeChatPromptActivity;

/**
 * A stateless singleton that passes the finished second task to WeChatPromptActivity and always
 * yields null.
 */
public final class WeChatPromptSecondContinuation implements Continuation {
    public static final WeChatPromptSecondContinuation INSTANCE = new WeChatPromptSecondContinuation();

    private WeChatPromptSecondContinuation() {}

    @Override
    public final Object then(Task task) throws Exception {
        WeChatPromptActivity.onSecondTaskCompleted(task);
        return null;
    }
}
