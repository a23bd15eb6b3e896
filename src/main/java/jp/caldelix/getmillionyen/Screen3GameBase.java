/*
 * Runs the shared logic of a coin-merging board game in which each panel in btn holds a coin value
 * as its panel type, with 0 meaning empty. Flicks anywhere on the window are routed to
 * executeRight, executeLeft, executeUp and executeDown, which do nothing in this class. The panel
 * helpers share per-move fields on each panel: copyPanelInfo resets the next values, move, toIdx
 * and isChange, and arrangeMove, changeNextMoney and executeMoveAnimationAll then read or update
 * them. Coin values advance through nextPanelType, while getMaxPanelIdx and getNewPanelType map
 * them to and from positions 1 to 13 so that random spawns stay below the highest coin reached.
 * The sound pool exists only between onResume and onPause, and score, maxPanelType and gameMode
 * are shared by all of these steps.
 */
package jp.caldelix.getmillionyen;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import jp.caldelix.getmillionyen.settings.Settings;
import jp.caldelix.getmillionyen.utils.MySQLHelper;
import jp.caldelix.getmillionyen.utils.RandomUtility;

/**
 * ゲーム画面
 */
public class Screen3GameBase extends BaseSound2Activity {
    /**
     * Fixed user id for every RANKING query, so getBestScore reads rows for this one id, split
     * only by game mode.
     */
    protected final int USER_ID = 1;
    protected MySQLHelper mySql;
    /**
     * Compared against "S4x4", "S5x5", "O4x4" and "O5x5". The two S modes use the simple spawn
     * rule, the two 4x4 modes use the 4-row animation set, and any other value gets the 5-row set.
     */
    protected String gameMode = "";
    protected long startDatetime = 0;
    protected int bestScore = 0;
    /**
     * Current score. changeNextMoney adds each promoted coin's value to it and clamps it at
     * 999999999 after each promotion.
     */
    protected int score = 0;
    protected TextView txtBestScore;
    protected TextView txtNowScore;
    protected TextView txtBonus;
    protected Vibrator vibrator;
    /**
     * Any positive value makes isSwipe refuse flicks; 0 means unlocked.
     */
    protected long lockDateTime = 0L;
    /**
     * Board panels. This array is not assigned in this class, so it must be set before initLayout,
     * setRandomOnePanel or any other panel helper runs.
     */
    protected ImageViewEx[] btn;
    protected boolean isNewMoney = false;

    /**
     * When true, isSwipe refuses every flick.
     */
    protected boolean isGameOver = false;
    /**
     * Highest coin value created so far. changeNextMoney raises it, and setRandomOnePanel uses it
     * in the original modes to cap spawns. Starting at 5 gives getMaxPanelIdx 2, so a high-value
     * spawn draws inIdx 0 or 1, and both become a 1-yen panel.
     */
    protected int maxPanelType = 5;  // 5円

    // サウンド
    protected SoundPool mSoundPool;
    /**
     * Sample ids returned by SoundPool.load. They are reassigned on every onResume because the
     * pool is rebuilt there.
     */
    private int mSoundIdSelect;
    private int mSoundIdRegister;
    private int mSoundIdImpossible;
    private int mSoundIdBonus;
    private int mSoundIdGet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The mode comes from the launching intent's "game_mode" extra. A missing or empty extra
        // falls back to S4x4, so gameMode is never null after this point.
        this.gameMode = getIntent().getStringExtra("game_mode");
        if (this.gameMode == null || "".equals(this.gameMode)) {
            this.gameMode = "S4x4";  //　default
        }

        // mySQL
        mySql = new MySQLHelper(this);

