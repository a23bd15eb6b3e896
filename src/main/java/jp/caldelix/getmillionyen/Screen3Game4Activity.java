/*
 * Runs a 5x5 sliding and merging panel game on top of Screen3GameBase, whose fields and helpers it
 * uses throughout. Each of executeUp, executeDown, executeLeft and executeRight first asks the
 * matching isMovable check, which reads the displayed panel values. If a move is possible, the
 * handler computes the board after the move into each view's next* fields and starts the slide
 * animations. A Handler loop calls update every 10 ms. Once the current lock has passed, update
 * commits the next* values to the shown panels and adds a new panel; on a later pass it checks for
 * game over and saves the score and final board. The move handlers and the loop communicate only
 * through startDatetime, lockDateTime and isNewMoney.
 */
package jp.caldelix.getmillionyen;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import jp.caldelix.getmillionyen.constraints.Constraints;
import jp.caldelix.getmillionyen.utils.CommonDB;

public class Screen3Game4Activity extends Screen3GameBase {

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the activity. It
     * ticks only after the start dialog's OK button is pressed, and onDestroy stops it.
     */
    private LoopEngine loopEngine = new LoopEngine();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen3_game4);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // initAllView runs first because it fills btn, which every later step indexes into. It
        // also passes gameMode to each view, so that field must already hold its value at this
        // point.
        initAllView();
        getBestScore();
        initLayout();

        // AdMobの初期化
        Bundle extras = new Bundle();
        // max_ad_content_rating caps the content rating of ads served through the AdMob adapter;
        // the bundle is attached to the request below as network extras.
        extras.putString("max_ad_content_rating", "T");

        MobileAds.initialize(this, getString(R.string.banner_ad_app_id));
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
        mAdView.loadAd(adRequest);

        // The dialog is shown last, after the views and the ad are set up, and the game loop
        // starts only from its button.
        showDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // stop clears the loop flag, so a tick that is already queued runs handleMessage once more
        // but neither calls update nor queues another tick.
        loopEngine.stop();

        // 参照外し
        loopEngine = null;
    }

    private void initAllView() {
        txtNowScore = findViewById(R.id.txtNowScore);
        txtBestScore = findViewById(R.id.txtBestScore);
        txtBonus = findViewById(R.id.txtBonus);
        // The 25 views form a 5x5 grid stored row by row, with index = row * 5 + col and row 0 at
        // the top. So btn01 to btn05 are the top row and btn21 to btn25 the bottom row.
        btn = new ImageViewEx[25];
        btn[0] = findViewById(R.id.btn01);
        btn[1] = findViewById(R.id.btn02);
        btn[2] = findViewById(R.id.btn03);
        btn[3] = findViewById(R.id.btn04);
        btn[4] = findViewById(R.id.btn05);
        btn[5] = findViewById(R.id.btn06);
        btn[6] = findViewById(R.id.btn07);
        btn[7] = findViewById(R.id.btn08);
        btn[8] = findViewById(R.id.btn09);
        btn[9] = findViewById(R.id.btn10);
        btn[10] = findViewById(R.id.btn11);
        btn[11] = findViewById(R.id.btn12);
        btn[12] = findViewById(R.id.btn13);
        btn[13] = findViewById(R.id.btn14);
        btn[14] = findViewById(R.id.btn15);
        btn[15] = findViewById(R.id.btn16);
        btn[16] = findViewById(R.id.btn17);
        btn[17] = findViewById(R.id.btn18);
        btn[18] = findViewById(R.id.btn19);
        btn[19] = findViewById(R.id.btn20);
        btn[20] = findViewById(R.id.btn21);
        btn[21] = findViewById(R.id.btn22);
        btn[22] = findViewById(R.id.btn23);
        btn[23] = findViewById(R.id.btn24);
        btn[24] = findViewById(R.id.btn25);
        for (int i = 0; i < btn.length; i++) {
            btn[i].setGameMode(gameMode);
            // This index is the position each panel is saved under when the final board is stored
            // at game over.
            btn[i].setIdx(i);
        }
    }

    private void showDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("");
        alert.setMessage(getString(R.string.msg_text_start_game));
        alert.setPositiveButton(getString(R.string.btn_text_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // startDatetime is set just before start, which runs the first tick at
                        // once, so update measures lockDateTime from the moment OK is pressed.
                        startDatetime = System.currentTimeMillis();
                        loopEngine.start();
                    }
                });
        // Not cancelable, so the only way out is OK, which is what starts the timing and the loop.
        alert.setCancelable(false);
        alert.create().show();
    }

    // UPキー押下
    @Override
    protected void executeUp() {
        if (!isSwipe()) {
            return;
        }
        // If nothing can move in this direction, the swipe only vibrates with code 3 and leaves
        // the board and the lock untouched; a valid move uses code 1.
        if (!isMovableUp()) {
            soundVibrate(vibrator, 3);
            return;
        }
        soundVibrate(vibrator, 1);

        // The scans below read and write only the next* fields, which copyPanelInfo is called to
        // prepare first. The shown panelType and count stay as they are until update commits them
        // after the animation.
        copyPanelInfo();

        txtBonus.setText("");

        int idx1;
        // 縦方向のスキャン
        for (int col = 0; col < 5; col++) {
            // Merge pass: each column is walked top to bottom (col, col+5, ... col+20). From each
            // non-empty cell the inner loop looks down the column, skipping empty cells. It keeps
            // absorbing same-type panels while the summed count stays within the target's
            // getNextMaxCount, and it stops at the first different type or at a sum over the
            // maximum. The loop does not stop after a merge, so three equal count-1 panels with a
            // maximum of 4 all collapse into the top one with count 3.
            idx1 = col;
            while (idx1 <= 20 + col) {
                if (btn[idx1].getNextPanelType() != 0) {
                    int move = 0;
                    for (int pos = idx1 + 5; pos <= 20 + col; pos += 5) {
                        // move is the number of cells between the source and the target. It is
                        // stored as the distance the absorbed panel animates.
                        move++;
                        if (btn[pos].getNextPanelType() != 0) {
                            // 同じ色かどうか
                            if (btn[idx1].getNextPanelType() == btn[pos].getNextPanelType()) {
                                // カウントのオーバーフローは登録しない
                                int count = btn[idx1].getNextCount() + btn[pos].getNextCount();
                                if (btn[idx1].getNextMaxCount() >= count) {
                                    btn[idx1].setNextCount(count);
                                    // The absorbed cell is emptied so the gap pass can close over
                                    // it, and move and toIdx record how far and to which cell that
                                    // panel slides. Example: target at 0, index 5 empty, match at
                                    // 10, so move = 2 and toIdx = 0.
                                    btn[pos].setNextPanelType(0);
                                    btn[pos].setNextCount(0);
                                    btn[pos].setMove(move);
                                    btn[pos].setToIdx(idx1);
                                } else {
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }
                idx1 += 5;
            }
            // すき間を詰める
            idx1 = col;
            // Gap pass: the column is walked again from the top, and each empty cell (type 0 or
            // below) pulls in the nearest non-empty panel below it. Example: reading A, 0, 0, B
            // from the top, the cell at col+5 finds B two steps down, so B moves there and its old
            // cell gets move 2.
            while (idx1 <= 20 + col) {
                if (btn[idx1].getNextPanelType() <= 0) {
                    int move = 0;
                    for (int pos = idx1 + 5; pos <= 20 + col; pos += 5) {
                        move++;
                        if (btn[pos].getNextPanelType() != 0) {
                            // Copying the panel in and clearing its source means the vacated
                            // source is found empty when the walk reaches it, so it is filled in
                            // turn from further down.
                            btn[idx1].setNextPanelType(btn[pos].getNextPanelType());
                            btn[idx1].setNextCount(btn[pos].getNextCount());
                            btn[pos].setNextPanelType(0);
                            btn[pos].setNextCount(0);
                            btn[pos].setMove(move);
                            break;
                        }
                    }
                }
                idx1 += 5;
            }
        }
        // These run only after both passes have finished for every column, so they see the
        // complete result of the move.
        changeNextMoney();
        //--- 移動用配列を整頓
        arrangeMove();
        //--- 動作実行
        executeMoveAnimationAll("U");

        // Restarting the clock with the move lock makes update wait LOCK_DATE_TIME_MOVE_MONEY ms
        // before committing the next* values, which gives the slide animation time to play.
        startDatetime = System.currentTimeMillis();
        lockDateTime = Constraints.LOCK_DATE_TIME_MOVE_MONEY;
    }

    // DOWNキー押下
    @Override
    protected void executeDown() {
        if (!isSwipe()) {
            return;
        }
        if (!isMovableDown()) {
            soundVibrate(vibrator, 3);
            return;
        }
        soundVibrate(vibrator, 1);

        copyPanelInfo();

        txtBonus.setText("");

        int idx1;
        // 縦方向のスキャン
        for (int col = 0; col < 5; col++) {
            // Mirror of executeUp: the scan starts from the bottom row, index 20+col, and walks
            // upward, so panels collect at the bottom.
            idx1 = 20 + col;
            // Merge pass from the bottom: each panel looks upward for same-type panels to absorb,
            // with the same count limit and stopping rules as executeUp.
            while (idx1 >= col) {
                if (btn[idx1].getNextPanelType() != 0) {
                    int move = 0;
                    for (int pos = idx1 - 5; pos >= col; pos -= 5) {
                        move++;
                        if (btn[pos].getNextPanelType() != 0) {
                            // 同じ色かどうか
                            if (btn[idx1].getNextPanelType() == btn[pos].getNextPanelType()) {
                                // カウントのオーバーフローは登録しない
                                int count = btn[idx1].getNextCount() + btn[pos].getNextCount();
                                if (btn[idx1].getNextMaxCount() >= count) {
                                    btn[idx1].setNextCount(count);
                                    btn[pos].setNextPanelType(0);
                                    btn[pos].setNextCount(0);
                                    btn[pos].setMove(move);
                                    btn[pos].setToIdx(idx1);
                                } else {
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }
                idx1 -= 5;
            }
            // すき間を詰める
            idx1 = 20 + col;
            // Gap pass from the bottom: each empty cell is filled from the nearest panel above it,
            // so panels settle at the bottom of the column.
            while (idx1 >= col) {
                if (btn[idx1].getNextPanelType() <= 0) {
                    int move = 0;
                    for (int pos = idx1 - 5; pos >= col; pos -= 5) {
                        move++;
                        if (btn[pos].getNextPanelType() != 0) {
                            btn[idx1].setNextPanelType(btn[pos].getNextPanelType());
                            btn[idx1].setNextCount(btn[pos].getNextCount());
                            btn[pos].setNextPanelType(0);
                            btn[pos].setNextCount(0);
                            btn[pos].setMove(move);
                            break;
                        }
                    }
                }
                idx1 -= 5;
            }
        }
        changeNextMoney();
        //--- 移動用配列を整頓
        arrangeMove();
        //--- 動作実行
        executeMoveAnimationAll("D");

        // The same lock as the other directions, so update handles every move the same way.
        startDatetime = System.currentTimeMillis();
        lockDateTime = Constraints.LOCK_DATE_TIME_MOVE_MONEY;
    }

    // LEFTキー押下
    @Override
    protected void executeLeft() {
        if (!isSwipe()) {
            return;
        }
        if (!isMovableLeft()) {
            soundVibrate(vibrator, 3);
            return;
        }
        soundVibrate(vibrator, 1);

        copyPanelInfo();

        txtBonus.setText("");

        // 横方向のスキャン
        for (int row = 0; row <= 20; row += 5) {
            // Rows start at 0, 5, 10, 15 and 20. Each row is walked left to right, and each panel
            // absorbs matching panels to its right, so panels gather at the left edge.
            int idx1 = row;
            while (idx1 <= row + 4) {
                if (btn[idx1].getNextPanelType() != 0) {
                    int move = 0;
                    for (int pos = idx1 + 1; pos <= row + 4; pos++) {
                        move++;
                        if (btn[pos].getNextPanelType() != 0) {
                            // 同じ色かどうか
                            if (btn[idx1].getNextPanelType() == btn[pos].getNextPanelType()) {
                                // カウントのオーバーフローは登録しない
                                int count = btn[idx1].getNextCount() + btn[pos].getNextCount();
                                // Example with maximum 4: row 5 reads A1, 0, A1, A1, 0. Index 5
                                // absorbs 7 (move 2, count 2) and then 8 (move 3, count 3),
                                // leaving A3 and four empty cells.
                                if (btn[idx1].getNextMaxCount() >= count) {
                                    btn[idx1].setNextCount(count);
                                    btn[pos].setNextPanelType(0);
                                    btn[pos].setNextCount(0);
                                    btn[pos].setMove(move);
                                    btn[pos].setToIdx(idx1);
                                } else {
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }
                idx1++;
            }
            // すき間を詰める
            idx1 = row;
            // Gap pass: each empty cell is filled from the nearest panel to its right, and the
            // source records how many cells it slides.
            while (idx1 <= row + 4) {
                if (btn[idx1].getNextPanelType() <= 0) {
                    int move = 0;
                    for (int pos = idx1 + 1; pos <= row + 4; pos++) {
                        move++;
                        if (btn[pos].getNextPanelType() != 0) {
                            btn[idx1].setNextPanelType(btn[pos].getNextPanelType());
                            btn[idx1].setNextCount(btn[pos].getNextCount());
                            btn[pos].setNextPanelType(0);
                            btn[pos].setNextCount(0);
                            btn[pos].setMove(move);
                            break;
                        }
                    }
                }
                idx1++;
            }
        }
        changeNextMoney();
        //--- 移動用配列を整頓
        arrangeMove();
        //--- 動作実行
        executeMoveAnimationAll("L");

        startDatetime = System.currentTimeMillis();
        lockDateTime = Constraints.LOCK_DATE_TIME_MOVE_MONEY;
    }

    // RIGHTキー押下
    @Override
    protected void executeRight() {
        if (!isSwipe()) {
            return;
        }
        if (!isMovableRight()) {
            soundVibrate(vibrator, 3);
            return;
        }
        soundVibrate(vibrator, 1);

        copyPanelInfo();

        txtBonus.setText("");

        // 横方向のスキャン
        for (int row = 0; row <= 20; row += 5) {
            // Each row is walked right to left from row+4, and panels absorb matching panels to
            // their left, so they gather at the right edge.
            int idx1 = row + 4;
            while (idx1 >= row) {
                if (btn[idx1].getNextPanelType() != 0) {
                    int move = 0;
                    for (int pos = idx1 - 1; pos >= row; pos--) {
                        move++;
                        if (btn[pos].getNextPanelType() != 0) {
                            // 同じ色かどうか
                            if (btn[idx1].getNextPanelType() == btn[pos].getNextPanelType()) {
                                // カウントのオーバーフローは登録しない
                                int count = btn[idx1].getNextCount() + btn[pos].getNextCount();
                                if (btn[idx1].getNextMaxCount() >= count) {
                                    btn[idx1].setNextCount(count);
                                    btn[pos].setNextPanelType(0);
                                    btn[pos].setNextCount(0);
                                    btn[pos].setMove(move);
                                    btn[pos].setToIdx(idx1);
                                } else {
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }
                idx1--;
            }
            // すき間を詰める
            idx1 = row + 4;
            // Gap pass from the right: each empty cell is filled from the nearest panel to its
            // left.
            while (idx1 >= row) {
                if (btn[idx1].getNextPanelType() <= 0) {
                    int move = 0;
                    for (int pos = idx1 - 1; pos >= row; pos--) {
                        move++;
                        if (btn[pos].getNextPanelType() != 0) {
                            btn[idx1].setNextPanelType(btn[pos].getNextPanelType());
                            btn[idx1].setNextCount(btn[pos].getNextCount());
                            btn[pos].setNextPanelType(0);
                            btn[pos].setNextCount(0);
                            btn[pos].setMove(move);
                            break;
                        }
                    }
                }
                idx1--;
            }
        }
        changeNextMoney();
        //--- 移動用配列を整頓
        arrangeMove();
        //--- 動作実行
        executeMoveAnimationAll("R");

        startDatetime = System.currentTimeMillis();
        // The lock is set only after the animation has started, so the wait in update covers the
        // whole slide.
        lockDateTime = Constraints.LOCK_DATE_TIME_MOVE_MONEY;
    }

    //*******************************************************************
    // どこも動かせないかチェック
    // true：動かせる、false：動かせない
    //*******************************************************************
    // 上方向
    private boolean isMovableUp() {
        // Reads the shown panelType and count rather than the next* values, so it judges the board
        // as displayed. A panel can move up when the cell directly above it is empty, or holds the
        // same type and the combined count is within this panel's getMaxCount. Every branch of the
        // inner loop ends on its first step, so only that adjacent cell decides. Example with
        // maximum 4: A(1) below A(1) gives true, while A below B gives false for that pair.
        int idx1;
        boolean isResult = false;
        for (int col = 0; col < 5; col++) {
            // Once a movable pair has been found, isResult ends the outer and middle loops early.
            if (isResult) {
                break;
            }
            idx1 = 20 + col;
            // The walk runs from the bottom row up to the second row; the top row is skipped as a
            // source because it has no cell above it.
            while (idx1 > col) {
                if (isResult) {
                    break;
                }
                if (btn[idx1].getPanelType() != 0) {
                    for (int pos = idx1 - 5; pos >= col; pos -= 5) {
                        if (btn[pos].getPanelType() != 0) {
                            if (btn[idx1].getPanelType() == btn[pos].getPanelType()) {
                                if (btn[idx1].getPanelType() == btn[pos].getPanelType()) {
                                    if (btn[idx1].getMaxCount() >= btn[idx1].getCount() + btn[pos].getCount()) {
                                        isResult = true;
                                        break;
                                    }
                                    // 最大数を超える場合は合成されないので、そこで止まる
                                    break;
                                }
                            } else {
                                break;
                            }
                        } else {
                            // 空きマスがあれば動かせる
                            isResult = true;
                            break;
                        }
                    }
                }
                idx1 -= 5;
            }
        }
        return isResult;
    }

    // 下方向
    private boolean isMovableDown() {
        // The same test toward the bottom: each panel is compared with the cell directly below it.
        int idx1;
        boolean isResult = false;
        for (int col = 0; col < 5; col++) {
            if (isResult) {
                break;
            }
            idx1 = col;
            // The bottom row is skipped as a source because it has nothing below it.
            while (idx1 < 20 + col) {
                if (isResult) {
                    break;
                }
                if (btn[idx1].getPanelType() != 0) {
                    for (int pos = idx1 + 5; pos <= 20 + col; pos += 5) {
                        if (btn[pos].getPanelType() != 0) {
                            if (btn[idx1].getPanelType() == btn[pos].getPanelType()) {
                                if (btn[idx1].getPanelType() == btn[pos].getPanelType()) {
                                    if (btn[idx1].getMaxCount() >= btn[idx1].getCount() + btn[pos].getCount()) {
                                        isResult = true;
                                        break;
                                    }
                                    // 最大数を超える場合は合成されないので、そこで止まる
                                    break;
                                }
                            } else {
                                break;
                            }
                        } else {
                            // 空きマスがあれば動かせる
                            isResult = true;
                            break;
                        }
                    }
                }
                idx1 += 5;
            }
        }
        return isResult;
    }

    // 左方向
    private boolean isMovableLeft() {
        // Each row is walked from its right end down to the second cell, and each panel is
        // compared with its left neighbour; the leftmost cell is skipped because it has none.
        int idx1;
        boolean isResult = false;
        for (int row = 0; row <= 20; row += 5) {
            if (isResult) {
                break;
            }
            idx1 = row + 4;
            while (idx1 > row) {
                if (isResult) {
                    break;
                }
                if (btn[idx1].getPanelType() != 0) {
                    for (int pos = idx1 - 1; pos >= row; pos--) {
                        if (btn[pos].getPanelType() != 0) {
                            if (btn[idx1].getPanelType() == btn[pos].getPanelType()) {
                                if (btn[idx1].getPanelType() == btn[pos].getPanelType()) {
                                    if (btn[idx1].getMaxCount() >= btn[idx1].getCount() + btn[pos].getCount()) {
                                        isResult = true;
                                        break;
                                    }
                                    // 最大数を超える場合は合成されないので、そこで止まる
                                    break;
                                }
                            } else {
                                break;
                            }
                        } else {
                            // 空きマスがあれば動かせる
                            isResult = true;
                            break;
                        }
                    }
                }
                idx1--;
            }
        }
        return isResult;
    }

    // 右方向
    private boolean isMovableRight() {
        // Each row is walked from its first cell to its fourth, and each panel is compared with
        // its right neighbour; the last cell is skipped.
        int idx1;
        boolean isResult = false;
        for (int row = 0; row <= 20; row += 5) {
            if (isResult) {
                break;
            }
            idx1 = row;
            while (idx1 < row + 4) {
                if (isResult) {
                    break;
                }
                if (btn[idx1].getPanelType() != 0) {
                    for (int pos = idx1 + 1; pos <= row + 4; pos++) {
                        if (btn[pos].getPanelType() != 0) {
                            if (btn[idx1].getPanelType() == btn[pos].getPanelType()) {
                                if (btn[idx1].getPanelType() == btn[pos].getPanelType()) {
                                    if (btn[idx1].getMaxCount() >= btn[idx1].getCount() + btn[pos].getCount()) {
                                        isResult = true;
                                        break;
                                    }
                                    // 最大数を超える場合は合成されないので、そこで止まる
                                    break;
                                }
                            } else {
                                break;
                            }
                        } else {
                            // 空きマスがあれば動かせる
                            isResult = true;
                            break;
                        }
                    }
                }
                idx1++;
            }
        }
        return isResult;
    }

    //*******************************************************************
    // 独自のループ内処理
    //*******************************************************************
    public void update() {
        // Called by LoopEngine about every 10 ms. Nothing happens until lockDateTime ms have
        // passed since startDatetime. After that, one of two phases runs, chosen by isNewMoney.
        if (isGameOver) {
            return;
        }
        // A lock of 0 means idle. The game-over phase sets it, and the loop then does nothing
        // until the next move sets a lock again.
        if (lockDateTime <= 0L) {
            return;
        }
        if (System.currentTimeMillis() - startDatetime < lockDateTime) {
            return;
        }
        // Second phase, reached after the new panel has been shown for LOCK_DATE_TIME_DISP_MONEY:
        // clear the lock and test for game over.
        if (isNewMoney) {
            lockDateTime = 0L;
            isNewMoney = false;
            // ゲームオーバー？
            if (getNoPanelCount() == 0) {
                if (!isMovableUp() && !isMovableDown() && !isMovableLeft() && !isMovableRight()) {
                    isGameOver = true;
                    // The handleMessage that called update still queues one more tick after this
                    // returns. That tick does nothing, because isUpdate is now false.
                    loopEngine.stop();

                    // insertScore returns the sequence number of the new score row. Each of the 25
                    // final panels is then stored under that number, together with its grid index,
                    // type and count.
                    int seq = CommonDB.insertScore(mySql, USER_ID, gameMode, score);
                    for (int i = 0; i < btn.length; i++) {
                        CommonDB.insertFinalPanel(mySql, USER_ID, gameMode, seq, btn[i].getIdx(), btn[i].getPanelType(), btn[i].getCount());
                    }
                    // ゲームオーバーのダイアログを出す
                    showDialogGameOver(this);
                    return;
                }
            }
        } else {
            // First phase, reached after the move lock: each cell's next* values become its shown
            // values, its next* fields and move are reset, and the view is redrawn.
            int changeCount = 0;
            boolean isGreat = false;
            //--- カラーパターンの書き換えと移動処理を行う
            for (int i = 0; i < btn.length; i++) {
                //--- 移動予定配列を初期化
                btn[i].setMove(0);
                // Committing and then zeroing the next* fields leaves them empty until the next
                // accepted move fills them again.
                btn[i].setPanelType(btn[i].getNextPanelType());
                btn[i].setCount(btn[i].getNextCount());
                btn[i].setNextPanelType(0);
                btn[i].setNextCount(0);

                btn[i].setBackgroundResource(getPanelResImage(btn[i].getPanelType()));
                // The none image is set first, so a cell whose count is not 2, 3 or 4 shows it
                // over its background; counts 2 to 4 switch to the x2, x3 or x4 image.
                btn[i].setImageResource(R.mipmap.none);
                if (btn[i].getCount() == 2) {
                    btn[i].setImageResource(R.mipmap.x2);
                } else if (btn[i].getCount() == 3) {
                    btn[i].setImageResource(R.mipmap.x3);
                } else if (btn[i].getCount() == 4) {
                    btn[i].setImageResource(R.mipmap.x4);
                }
                // Each cell with getIsChange set gets the change animation and is counted, and a
                // changed panel of type 1000000 sets isGreat. The flag is then cleared for every
                // cell.
                if (btn[i].getIsChange() == true) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.change_money_animation);
                    btn[i].startAnimation(animation);
                    changeCount++;

                    if (btn[i].getPanelType() == 1000000) {
                        isGreat = true;
                    }
                }
                btn[i].setIsChange(false);
            }
            // Code 5 plays if any changed panel has type 1000000, otherwise code 4 for two or more
            // changed cells and code 2 for exactly one; no sound plays when nothing changed.
            if (changeCount > 0) {
                if (isGreat) {
                    soundVibrate(vibrator, 5);
                } else if (changeCount > 1) {
                    soundVibrate(vibrator, 4);
                } else {
                    soundVibrate(vibrator, 2);
                }
            }
            // 点数表示
            txtNowScore.setText(getString(R.string.txt_text_now_score) + "\n" + String.valueOf(score));

            // 新しい金額をセット
            setRandomOnePanel(true);
            // setRandomOnePanel(true) runs after the commit loop, so it sees the committed board.
            // The display lock holds back the next phase, and isNewMoney makes that phase the
            // game-over check.
            lockDateTime = Constraints.LOCK_DATE_TIME_DISP_MONEY;
            isNewMoney = true;
        }
        // Both phases restart the clock here, so each lock is measured from the end of the phase
        // that set it. The game-over path returns before reaching this line.
        startDatetime = System.currentTimeMillis();
    }

    //-------------------------------------------------------------
    // ループエンジン
    //-------------------------------------------------------------
    class LoopEngine extends Handler {
        /**
         * Set by start and cleared by stop; handleMessage queues the next tick only while it is
         * true.
         */
        private boolean isUpdate;

        // ループスタート
        public void start() {
            this.isUpdate = true;
            // The first tick runs synchronously inside start, so update is called once before any
            // delayed message exists.
            this.handleMessage(new Message());
        }

        // ループストップ
        public void stop() {
            this.isUpdate = false;
        }

        @Override
        public void handleMessage(Message msg) {
            // Removing pending what-0 messages first keeps at most one tick queued, so calling
            // start while the loop is running does not double the tick rate.
            this.removeMessages(0);
            // 繰り返す？
            if (this.isUpdate) {
                // The next tick is queued after update returns, so the 10 ms delay counts from the
                // end of update rather than from the previous tick.
                update();
                // 10ミリ秒後にループを呼び出す
                this.sendMessageDelayed(this.obtainMessage(0), 10L);
            }
        }
    }
}
