/*
 * Base activity that ties a banner ad view and a looping background-music player to the activity
 * lifecycle. It also offers helpers that map game-mode radio buttons to mode strings and panel
 * values to image resources. Subclasses set idBgm in onCreate and assign mAdView after inflating
 * their layout. onResume then builds the player from idBgm when sound is on, onPause pauses it,
 * and onStop stops and releases it. Settings.isEnableSound is read again in each callback, so a
 * change to the flag decides which of these steps run.
 */
package jp.caldelix.getmillionyen;

import android.media.MediaPlayer;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;

import jp.caldelix.getmillionyen.settings.Settings;

/**
 * Subclasses must assign idBgm before the first onResume, because onResume passes it to
 * MediaPlayer.create whenever sound is enabled.
 */
public class BaseActivity extends AppCompatActivity
{
    // ////////////////////////////////////////////////////////////
    // フィールド変数
    // ////////////////////////////////////////////////////////////
    /** 広告 */
    protected AdView mAdView;

    /** プレイヤー */
    protected MediaPlayer mMediaPlayer;

    /** BGM ID */
    protected int idBgm;

    // ////////////////////////////////////////////////////////////
    // 画面起動処理
    // ////////////////////////////////////////////////////////////
    /**
     * ライフサイクル イベント：再開
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        // 広告、プレイヤーを有効化
        if (null != mAdView)
            mAdView.resume();
        // The sound flag is checked on every resume, so a change to it takes effect the next time
        // an activity returns to the foreground.
        if (Settings.isEnableSound) {
            // A new player is created on every resume, because onStop releases the previous one;
            // reusing it after release would fail. One that onPause only paused is released here.
            if (null != mMediaPlayer)
                mMediaPlayer.release();
            mMediaPlayer = MediaPlayer.create(this, idBgm);
            // Looping keeps the music going until onPause or onStop; without it the track would
            // play once and end.
            mMediaPlayer.setLooping(true);
            mMediaPlayer.start();
        }
    }

    // ////////////////////////////////////////////////////////////
    // 画面停止処理
    // ////////////////////////////////////////////////////////////
    /**
     * ライフサイクル イベント：一時停止
     */
    @Override
    protected void onPause()
    {
        // 広告、プレイヤーを一時停止
        if (null != mAdView)
            mAdView.pause();
        // The ad is paused before super.onPause, the reverse of onResume, where super runs first.
        super.onPause();
        // Only a playing player is paused. isSoundPlaying returns false rather than throwing when
        // the player is null or already released.
        if (Settings.isEnableSound && isSoundPlaying()) {
            try {
                mMediaPlayer.pause();
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
    }

    /**
     * 画面停止処理
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        // プレイヤーを停止
        if (Settings.isEnableSound) {
            // stop runs only on a playing player. release then runs in its own try block, so a
            // failed stop does not skip it.
            if (isSoundPlaying()) {
                try {
                    mMediaPlayer.stop();
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
            }
            try {
                // Releasing here frees the player while the screen is hidden. The field keeps the
                // released object, and onResume replaces it.
                mMediaPlayer.release();
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
    }

    @Override
    public void onDestroy() {
        // 広告を無効化
        if (null != mAdView)
            mAdView.destroy();
        super.onDestroy();
    }

    // ////////////////////////////////////////////////////////////
    // 共通メソッド
    // ////////////////////////////////////////////////////////////
    /**
     * 音が鳴っているかの判定
     * @return
     */
    private boolean isSoundPlaying()
    {
        // Starts as false so that a null or released player, whose isPlaying call throws and is
        // caught, counts as not playing.
        boolean result = false;
        try {
            result = mMediaPlayer.isPlaying();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return result;
    }
    /**
     * ゲームモード名を取得
     *
     * @param radGameMode
     * @return ゲームモード
     */
    protected String getGameMode(RadioGroup radGameMode)
    {
        // Delegates with the checked button's id; with nothing checked the group returns -1, which
        // matches no button and yields an empty string.
        return getGameMode(radGameMode.getCheckedRadioButtonId());
    }

    /**
     * ゲームモード名を取得
     *
     * @param id
     *            ゲームモードID
     * @return ゲームモード
     */
    protected String getGameMode(int id)
    {
        String result = "";

        // Each of the four mode buttons maps to its mode string, e.g. radGameModeO5 gives O5x5;
        // any other id keeps the empty string.
        if (id == R.id.radGameModeS4)
            result = "S4x4";
        else if (id == R.id.radGameModeS5)
            result = "S5x5";
        else if (id == R.id.radGameModeO4)
            result = "O4x4";
        else if (id == R.id.radGameModeO5)
            result = "O5x5";

        return result;
    }
    /**
     * パネルの画像を取得
     * @param panelType パネル種別
     * @return resId
     */
    protected int getPanelResImage(int panelType) {
        // Maps a panel value to its image resource, e.g. 500 gives R.mipmap.m0000500; 0 or any
        // value not listed gives R.mipmap.none.
        return
                panelType == 1 ?         R.mipmap.m0000001 :
                panelType == 5 ?         R.mipmap.m0000005 :
                panelType == 10 ?        R.mipmap.m0000010 :
                panelType == 50 ?        R.mipmap.m0000050 :
                panelType == 100 ?       R.mipmap.m0000100 :
                panelType == 500 ?       R.mipmap.m0000500 :
                panelType == 1000 ?      R.mipmap.m0001000 :
                panelType == 5000 ?      R.mipmap.m0005000 :
                panelType == 10000 ?     R.mipmap.m0010000 :
                panelType == 50000 ?     R.mipmap.m0050000 :
                panelType == 100000 ?    R.mipmap.m0100000 :
                panelType == 500000 ?    R.mipmap.m0500000 :
                panelType == 1000000 ?   R.mipmap.m1000000 :
                                         R.mipmap.none;
    }

}
