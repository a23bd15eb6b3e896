/*
 * Checks the mode-select screen: each of its four buttons starts its own game activity with the
 * matching game_mode extra, and the up arrow finishes the screen.
 */
package jp.caldelix.getmillionyen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class Screen2SelectModeActivityTest {

    @Test
    public void eachButtonStartsItsGameWithItsModeAndUpFinishes() {
        // Gives Robolectric's MediaPlayer a 1000 ms duration for any data source before the
        // activity is built.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Screen2SelectModeActivity select = Robolectric.buildActivity(Screen2SelectModeActivity.class).setup().get();

        int[] buttons = {R.id.btnGameS4, R.id.btnGameS5, R.id.btnGameO4, R.id.btnGameO5};
        Class<?>[] games = {Screen3Game1Activity.class, Screen3Game2Activity.class,
                Screen3Game3Activity.class, Screen3Game4Activity.class};
        // buttons, games and modes are parallel: index i pairs a button with the activity class
        // and the mode string it must pass.
        String[] modes = {"S4x4", "S5x5", "O4x4", "O5x5"};
        for (int i = 0; i < buttons.length; i++) {
            select.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(select).getNextStartedActivity();
            assertEquals(games[i].getName(), started.getComponent().getClassName());
            assertEquals(modes[i], started.getStringExtra("game_mode"));
        }

        shadowOf(select).clickMenuItem(android.R.id.home);
        assertTrue(select.isFinishing());
    }
}
