/*
 * Hosts the chat invites screen, inflating the activity_posts_chat_invites layout and then setting
 * up the toolbar from the base toolbar activity.
 */
package me.velvilio.velvilio.ui.posts.chat_invites;

import android.os.Bundle;

import app.ui.base.BaseActivity;

import me.velvilio.velvilio.R;

public class ChatInvitesActivity extends BaseActivity.ToolbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_posts_chat_invites);

        initToolbar();
    }
}
