/*
 * Edits the predefined post hashtags of the circle named by the circleId intent extra. onCreate
 * loads the circle, finishes early when the check on it fails, and puts the circle's rules into
 * the shared adapter. It then registers a local broadcast receiver for circle updates and for the
 * current user leaving the circle, which onDestroy unregisters. saveHashtags sends editedHashtags
 * through modifyCircle under the postHashtags key behind a wait view and closes the screen only on
 * success.
 */
package me.velvilio.velvilio.ui.general.hashtags.predefined_hashtags;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.data.realm.Circle;
import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.hashtags.predefined.BaseHashtagsActivity;
import app.hashtags.predefined.CirclePostHashtagsReceiver;
import app.hashtags.predefined.HashtagsAdapter;

import bolts.Task;

import java.util.ArrayList;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.general.views.WaitView;

public class PredefinedCirclePostHashtagsActivity extends BaseHashtagsActivity {
    public String circleId;
    public Circle circle;

    public BroadcastReceiver circleReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取参数 circleId
        circleId = getIntent().getStringExtra("circleId");
        // An empty or missing extra leaves circle null.
        if (!TextUtils.isEmpty(circleId)) {
            circle = AppUtils.findCircleById(circleId, null);
        }

        // The early return keeps the rest of onCreate from running, and that code reads
        // circle.getRules().
        if (!AppUtils.isUserActive(circle)) {
            finish();
            return;
        }

        setTitleRes(R.string._Hashtags_AddOrEditPredefinedPostHashtagsForCirclePageTitle);

        hashtags = new ArrayList<>(circle.getRules());
        originalHashtags = new ArrayList<>(hashtags);
        // originalHashtags is copied before the blank entry is added, so an empty circle keeps an
        // empty original list while the adapter still gets one item.
        if (hashtags.isEmpty()) {
            hashtags.add("");
        }
        adapter.headerText = getResources().getString(R.string._Hashtags_AddOrEditPredefinedPostHashtagsForCircleHeaderText);
        adapter.maxCount = getResources().getInteger(R.integer.KCMaxNumberOfPredefinedPostHashtagsForCircle);
        // The local adapter is the same object as the field, so the assignments before and after
        // this line all touch one adapter.
        HashtagsAdapter adapter = this.adapter;
        adapter.hashtags = hashtags;
        adapter.itemCount = adapter.hashtags.size();
        adapter.refreshData();

        // 监听圈子更新及当前用户退出圈子的通知
        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.KCOneCircleDidUpdateNotification));
        filter.addAction(getString(R.string.KCCurrentUserDidLeaveCircleNotification));
        // An existing receiver is reused rather than replaced.
        if (circleReceiver == null) {
            circleReceiver = new CirclePostHashtagsReceiver(this);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(circleReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(circleReceiver);
    }

    @Override
    public void saveHashtags() {
        adapter.refreshData();

        WaitView waitView = new WaitView(this, R.string._WaitView_Saving, false);
        waitView.show();
        String circleId = circle.getObjectId();
        // The continuation runs on the UI thread through Task.UI_THREAD_EXECUTOR. The wait view is
        // dismissed on both outcomes, and on failure the screen stays open with an alert.
        app.chat.invite.Circle.modifyCircle(circleId, "postHashtags", editedHashtags).continueWith(task -> {
            waitView.dismiss();
            if (!task.isFaulted()) {
                AnalyticsTracker.trackEvent(
                        "Edit Circle Pre-Defined Hashtags",
                        AnalyticsTracker.buildProperties(null, circleId));
                finish();
            } else {
                // 提交失败
                ParseError error = (ParseError) task.getError();
                AppUtils.showAlertDialog(this, error.getErrorStringRes());
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }
}
