package jp.caldelix.getmillionyen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import jp.caldelix.getmillionyen.settings.Settings;

/**
 * Plays a game screen as a player would: OK on the start dialog, swipes as touch events on the
 * window, and waiting out the loop engine's locks.
 */
class GameTestSupport {
    static final int LEFT = 0, RIGHT = 1, UP = 2, DOWN = 3;

    static <T extends Screen3GameBase> T start(Class<T> screen, String gameMode) {
        // Robolectric's MediaPlayer must be given media info before the screen's music is
        // prepared: 1000 ms long, no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Settings are static and outlive a test, so they are reset here; the date format matches
        // the patterns the tests check.
        Settings.isEnableSound = true;
        Settings.isEnableEffect = true;
        Settings.isEnableVibrate = true;
        Settings.formatDateTime = "yyyy/MM/dd HH:mm:ss";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("game_mode", gameMode);
        T game = Robolectric.buildActivity(screen, intent).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the OK click posted, so the opening coins are on the board when the game
        // is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    /** Lays out a board: types and counts in row-major order, 0 for an empty cell. */
    static void setBoard(Screen3GameBase game, int[] types, int[] counts) {
        // types and counts need at least btn.length entries.
        for (int i = 0; i < game.btn.length; i++) {
            game.btn[i].setPanelType(types[i]);
            game.btn[i].setCount(counts[i]);
        }
    }

    /**
     * Against each edge in turn (LEFT, RIGHT, UP, DOWN), lays out 1-coins counted 2, 4, 2 on the
     * three cells of that line, the rest empty, and swipes toward it: each neighbouring pair would
     * overflow the O modes' count of 5, though the outer pair would fit, so nothing moves.
     */
    static void assertOverflowLinesBlock(Screen3GameBase game, int[][] lines) throws InterruptedException {
        // Relies on LEFT..DOWN being 0..3 in a row; lines is indexed by direction.
        for (int direction = LEFT; direction <= DOWN; direction++) {
            int[] line = lines[direction];
            int[] types = new int[game.btn.length];
            int[] counts = new int[game.btn.length];
            types[line[0]] = types[line[1]] = types[line[2]] = 1;
            counts[line[0]] = 2;
            counts[line[1]] = 4;
            counts[line[2]] = 2;
            setBoard(game, types, counts);
            swipe(game, direction);
            settle();

            // Three filled cells means no merge happened and no new coin was placed.
            assertEquals("no new coin", 3, coins(game));
            assertEquals(4, game.btn[line[1]].getCount());
        }
    }

    /** Swipes 300 px in a direction, as touch events on the window. */
    static void swipe(Screen3GameBase game, int direction) {
        // 300 px must stay beyond the game's swipe threshold, or the swipe is ignored.
        float x = 160, y = 300;
        float dx = direction == LEFT ? -300 : direction == RIGHT ? 300 : 0;
        float dy = direction == UP ? -300 : direction == DOWN ? 300 : 0;
        View window = game.getWindow().getDecorView();
        // Up comes 100 ms after down, at the same pointer, with the offset applied.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** Waits out the move lock and the new-coin lock, running the loop engine after each. */
    static void settle() throws InterruptedException {
        for (int phase = 0; phase < 2; phase++) {
            // Real time has to pass, not just looper time, for locks timed by the clock to expire;
            // 360 ms must stay longer than each lock.
            Thread.sleep(360);
            // Lets the loop engine take its next turn once the lock has expired.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static int coins(Screen3GameBase game) {
        int count = 0;
        for (ImageViewEx cell : game.btn) {
            // Panel type 0 marks an empty cell.
            if (cell.getPanelType() != 0) {
                count++;
            }
        }
        return count;
    }
}
