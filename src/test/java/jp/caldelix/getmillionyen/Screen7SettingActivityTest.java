/*
 * Tests the settings screen. The toggles start from the Settings flags, and clicking them updates
 * the flags and stores them under music, effect and vibrate. Turning sound on starts the screen's
 * media player and turning it off stops it. A newly built main menu then reads the stored values
 * back into Settings.
 */
package jp.caldelix.getmillionyen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import jp.caldelix.getmillionyen.settings.Settings;

@RunWith(RobolectricTestRunner.class)
public class Screen7SettingActivityTest {

    @Test
    public void togglesShowStoreAndApplyTheSettings() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Flags are set before the build, so the toggle states show that they are read when the
        // screen is created.
        Settings.isEnableSound = false;
        Settings.isEnableEffect = true;
        Settings.isEnableVibrate = false;
        Screen7SettingActivity setting = Robolectric.buildActivity(Screen7SettingActivity.class).setup().get();
        ToggleButton sound = setting.findViewById(R.id.btnSound);
        ToggleButton effect = setting.findViewById(R.id.btnEffect);
        ToggleButton vibrate = setting.findViewById(R.id.btnVibrate);
        assertFalse(sound.isChecked());
        assertTrue(effect.isChecked());
        assertFalse(vibrate.isChecked());

        // Turning sound on sets the flag and starts playback right away.
        sound.performClick();
        assertTrue(Settings.isEnableSound);
        assertTrue(setting.mMediaPlayer.isPlaying());
        sound.performClick();
        assertFalse(setting.mMediaPlayer.isPlaying());
        // A third click leaves sound on for the stored-value checks below.
        sound.performClick();
        effect.performClick();
        vibrate.performClick();
        assertFalse(Settings.isEnableEffect);
        assertTrue(Settings.isEnableVibrate);

        // Each click has already stored its flag under its key in this preferences file.
        SharedPreferences stored = setting.getSharedPreferences("GetMillionYenSettings", Context.MODE_PRIVATE);
        assertTrue(stored.getBoolean("music", false));
        assertFalse(stored.getBoolean("effect", true));
        assertTrue(stored.getBoolean("vibrate", false));

        // Flags are reset to the opposite of the stored values, so only reading the preferences
        // can bring them back.
        Settings.isEnableSound = false;
        Settings.isEnableEffect = true;
        Settings.isEnableVibrate = false;
        Robolectric.buildActivity(Screen1MainActivity.class).setup();
        assertTrue(Settings.isEnableSound);
        assertFalse(Settings.isEnableEffect);
        assertTrue(Settings.isEnableVibrate);
    }
}
