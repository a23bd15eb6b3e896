/*
 * Mode selection screen with a toolbar up button and a banner ad. It starts one of four game
 * activities depending on which button was tapped. Each button id is paired with a game activity
 * and a mode string, and the mode string is sent in the intent's game_mode extra. The up button
 * closes this screen with finish, returning to the previous screen instead of starting a new copy
 * of it.
 */
package jp.caldelix.getmillionyen;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class Screen2SelectModeActivity extends BaseSound1Activity
{

    // ////////////////////////////////////////////////////////////
    // 画面起動処理
    // ////////////////////////////////////////////////////////////

    /**
     * ライフサイクル イベント：作成
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen2_select_mode);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar must be installed as the action bar first, because the next calls reach it
        // through getSupportActionBar.
        setSupportActionBar(toolbar);

        // アクションバーに戻るを表示
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // 広告を表示
        final Bundle extras = new Bundle();
        // Same ad setup as the start screen: rating limit T, SDK initialisation, then a request on
        // the layout's ad view, which BaseActivity manages.
        extras.putString("max_ad_content_rating", "T");
        MobileAds.initialize(this, getString(R.string.banner_ad_app_id));
        mAdView = findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        mAdView.loadAd(adRequest);

    }

    /**
     * メニュー選択時のイベント
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean bRet = false;

        switch (item.getItemId())
        {
            // The up arrow reports android.R.id.home; finish returns to the calling screen, and
            // true marks the event as handled.
            case android.R.id.home:
                finish();
                bRet = true;
                break;
            default:
                // Any other item falls through to the default handling.
                bRet = super.onOptionsItemSelected(item);
                break;
        }
        return bRet;
    }

    /**
     * ゲームモード選択
     *
     * @param v
     */
    public void executeGotoGame(final View v)
    {
        Intent intentGame = null;
        String gameMode   = "";

        // E.g. btnGameO4 pairs Screen3Game3Activity with the mode O4x4.
        if (v.getId() == R.id.btnGameS4)
        {
            intentGame = new Intent(this, Screen3Game1Activity.class);
            gameMode   = "S4x4";
        }
        else if (v.getId() == R.id.btnGameS5)
        {
            intentGame = new Intent(this, Screen3Game2Activity.class);
            gameMode   = "S5x5";
        }
        else if (v.getId() == R.id.btnGameO4)
        {
            intentGame = new Intent(this, Screen3Game3Activity.class);
            gameMode   = "O4x4";
        }
        else if (v.getId() == R.id.btnGameO5)
        {
            intentGame = new Intent(this, Screen3Game4Activity.class);
            gameMode   = "O5x5";
        }

        // The mode string travels with the intent under the game_mode key.
        intentGame.putExtra("game_mode", gameMode);
        startActivity(intentGame);
    }
}
