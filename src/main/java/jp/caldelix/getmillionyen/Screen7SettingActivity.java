/*
 * Lets the player switch background music, sound effects and vibration on or off, and shows a
 * banner ad. onCreate copies the static Settings flags into three toggles, and only then attaches
 * this activity as their listener. onCheckedChanged writes the tapped toggle's new state both to
 * the static Settings flag and to the "GetMillionYenSettings" preferences. A music toggle also
 * starts or pauses the BGM player right away.
 */
package jp.caldelix.getmillionyen;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import jp.caldelix.getmillionyen.settings.Settings;

/**
 * 設定画面 Activity
 */
public class Screen7SettingActivity extends BaseSound1Activity implements CompoundButton.OnCheckedChangeListener {

    // ■■■■■■■■■■■■■■■■■■■■■■
    // ★アクティビティ関連

    /**
     * onCreate
     *
     * @param savedInstanceState : Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen7_setting);

        // ここからアクションバー
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Button
        ToggleButton btnSound = findViewById(R.id.btnSound);
        ToggleButton btnEffect = findViewById(R.id.btnEffect);
        ToggleButton btnVibrate = findViewById(R.id.btnVibrate);

        // 設定値を反映する
        btnSound.setChecked(Settings.isEnableSound);
        btnEffect.setChecked(Settings.isEnableEffect);
        btnVibrate.setChecked(Settings.isEnableVibrate);
        // リスナー設定
        btnSound.setOnCheckedChangeListener(this);
        btnEffect.setOnCheckedChangeListener(this);
        btnVibrate.setOnCheckedChangeListener(this);

        // ■広告の実装
        Bundle extras = new Bundle();
        // The bundle goes to the AdMob adapter as network extras and caps the ad content rating at
        // "T".
        extras.putString("max_ad_content_rating", "T"); // AdMobに渡す
        // MobileAds is set up with the app id from resources before the banner request is built;
        // mAdView is an inherited field.
        MobileAds.initialize(this, getString(R.string.banner_ad_app_id));
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        mAdView.loadAd(adRequest);

    }// onCreate

    // ■■■■■■■■■■■■■■■■■■■■■■
    // 独自メソッド

    /**
     * 画面右上の [ホーム] ボタンを押した時のイベント
     *
     * @param item : @NonNull MenuItem
     * @return boolean
     */
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        boolean ret;

        // The Up arrow finishes the activity and returns to the previous screen.
        if (item.getItemId() == android.R.id.home) {
            // 「画面遷移せずに前画面に戻る」実装パターン
            finish();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }// onOptionsItemSelected

    /**
     * オン/オフボタンをタップした時のイベント
     *
     * @param buttonView : @NonNull CompoundButton
     * @param isChecked  : boolean
     */
    @Override
    public void onCheckedChanged(@NonNull CompoundButton buttonView, boolean isChecked) {

        // Prepare
        SharedPreferences.Editor edit = this.getSharedPreferences("GetMillionYenSettings", MODE_PRIVATE).edit();

        // 音楽のON/OFF
        if (buttonView.getId() == R.id.btnSound) {
            // The static flag is set at once, so any code reading Settings sees the new value; the
            // preference write below only keeps it across launches.
            Settings.isEnableSound = isChecked;
            edit.putBoolean("music", isChecked);
            try {
                if (isChecked) {
                    // Each time sound is turned on, a fresh player is created from idBgm and
                    // assigned to mMediaPlayer. Turning sound off only pauses the current player,
                    // so that one is released first.
                    if (null != mMediaPlayer)
                        mMediaPlayer.release();
                    mMediaPlayer = MediaPlayer.create(this, idBgm);
                    mMediaPlayer.setLooping(true);
                    mMediaPlayer.start();
                } else {
                    // Turning music off only pauses the player; if no player exists yet, the
                    // exception is caught below and the preference is still saved.
                    mMediaPlayer.pause();
                }
            } catch (Exception e) {
            }
        }
        // 効果のON/OFF
        else if (buttonView.getId() == R.id.btnEffect) {
            // Only the effect flag and the "effect" key change; nothing else happens when this
            // toggle is tapped.
            Settings.isEnableEffect = isChecked;
            edit.putBoolean("effect", isChecked);
        }
        // バイブのON/OFF
        else if (buttonView.getId() == R.id.btnVibrate) {
            // Only the vibrate flag and the "vibrate" key change for this toggle.
            Settings.isEnableVibrate = isChecked;
            edit.putBoolean("vibrate", isChecked);
        }

        // Commit
        edit.apply();
    }// onCheckedChanged

}// Screen7SettingActivity
