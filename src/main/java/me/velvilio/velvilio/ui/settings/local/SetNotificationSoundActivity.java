/*
 * Settings screen holding a single toggle for notification sound. onCreate builds two rows, a
 * leading row made without arguments at position 0 and the sound toggle at position 1, seeded from
 * SoundPlayer's soundEnabled flag. A tap on position 1 flips that flag on the shared SoundPlayer
 * instance, saves it to the DefaultPreferences file under SystemSoundPlayerSoundSetting, and
 * redraws only that row.
 */
package me.velvilio.velvilio.ui.settings.local;

import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.SoundPlayer;
import app.language.DeepLinkRoute;
import app.ui.base.BaseActivity;
import app.news.list.NewsItemDecoration;
import app.news.list.PositionCallback;
import app.ui.settings.NoOpSettingsAdapter;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;

public class SetNotificationSoundActivity extends BaseActivity.NavToolbarActivity implements PositionCallback {
    public NoOpSettingsAdapter settingsAdapter;
    /**
     * Kept so a tap can update the row's flagged state in place.
     */
    public DeepLinkRoute soundItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Set toolbar after inflating the layout file
        initToolbar();

        // Set activity title
        setTitleRes(R.string._Settings_NotificationSound);

        RecyclerView recyclerView = findViewById(R.id.settingsRecyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        // Create the settings adapter
        settingsAdapter = new NoOpSettingsAdapter(this);

        // Set up the RecyclerView
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(settingsAdapter);
        recyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1.0F, false, false));

        List<DeepLinkRoute> items = new ArrayList<>();

        DeepLinkRoute navItem = new DeepLinkRoute();
        // Fills position 0, placing soundItem at position 1, the only position onPositionSelected
        // handles.
        items.add(navItem);

        soundItem = new DeepLinkRoute(
                getString(R.string._Settings_NotificationSoundTitle),
                getString(R.string._Settings_NotificationSoundSubtitle),
                SoundPlayer.getInstance().soundEnabled
        );
        items.add(soundItem);

        settingsAdapter.items = items;
        // The adapter count is set by hand and must match the two items.
        settingsAdapter.itemCount = settingsAdapter.items.size();
        settingsAdapter.notifyDataSetChanged();
    }

    // Callback methods
    @Override
    public void onPositionSelected(int position) {
        // Taps on position 0 fall through the switch and change nothing.
        switch (position) {
            case 1:
                // Turn sound ON or OFF
                SoundPlayer.getInstance().soundEnabled = !SoundPlayer.getInstance().soundEnabled;
                // The in-memory flag changes first and the stored value copies it; apply updates
                // the preferences in memory at once and writes to disk in the background.
                getSharedPreferences("DefaultPreferences", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("SystemSoundPlayerSoundSetting", SoundPlayer.getInstance().soundEnabled)
                        .apply();

                // Refresh UI
                soundItem.flagged = SoundPlayer.getInstance().soundEnabled;
                // Index 1 is soundItem's position; its flagged field is updated just before so the
                // redrawn row shows the new state.
                settingsAdapter.notifyItemChanged(1);
                break;
        }
    }
}
