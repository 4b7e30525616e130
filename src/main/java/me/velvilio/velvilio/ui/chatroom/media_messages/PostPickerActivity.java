/*
 * Sets up a toolbar screen with the post picker layout and a title for selecting a post, and holds
 * no state or logic of its own.
 */
package me.velvilio.velvilio.ui.chatroom.media_messages;

import android.os.Bundle;

import app.ui.base.BaseActivity;

import me.velvilio.velvilio.R;

public class PostPickerActivity extends BaseActivity.ToolbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_picker);

        // Initialize toolbar
        initToolbar();
        setTitleRes(R.string._Chats_SelectPostPageTitle);
    }

}
