package app.ui.profile;

import bolts.Continuation;
import bolts.Task;

import j.b.a.h.cache.ServerModelUpdateJob;

import me.velvilio.velvilio.ui.users.profile.UserProfileActivity;

/**
* 任务完成后的回调，用于处理个人资料页的后续操作
*/
public final class ProfileLoadContinuation implements Continuation {

    // 定义一个私有的常量 ServerModelUpdateJob 类型的变量 activity
    private final ServerModelUpdateJob activity;

    // 构造函数，接收一个 ServerModelUpdateJob 类型的参数 activity
    public ProfileLoadContinuation(ServerModelUpdateJob activity) {
        this.activity = activity;
    }

    // 实现 then 方法
    @Override
    public final Object then(Task task) throws Exception {
        // then always returns null. Any exception thrown by clearPendingCache propagates out of
        // it, as declared.
        UserProfileActivity.finishPropertyUpdate(this.activity, task);
        // 返回 null，表示此后续操作没有返回结果
        return null;
    }
}
