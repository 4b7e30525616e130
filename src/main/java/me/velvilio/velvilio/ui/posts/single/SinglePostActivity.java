/*
 * Hosts the single-post screen by inflating its layout and setting up the toolbar before any
 * fragment in that layout runs.
 */
package me.velvilio.velvilio.ui.posts.single;

import android.os.Bundle;

import app.ui.base.BaseActivity;

import me.velvilio.velvilio.R;

public class SinglePostActivity extends BaseActivity.ToolbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_posts_single_post);
        initToolbar();
    }
}
