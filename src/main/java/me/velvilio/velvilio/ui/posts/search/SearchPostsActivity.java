package me.velvilio.velvilio.ui.posts.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

import me.velvilio.velvilio.R;
import app.chat.invite.AppUser;
import me.velvilio.velvilio.data.api.CircleEntity;
import me.velvilio.velvilio.data.api.cache.AccountCache;
import app.parse.cache.CircleCache;
import app.model2.Circle;
import app.data.realm.CircleMember;
import app.ui.base.BaseActivity.ToolbarActivity;

public class SearchPostsActivity extends ToolbarActivity {
    /**
     * Opens a hashtag search scoped to the post's user if one is present, otherwise to its circle.
     * Only one of "userId" and "circleId" is ever set.
     */
    public static void launch(Context context, Map<String, Object> postItem) {
        final Intent intent = new Intent(context, SearchPostsActivity.class);

        final CircleMember user = (CircleMember) postItem.get("user");
        final Circle circle = (Circle) postItem.get("circle");

        if (user != null) {
            // Only AppUser members go into the account cache; any other member is passed by id
            // alone.
            if (user instanceof AppUser) {
                AccountCache.getInstance().put(user.getObjectId(), (AppUser) user);
            }

            intent.putExtra("userId", user.getObjectId());
        } else if (circle != null) {
            if (circle instanceof CircleEntity) {
                CircleCache.getInstance().put(circle.getObjectId(), (CircleEntity) circle);
            }

            intent.putExtra("circleId", circle.getObjectId());
        }

        // Put even when absent, so "hashtag" may hold null.
        intent.putExtra("hashtag", (String) postItem.get("hashtag"));

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posts_search);

        initViews();
    }
}
