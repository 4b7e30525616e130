/*
 * Lazily created singleton that loads two short sounds into a SoundPool and plays them on the
 * notification stream while sound is enabled. The constructor reads the sound and vibration
 * settings from "DefaultPreferences" once, with both defaulting to on. After that, only the public
 * fields decide behaviour. getInstance creates the object on its first call, so
 * VelvilioApp.instance must already be set by then.
 */
package app.helpers;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import java.util.HashMap;
import java.util.Map;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;

public class SoundPlayer {
    public static SoundPlayer instance = null;
    public final SoundPool soundPool;
    public final Map<String, Integer> soundIds;
    public final Vibrator vibrator;
    public boolean vibrationEnabled;
    public boolean soundEnabled;

    public SoundPlayer() {
        Context context = VelvilioApp.instance.getApplicationContext();
        // A limit of one stream means that starting a sound can cut off one that is still playing.
        soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
        soundIds = new HashMap<>();
        // load returns an id at once while decoding continues in the background, so a play issued
        // very early may find the sound not yet ready.
        soundIds.put("message_received", soundPool.load(context, R.raw.message_received, 1));
        soundIds.put("message_sent", soundPool.load(context, R.raw.message_sent, 1));

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        soundEnabled = context.getSharedPreferences("DefaultPreferences", Context.MODE_PRIVATE)
                .getBoolean("SystemSoundPlayerSoundSetting", true);
        vibrationEnabled = context.getSharedPreferences("DefaultPreferences", Context.MODE_PRIVATE)
                .getBoolean("SystemSoundPlayerVibrationSetting", true);
    }

    public static SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    public final void playSound(String key) {
        if (soundEnabled) {
            int soundId = soundIds.get(key);
            if (soundId != 0) {
                // Plays at full volume on both channels, with priority 1, no loop and normal
                // speed.
                soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
            }
        }
    }
}
