/*
 * Robolectric test that builds the info screen with media playback stubbed, then checks its
 * version label and the order of its version history list.
 */
package jp.caldelix.getmillionyen;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class Screen9InfoActivityTest {

    @Test
    public void showsTheVersionAndTheHistory() {
        // Every data source reports a 1000 ms duration and no preparation delay, so any
        // MediaPlayer created during setup can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Screen9InfoActivity info = Robolectric.buildActivity(Screen9InfoActivity.class).setup().get();
        assertEquals("1.2.7", ((TextView) info.findViewById(R.id.txtInfoVersionV)).getText().toString());
        ListView history = info.findViewById(R.id.listHistory);
        // The history holds eight versions, newest first.
        assertEquals(8, history.getAdapter().getCount());
        assertEquals("1.2.7", history.getAdapter().getItem(0));
        assertEquals("1.0.0", history.getAdapter().getItem(7));
    }
}
