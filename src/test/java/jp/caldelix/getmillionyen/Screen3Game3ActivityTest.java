/*
 * Tests the O4x4 rules, where a cell holds a coin type and a count. A swipe adds the counts of
 * neighbouring same-type coins, and a 1-series coin that reaches 5 becomes the next coin, while
 * two 5-series coins merge. The tests cover counts and their badge image, the bonus for two
 * upgrades in one move, moves blocked by overflow, and a full board that ends the game and saves
 * its score and final board.
 */
package jp.caldelix.getmillionyen;

import static jp.caldelix.getmillionyen.GameTestSupport.LEFT;
import static jp.caldelix.getmillionyen.GameTestSupport.RIGHT;
import static jp.caldelix.getmillionyen.GameTestSupport.assertOverflowLinesBlock;
import static jp.caldelix.getmillionyen.GameTestSupport.coins;
import static jp.caldelix.getmillionyen.GameTestSupport.settle;
import static jp.caldelix.getmillionyen.GameTestSupport.setBoard;
import static jp.caldelix.getmillionyen.GameTestSupport.start;
import static jp.caldelix.getmillionyen.GameTestSupport.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.caldelix.getmillionyen.utils.CommonDB;
import jp.caldelix.getmillionyen.utils.MySQLHelper;

/** O4x4: five of a 1-series coin or two of a 5-series coin make the next coin. */
@RunWith(RobolectricTestRunner.class)
public class Screen3Game3ActivityTest {

    @Test
    public void swipeAddsCountsShowsTheBadgeAndUpgradesAtFive() throws Exception {
        Screen3Game3Activity game = start(Screen3Game3Activity.class, "O4x4");
        assertEquals(4, coins(game));
        int[] types = new int[16];
        int[] counts = new int[16];
        // Row 0: 2 + 3 = 5, so cell 0 becomes a single 5-coin. Row 1: 2 + 2 = 4, so cell 4 stays a
        // 1-coin with a count of 4.
        types[0] = types[1] = types[4] = types[5] = 1;
        counts[0] = 2;
        counts[1] = 3;
        counts[4] = counts[5] = 2;
        setBoard(game, types, counts);
        swipe(game, LEFT);
        settle();

        assertEquals(5, game.btn[0].getPanelType());
        assertEquals(1, game.btn[0].getCount());
        assertEquals(1, game.btn[4].getPanelType());
        assertEquals(4, game.btn[4].getCount());
        // The count shows as a badge drawable on the cell, x4 for 4.
        assertEquals(R.mipmap.x4, shadowOf(game.btn[4].getDrawable()).getCreatedFromResId());
        // The 5-coin, the 1-coin with count 4 and one new coin.
        assertEquals(3, coins(game));
        // Only the upgrade scores: adding the counts in row 1 added nothing.
        assertEquals(5, game.score);
    }

    @Test
    public void twoUpgradesInOneMoveShowTheBonus() throws Exception {
        Screen3Game3Activity game = start(Screen3Game3Activity.class, "O4x4");
        int[] types = new int[16];
        int[] counts = new int[16];
        // Two rows each hold two 5-coins, and each row merges into a 10.
        types[0] = types[1] = types[4] = types[5] = 5;
        counts[0] = counts[1] = counts[4] = counts[5] = 1;
        setBoard(game, types, counts);
        swipe(game, LEFT);
        settle();

        assertEquals(10, game.btn[0].getPanelType());
        assertEquals(10, game.btn[4].getPanelType());
        // The two merges give 10 + 10 = 20, and two upgrades in one move double it to 40.
        assertEquals("10 + 10, and the same again as bonus", 40, game.score);
        assertEquals(game.getString(R.string.txt_text_bonus) + " 2", game.txtBonus.getText().toString());
        assertTrue(shadowOf(game.mSoundPool).wasResourcePlayed(R.raw.tone_bonus));
    }

    @Test
    public void sameCoinsThatWouldOverflowBlockTheMove() throws Exception {
        Screen3Game3Activity game = start(Screen3Game3Activity.class, "O4x4");
        // Lines are in row-major order on the 4x4 board, each touching the edge it is swiped
        // toward: {0,1,2} left, {1,2,3} right, {0,4,8} up, {4,8,12} down.
        assertOverflowLinesBlock(game, new int[][]{{0, 1, 2}, {1, 2, 3}, {0, 4, 8}, {4, 8, 12}});
        assertTrue(shadowOf(game.mSoundPool).wasResourcePlayed(R.raw.tone_impossible));
    }

    @Test
    public void fullBoardWithNoMoveEndsTheGameAndSavesIt() throws Exception {
        MySQLHelper db = new MySQLHelper(RuntimeEnvironment.getApplication());
        Screen3Game3Activity game = start(Screen3Game3Activity.class, "O4x4");
        // Seeded after start, so O4x4 already has order 1 and the game over must save as order 2;
        // the S4x4 row shows that numbering is per mode.
        CommonDB.insertScore(db, 1, "O4x4", 10);
        CommonDB.insertScore(db, 1, "S4x4", 10);

        // 10x3 and 50 alternate, so no neighbours can merge; the last row slides right into the
        // empty corner, and the new 1 or 5 coin lands on the only empty cell.
        int[] types = new int[16];
        int[] counts = new int[16];
        // Looping to 14 leaves cell 15 empty. Rows 0–2 form a checkerboard, and row 3 flips it
        // because it will shift right by one: i=12 gives (3+0)%2 = 1, so 10; i=13 gives 0, so 50.
        // A count of 3 means two 10s would total 6, past 5, so no neighbours can merge.
        for (int i = 0; i < 15; i++) {
            boolean ten = (i / 4 + i % 4) % 2 == (i < 12 ? 0 : 1);
            types[i] = ten ? 10 : 50;
            counts[i] = ten ? 3 : 1;
        }
        setBoard(game, types, counts);
        // Setting the score directly lets the saved row be found by 1234.
        game.score = 1234;
        swipe(game, RIGHT);
        settle();

        // After the slide and the new coin, the board is full with no merge possible, so the game
        // ends.
        assertTrue(game.isGameOver);
        assertEquals(10, game.btn[13].getPanelType());
        AlertDialog over = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(over.isShowing());
        String message = ((TextView) over.findViewById(android.R.id.message)).getText().toString();
        // The game-over message must hold its text followed by the score.
        assertTrue(message, message.contains(game.getString(R.string.msg_text_game_over_1) + " 1234"));

        Cursor ranking = db.getReadableDatabase().rawQuery(
                "SELECT order_no, date_time FROM RANKING WHERE game_mode = ? AND score = ?",
                new String[]{"O4x4", "1234"});
        assertTrue(ranking.moveToFirst());
        // Order 1 was taken by the seeded row, so the saved game is order 2.
        assertEquals("order_no counts up per mode", 2, ranking.getInt(0));
        // The date follows Settings.formatDateTime, which start() set.
        assertTrue(ranking.getString(1).matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        ranking.close();

        Cursor panels = db.getReadableDatabase().rawQuery(
                "SELECT panel_idx, panel_type, panel_count FROM FINAL_PANEL WHERE game_mode = ? AND order_no = ?"
                        + " ORDER BY panel_idx", new String[]{"O4x4", "2"});
        // One row per cell of the 4x4 board.
        assertEquals(16, panels.getCount());
        // With ORDER BY panel_idx, position 13 is cell 13: the 10 with count 3 that slid right,
        // saved as it stood after the move.
        panels.moveToPosition(13);
        assertEquals(13, panels.getInt(0));
        assertEquals(10, panels.getInt(1));
        assertEquals(3, panels.getInt(2));
        panels.close();
    }
}
