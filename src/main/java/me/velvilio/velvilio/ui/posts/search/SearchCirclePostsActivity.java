/*
 * Opens the circle-scoped hashtag post search screen. start puts an optional circle id and the
 * query into the launch intent, and SearchCirclePostsFragment reads "circleId" back from this
 * activity's intent in its onCreate.
 */
package me.velvilio.velvilio.ui.posts.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.model2.Circle;
import app.parse.cache.ProfileCache;
import app.ui.base.BaseActivity;

import me.velvilio.velvilio.R;

public class SearchCirclePostsActivity extends BaseActivity.NavToolbarActivity {
    public static void start(Context context, Circle circle, String query) {
        Intent intent = new Intent(context, SearchCirclePostsActivity.class);
        if (circle != null) {
            // Only this circle subtype is put into ProfileCache, keyed by its object id, while the
            // id extra is added for any non-null circle.
            if (circle instanceof app.chat.invite.Circle) {
                ProfileCache.getInstance().put(circle.getObjectId(), (app.chat.invite.Circle) circle);
            }
            intent.putExtra("circleId", circle.getObjectId());
        }
        // The query is stored even when null; without a circle the intent carries no "circleId"
        // extra, and the fragment then skips its circle lookup.
        intent.putExtra("hashtag", query);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_posts_search_circle);

        initToolbar();
    }
}
