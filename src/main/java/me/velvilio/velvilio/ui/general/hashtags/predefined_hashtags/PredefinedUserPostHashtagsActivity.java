/*
 * Edits the current user's predefined post hashtags. onCreate loads a copy of the cached user's
 * tags into the shared adapter. saveHashtags writes editedHashtags to the user under postHashtags
 * and saves in the background; on success it updates the cached account before closing.
 */
package me.velvilio.velvilio.ui.general.hashtags.predefined_hashtags;

import android.os.Bundle;

import app.data.realm.CachedUser;
import app.chat.invite.AppUser;
import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.hashtags.predefined.BaseHashtagsActivity;
import app.hashtags.predefined.HashtagsAdapter;

import bolts.Task;

import java.util.ArrayList;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.general.views.WaitView;

public class PredefinedUserPostHashtagsActivity extends BaseHashtagsActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleRes(R.string._Hashtags_AddOrEditPredefinedPostHashtagsForUserPageTitle);

        hashtags = new ArrayList<>(CachedUser.getCurrentUser().getPostHashtags());
        originalHashtags = new ArrayList<>(hashtags);
        // The blank entry is added after originalHashtags is copied, so it gives the adapter one
        // item without appearing in the original list.
        if (hashtags.isEmpty()) {
            hashtags.add("");
        }
        adapter.headerText = getResources().getString(R.string._Hashtags_AddOrEditPredefinedPostHashtagsForUserHeaderText);
        adapter.maxCount = getResources().getInteger(R.integer.KCMaxNumberOfPredefinedPostHashtagsForUser);
        HashtagsAdapter adapter = this.adapter;
        adapter.hashtags = hashtags;
        adapter.itemCount = adapter.hashtags.size();
        adapter.refreshData();
    }

    @Override
    public void saveHashtags() {
        // refreshData is called before editedHashtags is read below.
        adapter.refreshData();

        // 将预定义标签设置至当前用户对象
        WaitView waitView = new WaitView(this, R.string._WaitView_Saving, false);
        waitView.show();
        AppUser user = AppUser.getCurrentUser();
        user.put("postHashtags", editedHashtags);
        user.saveInBackground(error -> {
            waitView.dismiss();
            if (error == null) {
                AnalyticsTracker.trackEvent(
                        "Edit User Pre-Defined Hashtags",
                        AnalyticsTracker.buildProperties(null, user.getObjectId()));
                // 预定义标签保存成功，更新本地当前用户信息
                CachedUser.saveAccount(user, user.getObjectId()).continueWith(task -> {
                    finish();
                    return null;
                }, Task.UI_THREAD_EXECUTOR);
            } else {
                // 预定义标签保存失败，恢复原对象
                user.revert();
                // On failure the screen stays open, and the callback error is wrapped in a
                // ParseError to pick the alert's message resource.
                ParseError parseError = new ParseError(this, error, true);
                AppUtils.showAlertDialog(this, parseError.getErrorStringRes());
            }
        });
    }
}
