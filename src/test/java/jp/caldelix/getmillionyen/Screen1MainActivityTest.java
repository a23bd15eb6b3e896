/*
 * Tests the main menu as the launcher starts it. The launcher activity is resolved through the
 * package manager rather than named, so the test follows the manifest. One test seeds saved
 * preferences and checks that they reach Settings, that the ad view is present and that each menu
 * button starts its screen. The other follows the conversion-list button, checks rows from both
 * rule sets and checks that the up arrow finishes the list.
 */
package jp.caldelix.getmillionyen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import jp.caldelix.getmillionyen.settings.Settings;

/**
 * The main menu, started as the launcher starts it; run alone it is the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Screen1MainActivityTest {

    /**
     * Runs before each test, so media info is set before any activity is built.
     */
    @Before
    public void setUp() {
        // The host's part: Robolectric's MediaPlayer needs to be told about the media it plays.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Resolves an ACTION_MAIN, CATEGORY_LAUNCHER intent within this app's package, loads the
     * resolved class by name and builds it with setup(), which creates, starts and resumes it. If
     * nothing matched, resolveActivity returns null and the test stops with an exception.
     */
    private Activity startFromLauncher() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    @Test
    public void startsWithSavedSettingsAndOpensEveryScreen() throws Exception {
        // commit() writes synchronously, so the values are stored before the menu starts. Music
        // and vibrate are stored as false and effect is left unset, so the asserts below show that
        // the menu reads this file and treats a missing effect key as true.
        RuntimeEnvironment.getApplication().getSharedPreferences("GetMillionYenSettings", Context.MODE_PRIVATE)
                .edit().putBoolean("music", false).putBoolean("vibrate", false).commit();

        Activity menu = startFromLauncher();

        assertTrue(menu instanceof Screen1MainActivity);
        assertFalse(Settings.isEnableSound);
        assertTrue(Settings.isEnableEffect);
        assertFalse(Settings.isEnableVibrate);
        // The date format comes from the string resource, not from the preferences.
        assertEquals(menu.getString(R.string.format_date_time), Settings.formatDateTime);
        assertTrue(menu.findViewById(R.id.adView) instanceof AdView);

        // buttons and screens are parallel arrays: the button at index i must start the activity
        // at index i.
        int[] buttons = {R.id.btnGame, R.id.btnConvList, R.id.btnRanking, R.id.btnSettings, R.id.btnInfo};
        Class<?>[] screens = {Screen2SelectModeActivity.class, Screen4ConvertListActivity.class,
                Screen5RankingActivity.class, Screen7SettingActivity.class, Screen9InfoActivity.class};
        // Prints each button's label to standard output, giving a readable list of the menu when
        // this test runs.
        System.out.println("Main menu:");
        for (int i = 0; i < buttons.length; i++) {
            Button button = menu.findViewById(buttons[i]);
            System.out.println("  [" + button.getText() + "]");
            button.performClick();
            // getNextStartedActivity removes the oldest recorded start, so each click is matched
            // against its own intent, in click order.
            assertEquals(screens[i].getName(),
                    shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void conversionListShowsBothRuleSetsAndUpReturns() throws Exception {
        Activity menu = startFromLauncher();
        // The list screen is built from the intent the menu actually sent.
        menu.findViewById(R.id.btnConvList).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();

        Activity list = Robolectric.buildActivity(Screen4ConvertListActivity.class, intent).setup().get();
        ListView rows = list.findViewById(R.id.listConvert);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            shown.add((String) rows.getAdapter().getItem(i));
        }
        // The list holds rows from both rule sets: two 1-yen coins make a 5 in the S modes, and
        // five make a 5 in the O modes.
        assertTrue(shown.contains("1円 ×2 → 5円"));
        assertTrue(shown.contains("1円 ×5 → 5円"));
        assertTrue(shown.contains("100万円 ×5 → 500万円獲得（マスが空く）"));

        // clickMenuItem with the home id goes through onOptionsItemSelected, whose home branch
        // calls finish().
        shadowOf(list).clickMenuItem(android.R.id.home);
        assertTrue(list.isFinishing());
    }
}
