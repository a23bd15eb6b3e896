/*
 * Start screen that loads saved user settings into the shared Settings fields, shows a banner ad,
 * and opens the other screens from its button handlers. onCreate calls super first, so idBgm is
 * set before the layout is inflated. The preferences are then read before the first onResume,
 * which is where BaseActivity checks Settings.isEnableSound to start the music. Each executeGoto
 * method takes a View, matching the android:onClick handler signature, and starts one activity.
 */
package jp.caldelix.getmillionyen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import jp.caldelix.getmillionyen.settings.Settings;

public class Screen1MainActivity extends BaseSound1Activity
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
        setContentView(R.layout.activity_screen1_main);
        // ユーザー設定値を取得
        getSettings();

        // 広告を表示
        final Bundle extras = new Bundle();
        // Requests a maximum ad content rating of T through the extras bundle passed with
        // AdMobAdapter.
        extras.putString("max_ad_content_rating", "T");
        // MobileAds is initialised before the ad request, with the app id read from string
        // resources.
        MobileAds.initialize(this, getString(R.string.banner_ad_app_id));
        // Assigning mAdView lets BaseActivity resume, pause and destroy this ad together with the
        // activity.
        mAdView = findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        mAdView.loadAd(adRequest);
    }

    /**
     * 両替リストを表示
     *
     * @param v
     */
    public void executeGotoConvList(final View v)
    {
        // This activity stays on the back stack, so its onStop runs and, with sound on, releases
        // the player; coming back calls onResume, which creates a new one.
        final Intent intent = new Intent(this, Screen4ConvertListActivity.class);
        startActivity(intent);
    }

    /**
     * ゲームモード選択画面へ遷移
     *
     * @param v
     */
    public void executeGotoGame(final View v)
    {
        final Intent intent = new Intent(this, Screen2SelectModeActivity.class);
        startActivity(intent);
    }

    /**
     * ランキング画面へ遷移
     *
     * @param v
     */
    public void executeGotoRanking(final View v)
    {
        final Intent intent = new Intent(this, Screen5RankingActivity.class);
        startActivity(intent);
    }

    /**
     * 設定画面へ遷移
     *
     * @param v
     */
    public void executeGotoSettings(final View v)
    {
        final Intent intent = new Intent(this, Screen7SettingActivity.class);
        startActivity(intent);
    }

    /**
     * アプリ情報画面へ遷移
     *
     * @param v
     */
    public void executeGotoInfo(final View v)
    {
        final Intent intent = new Intent(this, Screen9InfoActivity.class);
        startActivity(intent);
    }

    // ////////////////////////////////////////////////////////////
    // 共通メソッド
    // ////////////////////////////////////////////////////////////

    /**
     * ユーザー設定値を取得する
     */
    private void getSettings()
    {
        // Private preferences file GetMillionYenSettings. Each flag defaults to true when its key
        // was never saved, so a first launch has music, effects and vibration on.
        final SharedPreferences settings = getSharedPreferences("GetMillionYenSettings", MODE_PRIVATE);
        Settings.isEnableSound = settings.getBoolean("music", true);
        Settings.isEnableEffect = settings.getBoolean("effect", true);
        Settings.isEnableVibrate = settings.getBoolean("vibrate", true);
        // The date-time format is read from string resources and kept in Settings alongside the
        // flags.
        Settings.formatDateTime = getString(R.string.format_date_time);
    }

}
