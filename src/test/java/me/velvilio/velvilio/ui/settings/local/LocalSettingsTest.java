package me.velvilio.velvilio.ui.settings.local;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.helpers.SoundPlayer;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.settings.LoggedIn;

/** Local settings: the notification sound and vibration switches are kept in the app's preferences. */
@RunWith(RobolectricTestRunner.class)
public class LocalSettingsTest {

    static void tapSwitch(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.settingsRecyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.switchDisplay).performClick();
        Server.idle();
    }

    @Test
    public void switchesSoundAndVibration() throws Exception {
        LoggedIn.user(new JSONObject().put("displayName", "Quiet One"));
        SharedPreferences preferences = org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("DefaultPreferences", Context.MODE_PRIVATE);

        boolean sound = SoundPlayer.getInstance().soundEnabled;
        tapSwitch(Robolectric.buildActivity(SetNotificationSoundActivity.class).setup().get());
        assertEquals(!sound, SoundPlayer.getInstance().soundEnabled);
        assertEquals(!sound, preferences.getBoolean("SystemSoundPlayerSoundSetting", sound));

        boolean vibration = SoundPlayer.getInstance().vibrationEnabled;
        tapSwitch(Robolectric.buildActivity(SetNotificationVibrationActivity.class).setup().get());
        assertEquals(!vibration, SoundPlayer.getInstance().vibrationEnabled);
        assertEquals(!vibration, preferences.getBoolean("SystemSoundPlayerVibrationSetting", vibration));
    }
}
