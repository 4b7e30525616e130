/*
 * Opens the post hashtag search screen from a post item map, passing its user or circle as an id
 * extra along with the hashtag, and shows that screen's layout with its toolbar.
 */
package me.velvilio.velvilio.ui.posts.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

import me.velvilio.velvilio.R;
import app.chat.invite.AppUser;
import app.parse.cache.UserCache;
import app.parse.cache.ProfileCache;
import app.model2.Circle;
import app.model2.User;
import app.ui.base.BaseActivity.ToolbarActivity;

public class SearchPostsActivity extends ToolbarActivity {
    public static void launch(Context context, Map<String, Object> postItem) {
        final Intent intent = new Intent(context, SearchPostsActivity.class);

        // The map is read by the keys user, circle and hashtag; a non-null user wins over a
        // circle, so at most one of userId and circleId goes into the intent.
        final User user = (User) postItem.get("user");
        final Circle circle = (Circle) postItem.get("circle");

        if (user != null) {
            // Only AppUser members go into the account cache; any other member is passed by id
            // alone.
            if (user instanceof AppUser) {
                UserCache.getInstance().put(user.getObjectId(), (AppUser) user);
            }

            intent.putExtra("userId", user.getObjectId());
        } else if (circle != null) {
            // Mirrors the user branch: only this Circle subtype is cached, while the id is sent
            // either way.
            if (circle instanceof app.chat.invite.Circle) {
                ProfileCache.getInstance().put(circle.getObjectId(), (app.chat.invite.Circle) circle);
            }

            intent.putExtra("circleId", circle.getObjectId());
        }

        intent.putExtra("hashtag", (String) postItem.get("hashtag"));

        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posts_search);

        initToolbar();
    }
}
