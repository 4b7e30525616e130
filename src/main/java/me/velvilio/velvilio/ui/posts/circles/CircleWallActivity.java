/*
 * Hosts the circle wall screen, which start launches with the circle id and source passed as
 * intent extras.
 */
package me.velvilio.velvilio.ui.posts.circles;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.ui.base.BaseActivity;

import me.velvilio.velvilio.R;

public class CircleWallActivity extends BaseActivity.ToolbarActivity {

    /**
     * circleId and source are always put; sourceId is added only when non-empty, so a null or
     * empty id leaves that extra absent from the intent.
     */
    public static void start(Context context, String circleId, int source, String sourceId) {

        Intent intent = new Intent(context, CircleWallActivity.class);
        intent.putExtra("circleId", circleId);
        intent.putExtra("source", source);
        if (!TextUtils.isEmpty(sourceId)) {
            intent.putExtra("sourceId", sourceId);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_posts_circle);

        initToolbar();
    }
}
