/*
 * Checks S5x5 on its 25-cell board. Cells 0 and 20 are the top and bottom of the first column in
 * row-major order. Swiping up slides the two 1-coins together across the empty cells between them,
 * and they merge into a 5 at cell 0.
 */
package jp.caldelix.getmillionyen;

import static jp.caldelix.getmillionyen.GameTestSupport.UP;
import static jp.caldelix.getmillionyen.GameTestSupport.coins;
import static jp.caldelix.getmillionyen.GameTestSupport.settle;
import static jp.caldelix.getmillionyen.GameTestSupport.setBoard;
import static jp.caldelix.getmillionyen.GameTestSupport.start;
import static jp.caldelix.getmillionyen.GameTestSupport.swipe;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S5x5: two of a kind make the next coin, on the 5x5 board. */
@RunWith(RobolectricTestRunner.class)
public class Screen3Game2ActivityTest {

    @Test
    public void swipeUpMergesAcrossTheGapAndPlacesANewCoin() throws Exception {
        Screen3Game2Activity game = start(Screen3Game2Activity.class, "S5x5");
        // 25 cells confirms that this activity uses the 5x5 board.
        assertEquals(25, game.btn.length);
        assertEquals(4, coins(game));

        int[] types = new int[25];
        int[] counts = new int[25];
        types[0] = 1;
        types[20] = 1;
        counts[0] = counts[20] = 1;
        setBoard(game, types, counts);
        swipe(game, UP);
        settle();

        assertEquals(5, game.btn[0].getPanelType());
        // The merged 5 plus one new coin.
        assertEquals(2, coins(game));
        assertEquals(5, game.score);
        // The score text is the label, a line break and the score.
        assertEquals(game.getString(R.string.txt_text_now_score) + "\n5", game.txtNowScore.getText().toString());
    }
}
