/*
 * Tests the ranking screen and the final-board detail that it opens. Scores and final panels are
 * written through CommonDB before the activity is built, so the first list already holds them. The
 * radio buttons switch the mode shown, and tapping a row starts the detail screen with the mode,
 * order number and score. The detail screen lays out the saved board, or shows a no-data text when
 * nothing was saved.
 */
package jp.caldelix.getmillionyen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import jp.caldelix.getmillionyen.settings.Settings;
import jp.caldelix.getmillionyen.utils.CommonDB;
import jp.caldelix.getmillionyen.utils.MySQLHelper;

/** The ranking list, and the final-board detail that a tapped row opens. */
@RunWith(RobolectricTestRunner.class)
public class Screen5RankingActivityTest {
    private MySQLHelper db;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Settings.formatDateTime = "yyyy/MM/dd HH:mm:ss";
        // A helper over the app's database, created for each test.
        db = new MySQLHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads the text of one TextView inside a list row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheCheckedModeBestFirstAndOpensTheTappedGame() {
        CommonDB.insertScore(db, 1, "S4x4", 100);
        CommonDB.insertScore(db, 1, "S4x4", 300);
        // insertScore returns the order number it gave the row; the final panels and the detail
        // intent are checked against it.
        int orderNo = CommonDB.insertScore(db, 1, "O5x5", 50);
        // Cell 0 holds a 10 with count 3 and cell 24 a 500000 with count 1: opposite corners of
        // the 5x5 board.
        CommonDB.insertFinalPanel(db, 1, "O5x5", orderNo, 0, 10, 3);
        CommonDB.insertFinalPanel(db, 1, "O5x5", orderNo, 24, 500000, 1);

        Screen5RankingActivity ranking = Robolectric.buildActivity(Screen5RankingActivity.class).setup().get();
        ListView list = ranking.findViewById(R.id.lstRanking);
        // S4x4 is the mode checked at start, so only its two rows are listed, not the O5x5 one.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // The highest score is first, numbered from 1.
        assertEquals("1", text(first, R.id.txtNo));
        assertEquals("300", text(first, R.id.txtScore));
        assertTrue(text(first, R.id.txtDatetime).matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        // The second row holds the lower score, 100.
        assertEquals("100", text(list.getAdapter().getView(1, null, list), R.id.txtScore));

        ((RadioButton) ranking.findViewById(R.id.radGameModeO4)).setChecked(true);
        // O4x4 has no scores, yet one row is shown, with the no-data text in its date field.
        assertEquals(1, list.getAdapter().getCount());
        // list.getCount only changes if the adapter told the view that its data changed.
        assertEquals("the list view is told of the reloaded rows", 1, list.getCount());
        assertEquals(ranking.getString(R.string.txt_list_no_data),
                text(list.getAdapter().getView(0, null, list), R.id.txtDatetime));

        ((RadioButton) ranking.findViewById(R.id.radGameModeO5)).setChecked(true);
        assertEquals(1, list.getAdapter().getCount());
        // performItemClick at position 0 runs the item click listener as a tap would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = shadowOf(ranking).getNextStartedActivity();
        assertEquals(Screen6PanelDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("O5x5", detail.getStringExtra("game_mode"));
        assertEquals(orderNo, detail.getIntExtra("order_no", -1));
        assertEquals(50, detail.getIntExtra("score", -1));

        Screen6PanelDetailActivity board = Robolectric.buildActivity(Screen6PanelDetailActivity.class, detail).setup().get();
        // For O5x5 the 5x5 grid shows, and the 4x4 grid and the no-data text stay hidden.
        assertEquals(View.VISIBLE, board.findViewById(R.id.gridLayout2).getVisibility());
        assertEquals(View.INVISIBLE, board.findViewById(R.id.gridLayout1).getVisibility());
        assertEquals(View.INVISIBLE, board.findViewById(R.id.txtNoData).getVisibility());
        // btn201 holds cell 0: the background is the coin image and the foreground is the count
        // badge, x3 for a count of 3.
        ImageViewEx corner = board.findViewById(R.id.btn201);
        assertEquals(R.mipmap.m0000010, shadowOf(corner.getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.x3, shadowOf(corner.getDrawable()).getCreatedFromResId());
        ImageViewEx last = board.findViewById(R.id.btn225);
        assertEquals(R.mipmap.m0500000, shadowOf(last.getBackground()).getCreatedFromResId());
        // A count of 1 shows the none drawable, so no badge appears.
        assertEquals(R.mipmap.none, shadowOf(last.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void detailWithoutSavedBoardShowsNoData() {
        // No panels were saved for order 9 in a fresh database.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Screen6PanelDetailActivity.class)
                .putExtra("game_mode", "O4x4").putExtra("order_no", 9).putExtra("score", 0);
        Screen6PanelDetailActivity board = Robolectric.buildActivity(Screen6PanelDetailActivity.class, intent).setup().get();
        // With no saved board, the 4x4 grid still shows for O4x4, and so does the no-data text.
        assertEquals(View.VISIBLE, board.findViewById(R.id.gridLayout1).getVisibility());
        assertEquals(View.VISIBLE, board.findViewById(R.id.txtNoData).getVisibility());
    }
}
