/*
 * Opens and hosts the user wall screen: launch packs the wall owner's id, a numeric source and an
 * optional source id into the Intent, and onCreate inflates the wall layout and sets up the
 * toolbar.
 */
package me.velvilio.velvilio.ui.posts.users;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.ui.base.BaseActivity;

import me.velvilio.velvilio.R;

public class UserWallActivity extends BaseActivity.NavToolbarActivity {

  public static void launch(final Context context,
                            final String userId,
                            final int source, final String sourceId) {
    Intent intent = new Intent(context, UserWallActivity.class);
    intent.putExtra("userId", userId);
    intent.putExtra("source", source);
    // An empty or null sourceId is left out, so the reader gets null.
    if (!TextUtils.isEmpty(sourceId)) {
      intent.putExtra("sourceId", sourceId);
    }

    context.startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_posts_user);

    initToolbar();
  }
}
