package me.velvilio.velvilio.common;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.data.realm.UserCircles;
import app.client.core.data.entity.UserProfile;
import app.client.core.data.model.ModelObject;
import app.client.core.data.service.CircleService;
import app.client.core.data.service.FeedLoader;
import app.client.core.data.service.FeedSync;
import app.helpers.AppUtils;
import app.client.core.util.feed.FeedState;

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
        String currentUserId = CircleService.getCurrentUserId();

        if (TextUtils.isEmpty(currentUserId)) {
            return Result.a();
        }

        Realm realm = ParseCloud.a(currentUserId);
        realm.n();

        UserProfile user = UserProfile.findById(realm, currentUserId);

        if (!AppUtils.isValid((ModelObject)user)) {
            return Result.a();
        }

        // Skipped when the user has at most one circle and no default circle. For example, one
        // circle id with an empty default id returns here.
        if (user.getCircleIds().size() <= 1 && TextUtils.isEmpty(user.getDefaultCircleId())) {
            return Result.a();
        }

        UserCircles userCircles = UserCircles.findByUserId(realm, currentUserId);

        List<Task> tasks = new ArrayList<>();

        // Only feeds not yet loaded are queued. The primary feed is loaded with 1 and the
        // secondary with 0.
        if (!FeedState.getInstance().primaryFeedLoaded) {
            tasks.add(FeedLoader.load(userCircles, 1));
        }
        if (!FeedState.getInstance().secondaryFeedLoaded) {
            tasks.add(FeedLoader.load(userCircles, 0));
        }

        // FeedSync.begin() runs only when at least one load was queued, and it runs before the
        // tasks are passed on together.
        if (!tasks.isEmpty()) {
            FeedSync.begin();
            Task.a(tasks);
        }

        return Result.a();
    }
}