        // バイブレイション設定
        vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);

        // フリック定義
        View view = getWindow().getDecorView();
        // Flick detection is attached to the decor view, so swipes anywhere in the window are
        // caught.
        new FlickCheck(view, 120, 120) {
            public void getFlick(int dir) {
                // 0:左 1:右 2:上 3:下
                switch (dir) {
                    // Each direction code maps to one hook, and the hooks do nothing in this
                    // class, so a flick only has an effect when a subclass overrides them. Codes
                    // outside 0 to 3 are ignored.
                    case 1:
                        executeRight();
                        break;
                    case 0:
                        executeLeft();
                        break;
                    case 2:
                        executeUp();
                        break;
                    case 3:
                        executeDown();
                        break;
                }
            }
        };
    }

    /**
     * (非 Javadoc)
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        // The pool is released here and rebuilt in onResume, so soundVibrate is meant to run only
        // between onResume and onPause.
        super.onPause();

        // サウンド
        mSoundPool.release();
    }

    /**
     * (非 Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        // A fresh pool allowing up to five simultaneous streams on the music stream.
        mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

        // SoundPool loads samples asynchronously, so a play request made before a sample finishes
        // loading may produce no sound.
        mSoundIdSelect = mSoundPool.load(this.getApplicationContext(), R.raw.tone_select, 0);
        mSoundIdRegister = mSoundPool.load(this.getApplicationContext(), R.raw.tone_register, 0);
        mSoundIdImpossible = mSoundPool.load(this.getApplicationContext(), R.raw.tone_impossible, 0);
        mSoundIdBonus = mSoundPool.load(this.getApplicationContext(), R.raw.tone_bonus, 0);
        mSoundIdGet = mSoundPool.load(this.getApplicationContext(), R.raw.tone_get, 0);
    }

    /**
     * サウンド＆バイブ
     *
     * @param vibrator バイブレータ
     * @param flg      サウンド種別 1:選択 2:登録 3:不可 4:ボーナス その他:取得
     */
    protected void soundVibrate(Vibrator vibrator, int flg) {
        // Sound and vibration have separate global switches, so either can fire without the other.
        // The vibrator passed in is used, not the field.
        if (Settings.isEnableEffect) {
            if (flg == 1) {
                mSoundPool.play(mSoundIdSelect, 1.0F, 1.0F, 0, 0, 1.0F);
            } else if (flg == 2) {
                mSoundPool.play(mSoundIdRegister, 1.0F, 1.0F, 0, 0, 1.0F);
            } else if (flg == 3) {
                mSoundPool.play(mSoundIdImpossible, 1.0F, 1.0F, 0, 0, 1.0F);
            } else if (flg == 4) {
                mSoundPool.play(mSoundIdBonus, 1.0F, 1.0F, 0, 0, 1.0F);
            } else {
                // Any flg other than 1 to 4, including 0 or a negative value, plays the get tone.
                mSoundPool.play(mSoundIdGet, 1.0F, 1.0F, 0, 0, 1.0F);
            }
        }

        if (Settings.isEnableVibrate) {
            // A 50 ms pulse; vibrate(long) takes milliseconds.
            vibrator.vibrate(50);
        }
    }

    /**
     * パネル初期化
     */
    protected void initLayout() {
        // Every panel is emptied to type 0 first, so setRandomOnePanel sees the whole board as
        // free.
        for (int idx = 0; idx < this.btn.length; idx++) {
            this.btn[idx].setPanelType(0);
            this.btn[idx].setBackgroundResource(R.mipmap.none);
        }
        // Four starting panels are placed one at a time without animation. Each call rescans the
        // board for empty cells, so no two land on the same cell.
        for (int cnt = 0; cnt < 4; ++cnt) {
            this.setRandomOnePanel(false);
        }

        // Scores are shown as label, newline, number. bestScore must already be loaded, for
        // example by getBestScore.
        this.txtBestScore.setText(this.getString(R.string.txt_text_best_score) + "\n" + String.valueOf(this.bestScore));
        this.txtNowScore.setText(this.getString(R.string.txt_text_now_score) + "\n" + String.valueOf(this.score));
    }

    /**
     * ランダムなパネル設定
     *
     * @param isAnimation true: アニメーションする / false : アニメーションしない
     */
    protected void setRandomOnePanel(boolean isAnimation) {
        // 設定対象探索
        int noPanelCount = this.getNoPanelCount();  // パネル数
        // idx collects the board positions of empty panels in board order, and specIdx ends at the
        // last filled slot, which is the empty count minus one. Example: with empty cells 3, 7 and
        // 12, idx is {3, 7, 12} and specIdx is 2.
        int[] idx = new int[noPanelCount];
        int specIdx = -1;
        for (int cnt = 0; cnt < this.btn.length; ++cnt) {
            if (this.btn[cnt].getPanelType() == 0) {
                ++specIdx;
                idx[specIdx] = cnt;
            }
        }
        // The cell is picked at random among the collected empty positions, with specIdx passed as
        // the upper bound.
        int putIdx = idx[RandomUtility.getRandomNumberFrom0(specIdx)];

        // パネル設定
        if ("S4x4".equals(this.gameMode) || "S5x5".equals(this.gameMode)) {
            // simple mode

            // 約15%は5円、それ以外は1円
            if (RandomUtility.getRandomNumberFrom1(100) >= 85) {
                this.btn[putIdx].setPanelType(5);
                this.btn[putIdx].setBackgroundResource(R.mipmap.m0000005);
            } else {
                this.btn[putIdx].setPanelType(1);
                this.btn[putIdx].setBackgroundResource(R.mipmap.m0000001);
            }
            // The simple modes only ever spawn 1 or 5 yen, and every new panel starts with count
            // 1, as in the original-mode branch.
            this.btn[putIdx].setCount(1);
        } else {
            // original mode

            if (RandomUtility.getRandomNumberFrom1(100) <= 70) {
                // 70% は 5円以下

                // 約15%は5円、それ以外は1円
                if (RandomUtility.getRandomNumberFrom1(100) >= 85) {
                    // 5円
                    this.btn[putIdx].setPanelType(5);
                    this.btn[putIdx].setBackgroundResource(R.mipmap.m0000005);
                } else {
                    // 1円
                    this.btn[putIdx].setPanelType(1);
                    this.btn[putIdx].setBackgroundResource(R.mipmap.m0000001);
                }
            } else {
                // 30%は最高額より下の金額からランダム
                int maxIdx = this.getMaxPanelIdx();
                // Draws a position up to maxIdx and steps one below it, lifting a result of 0 to
                // 1. Example: with maxPanelType 100, maxIdx is 5. A draw of 5 gives inIdx 4, which
                // getNewPanelType turns into 50; a draw of 1 gives 0, which is lifted to 1, a
                // 1-yen panel.
                int inIdx = RandomUtility.getRandomNumberFrom1(maxIdx) - 1;
                if (inIdx == 0) {
                    inIdx = 1;
                }
                // The panel type and its image are both derived from newPanelType, keeping value
                // and picture in step.
                int newPanelType = this.getNewPanelType(inIdx);
                this.btn[putIdx].setPanelType(newPanelType);
                this.btn[putIdx].setBackgroundResource(this.getPanelResImage(newPanelType));
            }
            this.btn[putIdx].setCount(1);
        }

        // Only the spawned panel animates; initLayout passes false.
        if (isAnimation) {
            // アニメーション表示（新しいお金）
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.new_money_animation);
            this.btn[putIdx].startAnimation(animation);
        }
    }

    /**
     * パネルタイプから連番に変換
     *
     * @return 連番
     */
    private int getMaxPanelIdx() {
        // Maps a coin value to its position 1 to 13 in the coin sequence, the same table
        // getNewPanelType reads in reverse. For example, 500 gives 6.
        int maxIdx = 0;

        if (this.maxPanelType == 1) {
            maxIdx = 1;
        } else if (this.maxPanelType == 5) {
            maxIdx = 2;
        } else if (this.maxPanelType == 10) {
            maxIdx = 3;
        } else if (this.maxPanelType == 50) {
            maxIdx = 4;
        } else if (this.maxPanelType == 100) {
            maxIdx = 5;
        } else if (this.maxPanelType == 500) {
            maxIdx = 6;
        } else if (this.maxPanelType == 1000) {
            maxIdx = 7;
        } else if (this.maxPanelType == 5000) {
            maxIdx = 8;
        } else if (this.maxPanelType == 10000) {
            maxIdx = 9;
        } else if (this.maxPanelType == 50000) {
            maxIdx = 10;
        } else if (this.maxPanelType == 100000) {
            maxIdx = 11;
        } else if (this.maxPanelType == 500000) {
            maxIdx = 12;
        } else if (this.maxPanelType == 1000000) {
            maxIdx = 13;
        }

        // Values outside the table, including 0, return 0.
        return maxIdx;
    }

    /**
     * パネルのない個数取得
     *
     * @return パネルのない個数
     */
    protected int getNoPanelCount() {
        // Empty panels are those of type 0. The count sizes the idx array in setRandomOnePanel.
        int cnt = 0;
        for (int idx = 0; idx < this.btn.length; ++idx) {
            if (this.btn[idx].getPanelType() == 0) {
                ++cnt;
            }
        }
        return cnt;
    }

    /**
     * パネル情報コピー
     */
    protected void copyPanelInfo() {
        // Each panel's next state starts equal to its current one, so a panel the move never
        // touches keeps its value and count.
        for (int idx = 0; idx < this.btn.length; ++idx) {
            this.btn[idx].setNextPanelType(this.btn[idx].getPanelType());
            this.btn[idx].setNextCount(this.btn[idx].getCount());
            // Per-move reset: no slide distance, no target (-1, which arrangeMove skips), and no
            // promotion flag until changeNextMoney sets one.
            this.btn[idx].setMove(0);
            this.btn[idx].setToIdx(-1);
            this.btn[idx].setIsChange(false);
        }
    }

    /**
     * 次のお金に変換
     */
    protected void changeNextMoney() {
        // Scans every panel whose next count has reached its next max count (a max of 0 never
        // qualifies). Each such panel is promoted to the next coin value and its count restarts at
        // 1.
        int chgCnt = 0;
        int tmpScore = 0;
        for (int idx = 0; idx < this.btn.length; ++idx) {
            if (this.btn[idx].getNextMaxCount() > 0 &&
                    this.btn[idx].getNextMaxCount() <= this.btn[idx].getNextCount()) {
                int nextType = this.nextPanelType(this.btn[idx].getNextPanelType());   // 次の値
                this.btn[idx].setNextPanelType(nextType);
                this.btn[idx].setNextCount(1);
                // nextPanelType returns 0 after the million-yen coin, so the top promotion empties
                // the panel and awards 5,000,000 instead of a coin value.
                if (nextType == 0) {
                    this.score += 5000000;  // 500万円
                    tmpScore += 5000000;
                } else {
                    this.score += nextType;
                    tmpScore += nextType;
                }

                // 最大スコア
                if (this.score > 999999999) {
                    // This clamp runs after each single promotion inside the loop.
                    this.score = 999999999;
                }

                // Records on the panel that it was promoted during this move.
                this.btn[idx].setIsChange(true);
                ++chgCnt;

                // 最高額
                if (this.maxPanelType < nextType) {
                    // Tracks the highest coin ever made, so spawns in the original modes rise with
                    // it. The 0 from the top promotion never lowers it.
                    this.maxPanelType = nextType;
                }
            }
        }

        // オリジナルモード
        if (chgCnt >= 2) {
            // In the original modes, two or more promotions in one move add a bonus equal to the
            // move's promotion total times (chgCnt - 1). Example: promotions to 10 and 50 give
            // tmpScore 60 and chgCnt 2, so 60 more is added, 120 in total for the move. The simple
            // modes get no bonus.
            if ("O4x4".equals(this.gameMode) || "O5x5".equals(this.gameMode)) {
                this.score += tmpScore * (chgCnt - 1);
                // txtBonus must be set before an original-mode move can promote two panels at
                // once.
                this.txtBonus.setText(this.getString(R.string.txt_text_bonus) + " " + chgCnt);
            }
        }
    }

    /**
     * パネル移動情報整理
     */
    protected void arrangeMove() {
        for (int idx = 0; idx < this.btn.length; ++idx) {
            // Adds the move of the panel this one heads to onto its own, so a follower picks up
            // its target's distance. Panels are visited in index order, so a target with a lower
            // index already carries its own sum. Example: a panel with move 1 whose toIdx points
            // at a panel with move 2 ends with 3.
            int toIdx = this.btn[idx].getToIdx();
            if (toIdx >= 0) {
                int move = this.btn[idx].getMove() + this.btn[toIdx].getMove();
                this.btn[idx].setMove(move);
            }
        }
    }

    /**
     * スワイプ可能かチェック
     *
     * @return true : スワイプ可能 / false : スワイプ不可
     */
    protected boolean isSwipe() {
        // Flicks are refused after game over and while any lock time is set; both must be clear.
        if (this.isGameOver) {
            return false;
        } else if (this.lockDateTime > 0L) {
            return false;
        }
        return true;
    }

    /**
     * アニメーションの実行(全パネル)
     *
     * @param direction 方向
     */
    protected void executeMoveAnimationAll(String direction) {
        // Every panel gets a call; panels with a move of 0 start no animation.
        for (int idx = 0; idx < this.btn.length; ++idx) {
            executeMoveAnimationOne(this.btn[idx], direction);
        }
    }

    /**
     * アニメーションの実行(1パネルごと)
     *
     * @param btn       ボタン
     * @param direction 方向
     */
    private void executeMoveAnimationOne(ImageViewEx btn, String direction) {
        // The slide distance selects a prepared translate animation by direction, row size and
        // step count. Only the exact strings U, D, L and R are recognised.
        int moveCount = btn.getMove();

        // 上下左右のアニメーション
        if ("S4x4".equals(this.gameMode) || "O4x4".equals(this.gameMode)) {
            // ４行の場合

            if ("U".equals(direction)) {
                // In the two 4x4 modes a panel can slide 1 to 3 cells; any other count starts no
                // animation.
                if (moveCount == 1) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_animation_up41);
                    btn.startAnimation(animation);
                } else if (moveCount == 2) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_animation_up42);
                    btn.startAnimation(animation);
                } else if (moveCount == 3) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_animation_up43);
                    btn.startAnimation(animation);
                }
            } else if ("D".equals(direction)) {
                if (moveCount == 1) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_animation_down41);
                    btn.startAnimation(animation);
                } else if (moveCount == 2) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_animation_down42);
                    btn.startAnimation(animation);
                } else if (moveCount == 3) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_animation_down43);
                    btn.startAnimation(animation);
                }
            } else if ("L".equals(direction)) {
                if (moveCount == 1) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_animation_left41);
                    btn.startAnimation(animation);
                } else if (moveCount == 2) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_animation_left42);
                    btn.startAnimation(animation);
                } else if (moveCount == 3) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_animation_left43);
                    btn.startAnimation(animation);
                }
            } else if ("R".equals(direction)) {
                if (moveCount == 1) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_animation_right41);
                    btn.startAnimation(animation);
                } else if (moveCount == 2) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_animation_right42);
                    btn.startAnimation(animation);
                } else if (moveCount == 3) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_animation_right43);
                    btn.startAnimation(animation);
                }
            }

        } else {
            // ５行の場合

            if ("U".equals(direction)) {
                // Every other mode uses the 5-row set, allowing slides of 1 to 4 cells.
                if (moveCount == 1) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_animation_up51);
                    btn.startAnimation(animation);
                } else if (moveCount == 2) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_animation_up52);
                    btn.startAnimation(animation);
                } else if (moveCount == 3) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_animation_up53);
                    btn.startAnimation(animation);
                } else if (moveCount == 4) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_animation_up54);
                    btn.startAnimation(animation);
                }
            } else if ("D".equals(direction)) {
                if (moveCount == 1) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_animation_down51);
                    btn.startAnimation(animation);
                } else if (moveCount == 2) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_animation_down52);
                    btn.startAnimation(animation);
                } else if (moveCount == 3) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_animation_down53);
                    btn.startAnimation(animation);
                } else if (moveCount == 4) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_animation_down54);
                    btn.startAnimation(animation);
                }
            } else if ("L".equals(direction)) {
                if (moveCount == 1) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_animation_left51);
                    btn.startAnimation(animation);
                } else if (moveCount == 2) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_animation_left52);
                    btn.startAnimation(animation);
                } else if (moveCount == 3) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_animation_left53);
                    btn.startAnimation(animation);
                } else if (moveCount == 4) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_animation_left54);
                    btn.startAnimation(animation);
                }
            } else if ("R".equals(direction)) {
                if (moveCount == 1) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_animation_right51);
                    btn.startAnimation(animation);
                } else if (moveCount == 2) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_animation_right52);
                    btn.startAnimation(animation);
                } else if (moveCount == 3) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_animation_right53);
                    btn.startAnimation(animation);
                } else if (moveCount == 4) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_animation_right54);
                    btn.startAnimation(animation);
                }
            }
        }
    }

    /**
     * ゲームオーバー処理
     */
    protected void showDialogGameOver(final Context context) {
        // The message shows the final score between two text resources. Because the dialog is not
        // cancelable, back or an outside touch cannot close it; only OK can.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("");
        builder.setMessage(this.getString(R.string.msg_text_game_over_1)
                + " " + this.score + "\n" + this.getString(R.string.msg_text_game_over_2));
        builder.setCancelable(false);
        // The OK listener does nothing beyond the dialog's own dismissal.
        builder.setPositiveButton(this.getString(R.string.btn_text_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // no action
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * ベストスコアの取得
     */
    protected void getBestScore() {
        // Takes the MAX score over this user's rows for the current mode.
        String maxSQL = "SELECT MAX(score) " +
                "FROM RANKING " +
                "WHERE user_id = ? " +
                "AND   game_mode = ?";
        SQLiteDatabase db = mySql.getReadableDatabase();
        Cursor c = db.rawQuery(maxSQL, new String[]{String.valueOf(this.USER_ID), this.gameMode});
        // Reset first, so if no row is returned bestScore is 0 rather than an earlier value.
        this.bestScore = 0;
        if (c.moveToFirst()) {
            this.bestScore = c.getInt(0);
        }

        c.close();
    }

    /**
     * 新しい判定インデックスに変換
     *
     * @param inIdx 判定インデックス
     * @return パネルタイプ
     */
    private int getNewPanelType(int inIdx) {
        // Turns a position 1 to 13 back into a coin value, the reverse of getMaxPanelIdx. 0 and
        // anything outside that range yield 0, the empty type.
        switch (inIdx) {
            case 0:
            default:
                return 0;
            case 1:
                return 1;
            case 2:
                return 5;
            case 3:
                return 10;
            case 4:
                return 50;
            case 5:
                return 100;
            case 6:
                return 500;
            case 7:
                return 1000;
            case 8:
                return 5000;
            case 9:
                return 10000;
            case 10:
                return 50000;
            case 11:
                return 100000;
            case 12:
                return 500000;
            case 13:
                return 1000000;
        }
    }

    /**
     * ユーザの操作　右スワイプ
     */
    protected void executeRight() {
        // no action
    }

    /**
     * ユーザの操作　左スワイプ
     */
    protected void executeLeft() {
        // no action
    }

    /**
     * ユーザの操作　上スワイプ
     */
    protected void executeUp() {
        // no action
    }

    /**
     * ユーザの操作　下スワイプ
     */
    protected void executeDown() {
        // no action
    }

    /**
     * 次のパネル判定値
     *
     * @param currentPanelType 現在のパネル判定値
     * @return 次のパネル判定値
     */
    protected int nextPanelType(int currentPanelType) {
        // Each coin value steps to the next in the 1, 5, 10, 50 pattern up to 1,000,000. Unlisted
        // values fall to the default and also return 0.
        int nextType = 0;
        switch (currentPanelType) {
            case 0:
                nextType = 0;
                break;
            case 1:
                nextType = 5;
                break;
            case 5:
                nextType = 10;
                break;
            case 10:
                nextType = 50;
                break;
            case 50:
                nextType = 100;
                break;
            case 100:
                nextType = 500;
                break;
            case 500:
                nextType = 1000;
                break;
            case 1000:
                nextType = 5000;
                break;
            case 5000:
                nextType = 10000;
                break;
            case 10000:
                nextType = 50000;
                break;
            case 50000:
                nextType = 100000;
                break;
            case 100000:
                nextType = 500000;
                break;
            case 500000:
                nextType = 1000000;
                break;
            case 1000000:
                // The million-yen coin has no successor. The 0 returned here is what
                // changeNextMoney pays out as 5,000,000.
                nextType = 0;
                break;
            default:
                break;
        }
        return nextType;
    }
}
