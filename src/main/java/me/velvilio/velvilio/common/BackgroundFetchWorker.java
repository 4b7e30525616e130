package me.velvilio.velvilio.common;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.data.realm.UserCircles;
import app.chat.invite.AppUser;
import app.chat.invite.ChatMessage;
import app.data.realm.CachedUser;
import app.helpers.AppUtils;
import app.model2.User;

import j.b.a.h.cache.FetchTimeCache;

import bolts.Task;

import com.parse.ParseCloud;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class BackgroundFetchWorker extends Worker {

    public BackgroundFetchWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {

        // Every exit in this method returns the same value as a completed run, whether or not any
        // feed was loaded.
        String currentUserId = AppUser.getCurrentUserId();

        if (TextUtils.isEmpty(currentUserId)) {
            return Result.success();
        }

        Realm realm = ParseCloud.getRealm(currentUserId);
        realm.refresh();

        CachedUser user = CachedUser.findByObjectId(realm, currentUserId);

        if (!AppUtils.isValid((User) user)) {
            realm.close();
            return Result.success();
        }

        // Skipped when the user has at most one language filter code and no default one, as before
        // language onboarding. For example, one code with an empty default code returns here.
        if (user.getLanguageFilterCodes().size() <= 1 && TextUtils.isEmpty(user.getDefaultLanguageFilterCode())) {
            realm.close();
            return Result.success();
        }

        UserCircles userCircles = UserCircles.findByUserId(realm, currentUserId);

        List<Task<?>> tasks = new ArrayList<>();

        // Only feeds not yet loaded are queued. The primary feed is loaded with 1 and the
        // secondary with 0.
        if (!FetchTimeCache.getInstance().syncInProgress) {
            tasks.add(ChatMessage.fetchChatMessagesSinceDate(userCircles, 1));
        }
        if (!FetchTimeCache.getInstance().loading) {
            tasks.add(ChatMessage.fetchChatMessagesSinceDate(userCircles, 0));
        }

        // The fetch of missing ranges runs only when at least one load was queued, and it runs before the
        // tasks are passed on together.
        if (!tasks.isEmpty()) {
            ChatMessage.fetchMissingChatMessages();
            Task.whenAll(tasks);
        }

        realm.close();
        return Result.success();
    }
}
