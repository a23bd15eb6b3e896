/*
 * Plays S4x4 through GameTestSupport. Each test lays out a board, swipes, waits out the move and
 * new-coin locks, then checks cells, score, text and sounds. Coins are placed only in the first
 * row and swiped left, so every merge is expected at cell 0.
 */
package jp.caldelix.getmillionyen;

import static jp.caldelix.getmillionyen.GameTestSupport.LEFT;
import static jp.caldelix.getmillionyen.GameTestSupport.coins;
import static jp.caldelix.getmillionyen.GameTestSupport.settle;
import static jp.caldelix.getmillionyen.GameTestSupport.setBoard;
import static jp.caldelix.getmillionyen.GameTestSupport.start;
import static jp.caldelix.getmillionyen.GameTestSupport.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.caldelix.getmillionyen.settings.Settings;
import jp.caldelix.getmillionyen.utils.CommonDB;
import jp.caldelix.getmillionyen.utils.MySQLHelper;

/** S4x4: two of a kind make the next coin. */
@RunWith(RobolectricTestRunner.class)
public class Screen3Game1ActivityTest {

    /**
     * Builds a 16-cell type array with the given values first and 0, meaning empty, after them;
     * for example, row0(1, 1) puts two 1-coins in cells 0 and 1.
     */
    private static int[] row0(int... firstRow) {
        int[] board = new int[16];
        System.arraycopy(firstRow, 0, board, 0, firstRow.length);
        return board;
    }

    /**
     * Every cell gets a count of 1, empty cells included; coins() looks only at the type, so those
     * counts are ignored.
     */
    private static final int[] ONES = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

    @Test
    public void swipeMergesTwoOfAKindAndPlacesANewCoin() throws Exception {
        MySQLHelper db = new MySQLHelper(RuntimeEnvironment.getApplication());
        Settings.formatDateTime = "yyyy/MM/dd HH:mm:ss";
        // Scores are seeded for two modes and the board must show 700, not 900, so the best score
        // is looked up for this mode only.
        CommonDB.insertScore(db, 1, "S4x4", 700);
        CommonDB.insertScore(db, 1, "S5x5", 900);

        Screen3Game1Activity game = start(Screen3Game1Activity.class, "S4x4");
        // A fresh game holds 4 coins once the start dialog's OK has been pressed.
        assertEquals(4, coins(game));
        assertEquals(game.getString(R.string.txt_text_best_score) + "\n700", game.txtBestScore.getText().toString());

        setBoard(game, row0(1, 1), ONES);
        swipe(game, LEFT);
        settle();

        assertEquals(5, game.btn[0].getPanelType());
        assertEquals(1, game.btn[0].getCount());
        // 1 + 1 becomes a 5 in cell 0 and one new coin lands elsewhere, so there are 2 coins in
        // all.
        assertEquals("merged coin plus one new coin", 2, coins(game));
        assertEquals(5, game.score);
        assertEquals(game.getString(R.string.txt_text_now_score) + "\n5", game.txtNowScore.getText().toString());
        assertTrue(shadowOf(game.mSoundPool).wasResourcePlayed(R.raw.tone_register));
    }

    @Test
    public void blockedDirectionOnlyGivesTheImpossibleEffect() throws Exception {
        Screen3Game1Activity game = start(Screen3Game1Activity.class, "S4x4");
        // 1 and 5 differ and 1 is already at the left edge, so nothing can move left.
        setBoard(game, row0(1, 5), ONES);
        swipe(game, LEFT);
        settle();

        assertTrue(shadowOf(game.mSoundPool).wasResourcePlayed(R.raw.tone_impossible));
        // lockDateTime stays 0, which shows that no move lock was taken.
        assertEquals(0L, game.lockDateTime);
        // No new coin appears after a blocked swipe.
        assertEquals(2, coins(game));
        assertEquals(1, game.btn[0].getPanelType());
        assertEquals(5, game.btn[1].getPanelType());
    }

    @Test
    public void threeOfAKindMergeOnlyTwo() throws Exception {
        Screen3Game1Activity game = start(Screen3Game1Activity.class, "S4x4");
        // Cells 0 and 1 merge into a 5 and the third 1 slides to cell 1. Only one merge scores, so
        // the score is 5, and there are 3 coins: the 5, the left-over 1 and the new coin.
        setBoard(game, row0(1, 1, 1), ONES);
        swipe(game, LEFT);
        settle();

        assertEquals(5, game.btn[0].getPanelType());
        assertEquals(1, game.btn[1].getPanelType());
        assertEquals(3, coins(game));
        assertEquals(5, game.score);
    }

    @Test
    public void twoMillionCoinsClearTheirCellForFiveMillion() throws Exception {
        Screen3Game1Activity game = start(Screen3Game1Activity.class, "S4x4");
        // Two 1,000,000 coins add 5,000,000 to the score but leave no coin, because the cell
        // empties.
        setBoard(game, row0(1000000, 1000000), ONES);
        swipe(game, LEFT);
        settle();

        assertEquals(5000000, game.score);
        assertEquals("only the new coin is left", 1, coins(game));
        // Also checks that the new coin placed after the move is not a million coin.
        for (ImageViewEx cell : game.btn) {
            assertFalse(cell.getPanelType() == 1000000);
        }
    }
}
