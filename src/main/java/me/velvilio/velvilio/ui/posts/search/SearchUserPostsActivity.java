/*
 * Opens the hashtag search of one user's posts. start caches the user and puts the user id, query,
 * source type and optional source id into the intent, which SearchUserPostsFragment reads back in
 * onCreate.
 */
package me.velvilio.velvilio.ui.posts.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.model2.User;
import app.chat.invite.AppUser;
import app.parse.cache.UserCache;
import app.ui.base.BaseActivity;

import me.velvilio.velvilio.R;

public class SearchUserPostsActivity extends BaseActivity.NavToolbarActivity {
    public static void start(Context context, User user, String query, int sourceType, String sourceId) {
        Intent intent = new Intent(context, SearchUserPostsActivity.class);
        // user is dereferenced below without a null check, so callers must pass one; only AppUser
        // instances are cached.
        if (user instanceof AppUser) {
            UserCache.getInstance().put(user.getObjectId(), (AppUser) user);
        }
        intent.putExtra("userId", user.getObjectId());
        intent.putExtra("hashtag", query);
        intent.putExtra("source", sourceType);
        // An empty or null sourceId leaves the extra out, so the fragment then reads null for it.
        if (!TextUtils.isEmpty(sourceId)) {
            intent.putExtra("sourceId", sourceId);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_posts_search_user);

        initToolbar();
    }
}
