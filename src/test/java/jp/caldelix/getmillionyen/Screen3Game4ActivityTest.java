/*
 * Tests O5x5 on its 25-cell board. Two 5-coins at the top and bottom of column 0 merge into a 10
 * at cell 20 on a downward swipe, scoring 10. Same-type coins whose counts would pass 5 keep a
 * move from happening in every direction.
 */
package jp.caldelix.getmillionyen;

import static jp.caldelix.getmillionyen.GameTestSupport.DOWN;
import static jp.caldelix.getmillionyen.GameTestSupport.assertOverflowLinesBlock;
import static jp.caldelix.getmillionyen.GameTestSupport.coins;
import static jp.caldelix.getmillionyen.GameTestSupport.settle;
import static jp.caldelix.getmillionyen.GameTestSupport.setBoard;
import static jp.caldelix.getmillionyen.GameTestSupport.start;
import static jp.caldelix.getmillionyen.GameTestSupport.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** O5x5: the original rules on the 5x5 board. */
@RunWith(RobolectricTestRunner.class)
public class Screen3Game4ActivityTest {

    @Test
    public void swipeDownMergesTwoFivesIntoTen() throws Exception {
        Screen3Game4Activity game = start(Screen3Game4Activity.class, "O5x5");
        assertEquals(25, game.btn.length);
        int[] types = new int[25];
        int[] counts = new int[25];
        // Cell 20 is the bottom of column 0, with three empty cells between the two coins.
        types[0] = types[20] = 5;
        counts[0] = counts[20] = 1;
        setBoard(game, types, counts);
        swipe(game, DOWN);
        settle();

        assertEquals(10, game.btn[20].getPanelType());
        // The merged 10 plus one new coin.
        assertEquals(2, coins(game));
        assertEquals(10, game.score);
        assertEquals(game.getString(R.string.txt_text_now_score) + "\n10", game.txtNowScore.getText().toString());
    }

    @Test
    public void sameCoinsThatWouldOverflowBlockTheMove() throws Exception {
        Screen3Game4Activity game = start(Screen3Game4Activity.class, "O5x5");
        // On the 5x5 board the lines are cells 0–2 toward the left edge, 2–4 toward the right, 0,
        // 5, 10 toward the top and 10, 15, 20 toward the bottom, all in row-major order.
        assertOverflowLinesBlock(game, new int[][]{{0, 1, 2}, {2, 3, 4}, {0, 5, 10}, {10, 15, 20}});
        assertTrue(shadowOf(game.mSoundPool).wasResourcePlayed(R.raw.tone_impossible));
    }
}
