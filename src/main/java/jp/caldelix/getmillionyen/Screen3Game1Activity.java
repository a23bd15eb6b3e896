/*
 * Runs a 4x4 sliding-panel game on top of Screen3GameBase. Each swipe handler first merges and
 * then slides panels, working only in the next* fields of the sixteen ImageViewEx cells, then
 * starts the move animation and arms a time lock. A Handler-based LoopEngine calls update every 10
 * ms. Once the lock has passed, update copies next* into the current fields, redraws the board and
 * spawns a panel; on a second lock it checks for game over. The isMovable checks read the current
 * panelType and count, while the swipe passes work on next* after copyPanelInfo. At game over the
 * score and the final board are stored through CommonDB and the loop stops.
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

/**
 * Cells are indexed row-major as index = row*4 + column. A column is therefore from, from+4,
 * from+8, from+12 with from in 0..3, and a row is from..from+3 with from in 0, 4, 8, 12.
 */
public class Screen3Game1Activity extends Screen3GameBase {
    /**
     * Built with the activity on the main thread, so the Handler's no-argument constructor ties
     * its messages to the main Looper and update runs on the UI thread.
     */
    private LoopEngine loopEngine = new LoopEngine();

    // ゲーム本編での制御
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_screen3_game1);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar is found in the layout just set and is installed as the action bar.
        setSupportActionBar(toolbar);

        //-----------------------------------------
        // 画面初期化
        //-----------------------------------------
        // スコア表示の作成と設定
        initAllView();
        // ベストスコアの取得
        getBestScore();
        // スコアの状態リセット＆ゲーム開始のための初期配置
        initLayout();
        //------------------------------------------------
        // アドモブ
        //------------------------------------------------
        Bundle extras = new Bundle();
        // This AdMob network extra caps the content rating of served ads at the teen level; the
        // bundle only takes effect once it is attached to the request below.
        extras.putString("max_ad_content_rating", "T");
        // AdMob 利用登録処理
        MobileAds.initialize(this, getString(R.string.banner_ad_app_id));
        // The banner view is looked up only after initialization has been started with the app id
        // from resources.
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        // The request carries the extras bundle, so the rating cap applies to this banner load.
        mAdView.loadAd(adRequest);

        //-----------------------------------------
        // ゲームスタート
        //-----------------------------------------
        showDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stopping clears isUpdate, so a delayed message still queued for the Handler runs
        // handleMessage without calling update on the destroyed activity.
        loopEngine.stop();
        // The reference is cleared only after stop, because stop needs the live object.
        loopEngine = null;
    }

    //*******************************************************
    // 画面初期化
    //  ・スコア表示の作成と設定
    //*******************************************************
    private void initAllView() {
        // スコア表示
        txtNowScore = findViewById(R.id.txtNowScore);   // 得点
        txtBestScore = findViewById(R.id.txtBestScore); // ベストスコア

        // ボタン生成
        btn = new ImageViewEx[16];
        // The swipe and move checks treat index i as row i/4 and column i%4, so btn01..btn16 in
        // the layout must follow that grid order.
        btn[0] =  findViewById(R.id.btn01);
        btn[1] =  findViewById(R.id.btn02);
        btn[2] =  findViewById(R.id.btn03);
        btn[3] =  findViewById(R.id.btn04);
        btn[4] =  findViewById(R.id.btn05);
        btn[5] =  findViewById(R.id.btn06);
        btn[6] =  findViewById(R.id.btn07);
        btn[7] =  findViewById(R.id.btn08);
        btn[8] =  findViewById(R.id.btn09);
        btn[9] =  findViewById(R.id.btn10);
        btn[10] =  findViewById(R.id.btn11);
        btn[11] =  findViewById(R.id.btn12);
        btn[12] =  findViewById(R.id.btn13);
        btn[13] =  findViewById(R.id.btn14);
        btn[14] =  findViewById(R.id.btn15);
        btn[15] =  findViewById(R.id.btn16);

        // ゲームモードの設定と連番設定
        for(int i=0; i<btn.length; i++) {
            // Every cell gets the same gameMode; the index set next is what is later stored with
            // the final board at game over.
            btn[i].setGameMode(gameMode);
            btn[i].setIdx(i);
        }
    }

    /**
     * Holds the game on a prompt until the player presses OK; nothing in the loop runs before
     * that.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Screen3Game1Activity.this);
        builder.setTitle("");
        builder.setMessage(getString(R.string.msg_text_start_game));
        // startDatetime is set just before start, so the first update's elapsed-time check
        // measures from the moment OK is pressed.
        builder.setPositiveButton(getString(R.string.btn_text_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //-----------------------------------------
                // ループエンジンのスタート
                //-----------------------------------------
                // ゲーム開始時間
                startDatetime = System.currentTimeMillis();
                // ループエンジンのスタート
                loopEngine.start();
            }
        });
        // ダイアログ表示
        builder.setCancelable(false);
        // Not cancelable, so back or an outside tap cannot dismiss it, and the loop always starts
        // through the OK button.
        builder.create().show();
    }

    //*****************************************************************
    // 上フリップ発生時
    //*****************************************************************
    @Override
    protected void executeUp() {
        // When isSwipe is false the method returns at once, before any vibration, board change or
        // lock.
        if(isSwipe()==false) return;

        // The check reads the current panelType and count. If no panel can move up, only vibration
        // pattern 3 plays, and no animation or lock is armed.
        if(isMovableUp()==false) {
            // この方向に移動できない場合は振動のみ
            soundVibrate(vibrator, 3);
            return;
        } else {
            // Pattern 1 marks an accepted move; everything from here on changes only the next*
            // fields.
            soundVibrate(vibrator,1);
            // 畳み込み処理
            //   ヒント)畳み込み処理では、触ったパネルと触られたパネルそれぞれ、
            //         あるいはそのいずれかのnextPanelTypeを制御するだけ
            /////////////////////////////////////////////////////////////////
            // （１）パネルの状態確定
            //      ・現在のパネルの状態をnextPanelとnextCountに反映しておく
            /////////////////////////////////////////////////////////////////
            copyPanelInfo();
            ///////////////////////////////////////////////////////////////////////////
            // （２）各方向に畳み込み処理を実施する
            //      ・nextPanelTypeとnextCountだけを変更する
            //      【固定情報】
            //          ・移動方向(direction)
            //          ・移動距離(move)は結合部分の方に対して加算されていく
            //              ・ちなみに、移動先の方の移動距離は０になる
            ///////////////////////////////////////////////////////////////////////////
            // nextPanelType＞０上の方に畳み込み処理
            for(int from=0; from<4; from++) {
                int fromIdx; int toIdx;
                // Walks the column from the top cell (from) to the bottom (from+12), so the cell
                // nearest the upper wall absorbs matching panels below it first.
                for(fromIdx=from; fromIdx<=from+12; fromIdx+=4) {
                    // 対象コマの取得
                    if(btn[fromIdx].getNextPanelType()==0) continue;

                    // move counts the rows stepped from fromIdx, empty ones included, and becomes
                    // the absorbed panel's travel distance for the animation.
                    int move = 0;
                    // 処理対象のコマと同じ種類を下方向の隣から順番に検索して、同じ場合には処理対象のコマを更新して移動対象のコマを消していく
                    for(toIdx=fromIdx+4; toIdx<=from+12; toIdx+=4) {
                        move++;

                        // 下側のコマの確認
                        if(btn[toIdx].getNextPanelType()==0) continue;

                        // 同じ種類のコマか否か判断
                        if(btn[fromIdx].getNextPanelType()!=btn[toIdx].getNextPanelType()) break;

                        // 最大数を超える場合は合成されない
                        int afterCount = btn[fromIdx].getNextCount() + btn[toIdx].getNextCount();
                        // Stops at the first panel whose count would push the sum past fromIdx's
                        // nextMaxCount. The scan does not break after a merge, so several
                        // same-type panels can fold into one while the sum still fits.
                        if(btn[fromIdx].getNextMaxCount()<afterCount) break;

                        // 畳み込み処理（マージ処理）
                        btn[fromIdx].setNextCount(afterCount);
                        // Example with max count 4: cells 4 and 12 hold type A with count 1 and
                        // cell 8 is empty. fromIdx 4 skips 8 (move 1) and merges 12 (move 2),
                        // giving count 2 at cell 4; the slide pass then moves it to cell 0 with
                        // move 1 set on cell 4.
                        btn[toIdx].setNextPanelType(0);
                        btn[toIdx].setNextCount(0);
                        // マージするときだけ移動操作と連動していくようにする
                        btn[toIdx].setMove(move);
                        // toIdx records the absorbing cell only for merges; panels moved by the
                        // slide pass get a move but no toIdx.
                        btn[toIdx].setToIdx(fromIdx);
                    }
                }
            }

            // nextPanelType＞０つめる処理
            for(int from=0; from<4; from++) {
                int fromIdx; int toIdx;
                // The second pass runs after all merges. Each empty cell, taken from the top,
                // pulls up the nearest non-empty cell below it, so the column ends packed against
                // the upper wall.
                for(fromIdx=from; fromIdx<=from+12; fromIdx+=4) {
                    // 対象コマの取得
                    if(btn[fromIdx].getNextPanelType()>0) continue;

                    // Here move is the number of rows the pulled panel travels, e.g. 2 when it
                    // comes from two rows below.
                    int move = 0;
                    // ０以外のものを下方向の隣から順番に検索して、最初に出てきたものの情報を処理対象のコマに更新して移動対象のコマを消していく
                    for(toIdx=fromIdx+4; toIdx<=from+12; toIdx+=4) {
                        move++;

                        // ０以外のものか否か判断
                        if(btn[toIdx].getNextPanelType()==0) continue;

                        // 更新
                        btn[fromIdx].setNextPanelType(btn[toIdx].getNextPanelType());
                        // The pulled panel keeps its merged count, so a merge and a slide in the
                        // same swipe both show in the final state.
                        btn[fromIdx].setNextCount(btn[toIdx].getNextCount());
                        btn[toIdx].setNextPanelType(0);
                        btn[toIdx].setNextCount(0);
                        // 移動対象の数値をアニメーションとリンクさせていく
                        btn[toIdx].setMove(move);
                        // Only the first panel found is pulled. The cell just emptied is visited
                        // later in the outer loop and pulls the next panel in turn.
                        break;
                    }
                }
            }
        }

        //--------------------------------------------------------------------------
        // 畳み込み処理の終了
        //--------------------------------------------------------------------------
        changeNextMoney();

        //--------------------------------------------------------------------------
        // 状態遷移
        //--------------------------------------------------------------------------
        arrangeMove();

        //--------------------------------------------------------------------------
        // アニメーション
        //--------------------------------------------------------------------------
        executeMoveAnimationAll("U");

        //--------------------------------------------------------------------------
        // アニメーションの終了
        //--------------------------------------------------------------------------
        //　ループエンジンの再開
        startDatetime = System.currentTimeMillis();
        // ループエンジンのロック時間をアニメーションの終了に合わせる
        //　［系列］
        //  １．アニメーション
        //        ・３４５ミリ秒の予定
        //　２．新しいパネル生成チェック＆生成
        //        ・２９５ミリ秒の予定
        //  ３．点灯アニメーション
        //        ・３４５ミリ秒の予定
        //　４．待機
        //        ・１０ミリ秒
        //--------------------------------------------------------------------------
        lockDateTime = Constraints.LOCK_DATE_TIME_MOVE_MONEY;
    }

    //*****************************************************************
    // 下フリップ発生時
    //*****************************************************************
    @Override
    protected void executeDown() {
        if(isSwipe()==false) return;

        // Mirror of the up case; a blocked downward swipe only vibrates with pattern 3.
        if(isMovableDown()==false) {
            // この方向に移動できない場合は振動のみ
            soundVibrate(vibrator, 3);
            return;
        } else {
            soundVibrate(vibrator,1);
            // 畳み込み処理
            //   ヒント)畳み込み処理では、触ったパネルと触られたパネルそれぞれ、
            //         あるいはそのいずれかのnextPanelTypeを制御するだけ
            /////////////////////////////////////////////////////////////////
            // （１）パネルの状態確定
            //      ・現在のパネルの状態をnextPanelとnextCountに反映しておく
            /////////////////////////////////////////////////////////////////
            copyPanelInfo();
            ///////////////////////////////////////////////////////////////////////////
            // （２）各方向に畳み込み処理を実施する
            //      ・nextPanelTypeとnextCountだけを変更する
            //      【固定情報】
            //          ・移動方向(direction)
            //          ・移動距離(move)は結合部分の方に対して加算されていく
            //              ・ちなみに、移動先の方の移動距離は０になる
            ///////////////////////////////////////////////////////////////////////////
            // nextPanelType＞０下の方に畳み込み処理
            for(int from=0; from<4; from++) {
                int fromIdx; int toIdx;
                // The column is walked from the bottom cell (from+12) upward, so the cell nearest
                // the lower wall absorbs matching panels above it first.
                for(fromIdx=from+12; fromIdx>=from; fromIdx-=4) {
                    // 対象コマの取得
                    if(btn[fromIdx].getNextPanelType()==0) continue;

                    int move = 0;
                    // 処理対象のコマと同じ種類を上方向の隣から順番に検索して、同じ場合には処理対象のコマを更新して移動対象のコマを消していく
                    for(toIdx=fromIdx-4; toIdx>=from; toIdx-=4) {
                        // move grows by one for each row climbed, empty cells included.
                        move++;

                        // 上側のコマの確認
                        if(btn[toIdx].getNextPanelType()==0) continue;

                        // 同じ種類のコマか否か判断
                        if(btn[fromIdx].getNextPanelType()!=btn[toIdx].getNextPanelType()) break;

                        // 最大数を超える場合は合成されない
                        int afterCount = btn[fromIdx].getNextCount() + btn[toIdx].getNextCount();
                        // Merging stops at a different type or when the summed count exceeds
                        // nextMaxCount of the absorbing cell below.
                        if(btn[fromIdx].getNextMaxCount()<afterCount) break;

                        // 畳み込み処理（マージ処理）
                        btn[fromIdx].setNextCount(afterCount);
                        btn[toIdx].setNextPanelType(0);
                        btn[toIdx].setNextCount(0);
                        // マージするときだけ移動操作と連動していくようにする
                        btn[toIdx].setMove(move);
                        // The absorbed upper panel records both its travel distance and the lower
                        // cell it joins.
                        btn[toIdx].setToIdx(fromIdx);
                    }
                }
            }

            // nextPanelType＞０つめる処理（下から順番に空いたところを詰めていく）
            for(int from=0; from<4; from++) {
                int fromIdx; int toIdx;
                // Each empty cell from the bottom up pulls down the nearest non-empty cell above,
                // packing the column against the lower wall.
                for(fromIdx=from+12; fromIdx>=from; fromIdx-=4) {
                    // 対象コマの取得
                    if(btn[fromIdx].getNextPanelType()>0) continue;

                    int move = 0;
                    // ０以外のものを上方向の隣から順番に検索して、最初に出てきたものの情報を処理対象のコマに更新して移動対象のコマを消していく
                    for(toIdx=fromIdx-4; toIdx>=from; toIdx-=4) {
                        move++;

                        // ０以外のものか否か判断
                        if(btn[toIdx].getNextPanelType()==0) continue;

                        // 更新
                        btn[fromIdx].setNextPanelType(btn[toIdx].getNextPanelType());
                        btn[fromIdx].setNextCount(btn[toIdx].getNextCount());
                        btn[toIdx].setNextPanelType(0);
                        btn[toIdx].setNextCount(0);
                        // 移動対象の数値をアニメーションとリンクさせていく
                        btn[toIdx].setMove(move);
                        // One panel is pulled per empty cell; the vacated cell above is filled
                        // when the outer loop reaches it.
                        break;
                    }
                }
            }
        }

        //--------------------------------------------------------------------------
        // 畳み込み処理の終了
        //--------------------------------------------------------------------------
        changeNextMoney();

        //--------------------------------------------------------------------------
        // 状態遷移
        //--------------------------------------------------------------------------
        arrangeMove();

        //--------------------------------------------------------------------------
        // アニメーション
        //--------------------------------------------------------------------------
        executeMoveAnimationAll("D");

        //--------------------------------------------------------------------------
        // アニメーションの終了
        //--------------------------------------------------------------------------
        //　ループエンジンの再開
        startDatetime = System.currentTimeMillis();
        // ループエンジンのロック時間をアニメーションの終了に合わせる
        //　［系列］
        //  １．アニメーション
        //        ・３４５ミリ秒の予定
        //　２．新しいパネル生成チェック＆生成
        //        ・２９５ミリ秒の予定
        //  ３．点灯アニメーション
        //        ・３４５ミリ秒の予定
        //　４．待機
        //        ・１０ミリ秒
        //--------------------------------------------------------------------------
        lockDateTime = Constraints.LOCK_DATE_TIME_MOVE_MONEY;
    }

    //*****************************************************************
    // 左フリップ発生時
    //*****************************************************************
    @Override
    protected void executeLeft() {
        if(isSwipe()==false) return;

        // Mirror of the other directions; a blocked left swipe vibrates with pattern 3 and changes
        // nothing.
        if(isMovableLeft()==false) {
            // この方向に移動できない場合は振動のみ
            soundVibrate(vibrator, 3);
            return;
        } else {
            soundVibrate(vibrator,1);
            // 畳み込み処理
            //   ヒント)畳み込み処理では、触ったパネルと触られたパネルそれぞれ、
            //         あるいはそのいずれかのnextPanelTypeを制御するだけ
            /////////////////////////////////////////////////////////////////
            // （１）パネルの状態確定
            //      ・現在のパネルの状態をnextPanelとnextCountに反映しておく
            /////////////////////////////////////////////////////////////////
            copyPanelInfo();
            ///////////////////////////////////////////////////////////////////////////
            // （２）各方向に畳み込み処理を実施する
            //      ・nextPanelTypeとnextCountだけを変更する
            //      【固定情報】
            //          ・移動方向(direction)
            //          ・移動距離(move)は結合部分の方に対して加算されていく
            //              ・ちなみに、移動先の方の移動距離は０になる
            ///////////////////////////////////////////////////////////////////////////
            // nextPanelType＞０左の方に畳み込み処理
            for(int from=0; from<=12; from+=4) {
                int fromIdx; int toIdx;
                // Rows start at 0, 4, 8 and 12. Each row is walked from from to from+3, left to
                // right, so the leftmost cell absorbs matching panels to its right first.
                for(fromIdx=from; fromIdx<=from+3; fromIdx+=1) {
                    // 対象コマの取得
                    if(btn[fromIdx].getNextPanelType()==0) continue;

                    int move = 0;
                    // 処理対象のコマと同じ種類を右方向の隣から順番に検索して、同じ場合には処理対象のコマを更新して移動対象のコマを消していく
                    for(toIdx=fromIdx+1; toIdx<=from+3; toIdx+=1) {
                        // Here move counts columns, not rows, from fromIdx to the panel being
                        // examined.
                        move++;

                        // 右側のコマの確認
                        if(btn[toIdx].getNextPanelType()==0) continue;

                        // 同じ種類のコマか否か判断
                        if(btn[fromIdx].getNextPanelType()!=btn[toIdx].getNextPanelType()) break;

                        // 最大数を超える場合は合成されない
                        int afterCount = btn[fromIdx].getNextCount() + btn[toIdx].getNextCount();
                        // A different type or a sum above nextMaxCount ends the search for this
                        // fromIdx.
                        if(btn[fromIdx].getNextMaxCount()<afterCount) break;

                        // 畳み込み処理（マージ処理）
                        btn[fromIdx].setNextCount(afterCount);
                        btn[toIdx].setNextPanelType(0);
                        btn[toIdx].setNextCount(0);
                        // マージするときだけ移動操作と連動していくようにする
                        btn[toIdx].setMove(move);
                        // Merged right-hand panels remember the cell they slide into.
                        btn[toIdx].setToIdx(fromIdx);
                    }
                }
            }

            // nextPanelType＞０つめる処理
            for(int from=0; from<=12; from+=4) {
                int fromIdx; int toIdx;
                // Empty cells, taken left to right, pull in the nearest non-empty cell to their
                // right.
                for(fromIdx=from; fromIdx<=from+3; fromIdx+=1) {
                    // 対象コマの取得
                    if(btn[fromIdx].getNextPanelType()>0) continue;

                    int move = 0;
                    // ０以外のものを右方向の隣から順番に検索して、最初に出てきたものの情報を処理対象のコマに更新して移動対象のコマを消していく
                    for(toIdx=fromIdx+1; toIdx<=from+3; toIdx+=1) {
                        move++;

                        // ０以外のものか否か判断
                        if(btn[toIdx].getNextPanelType()==0) continue;

                        // 更新
                        btn[fromIdx].setNextPanelType(btn[toIdx].getNextPanelType());
                        btn[fromIdx].setNextCount(btn[toIdx].getNextCount());
                        btn[toIdx].setNextPanelType(0);
                        btn[toIdx].setNextCount(0);
                        // 移動対象の数値をアニメーションとリンクさせていく
                        btn[toIdx].setMove(move);
                        // Only the first non-empty neighbour is moved per empty cell.
                        break;
                    }
                }
            }
        }

        //--------------------------------------------------------------------------
        // 畳み込み処理の終了
        //--------------------------------------------------------------------------
        changeNextMoney();

        //--------------------------------------------------------------------------
        // 状態遷移
        //--------------------------------------------------------------------------
        arrangeMove();

        //--------------------------------------------------------------------------
        // アニメーション
        //--------------------------------------------------------------------------
        executeMoveAnimationAll("L");

        //--------------------------------------------------------------------------
        // アニメーションの終了
        //--------------------------------------------------------------------------
        //　ループエンジンの再開
        startDatetime = System.currentTimeMillis();
        // ループエンジンのロック時間をアニメーションの終了に合わせる
        //　［系列］
        //  １．アニメーション
        //        ・３４５ミリ秒の予定
        //　２．新しいパネル生成チェック＆生成
        //        ・２９５ミリ秒の予定
        //  ３．点灯アニメーション
        //        ・３４５ミリ秒の予定
        //　４．待機
        //        ・１０ミリ秒
        //--------------------------------------------------------------------------
        lockDateTime = Constraints.LOCK_DATE_TIME_MOVE_MONEY;
    }

    //*****************************************************************
    // 右フリップ発生時
    //*****************************************************************
    @Override
    protected void executeRight() {
        if(isSwipe()==false) return;

        // Mirror of the other directions; a blocked right swipe vibrates with pattern 3.
        if(isMovableRight()==false) {
            // この方向に移動できない場合は振動のみ
            soundVibrate(vibrator, 3);
            return;
        } else {
            soundVibrate(vibrator,1);
            // 畳み込み処理
            //   ヒント)畳み込み処理では、触ったパネルと触られたパネルそれぞれ、
            //         あるいはそのいずれかのnextPanelTypeを制御するだけ
            /////////////////////////////////////////////////////////////////
            // （１）パネルの状態確定
            //      ・現在のパネルの状態をnextPanelとnextCountに反映しておく
            /////////////////////////////////////////////////////////////////
            copyPanelInfo();
            ///////////////////////////////////////////////////////////////////////////
            // （２）各方向に畳み込み処理を実施する
            //      ・nextPanelTypeとnextCountだけを変更する
            //      【固定情報】
            //          ・移動方向(direction)
            //          ・移動距離(move)は結合部分の方に対して加算されていく
            //              ・ちなみに、移動先の方の移動距離は０になる
            ///////////////////////////////////////////////////////////////////////////
            // nextPanelType＞０右の方に畳み込み処理
            for(int from=0; from<=12; from+=4) {
                int fromIdx; int toIdx;
                // Each row is walked from from+3 down to from, so the rightmost cell absorbs
                // matching panels to its left first.
                for(fromIdx=from+3; fromIdx>=from; fromIdx-=1) {
                    // 対象コマの取得
                    if(btn[fromIdx].getNextPanelType()==0) continue;

                    int move = 0;
                    // 処理対象のコマと同じ種類を左方向の隣から順番に検索して、同じ場合には処理対象のコマを更新して移動対象のコマを消していく
                    for(toIdx=fromIdx-1; toIdx>=from; toIdx-=1) {
                        // move counts the columns stepped leftward from fromIdx.
                        move++;

                        // 左側のコマの確認
                        if(btn[toIdx].getNextPanelType()==0) continue;

                        // 同じ種類のコマか否か判断
                        if(btn[fromIdx].getNextPanelType()!=btn[toIdx].getNextPanelType()) break;

                        // 最大数を超える場合は合成されない
                        int afterCount = btn[fromIdx].getNextCount() + btn[toIdx].getNextCount();
                        // Merging stops at a different type or when the sum would exceed
                        // nextMaxCount of the rightward cell.
                        if(btn[fromIdx].getNextMaxCount()<afterCount) break;

                        // 畳み込み処理（マージ処理）
                        btn[fromIdx].setNextCount(afterCount);
                        btn[toIdx].setNextPanelType(0);
                        btn[toIdx].setNextCount(0);
                        // マージするときだけ移動操作と連動していくようにする
                        btn[toIdx].setMove(move);
                        // Merged left-hand panels record the right-hand cell they join.
                        btn[toIdx].setToIdx(fromIdx);
                    }
                }
            }

            // nextPanelType＞０つめる処理
            for(int from=0; from<=12; from+=4) {
                int fromIdx; int toIdx;
                // Empty cells, taken from the right, pull in the nearest non-empty cell to their
                // left.
                for(fromIdx=from+3; fromIdx>=from; fromIdx-=1) {
                    // 対象コマの取得
                    if(btn[fromIdx].getNextPanelType()>0) continue;

                    int move = 0;
                    // ０以外のものを左方向の隣から順番に検索して、最初に出てきたものの情報を処理対象のコマに更新して移動対象のコマを消していく
                    for(toIdx=fromIdx-1; toIdx>=from; toIdx-=1) {
                        move++;

                        // ０以外のものか否か判断
                        if(btn[toIdx].getNextPanelType()==0) continue;

                        // 更新
                        btn[fromIdx].setNextPanelType(btn[toIdx].getNextPanelType());
                        btn[fromIdx].setNextCount(btn[toIdx].getNextCount());
                        btn[toIdx].setNextPanelType(0);
                        btn[toIdx].setNextCount(0);
                        // 移動対象の数値をアニメーションとリンクさせていく
                        btn[toIdx].setMove(move);
                        // Only one panel is pulled per empty cell; later cells repeat the search.
                        break;
                    }
                }
            }
        }

        //--------------------------------------------------------------------------
        // 畳み込み処理の終了
        //--------------------------------------------------------------------------
        changeNextMoney();

        //--------------------------------------------------------------------------
        // 状態遷移
        //--------------------------------------------------------------------------
        arrangeMove();

        //--------------------------------------------------------------------------
        // アニメーション
        //--------------------------------------------------------------------------
        executeMoveAnimationAll("R");

        //--------------------------------------------------------------------------
        // アニメーションの終了
        //--------------------------------------------------------------------------
        //　ループエンジンの再開
        startDatetime = System.currentTimeMillis();
        // ループエンジンのロック時間をアニメーションの終了に合わせる
        //　［系列］
        //  １．アニメーション
        //        ・３４５ミリ秒の予定
        //　２．新しいパネル生成チェック＆生成
        //        ・２９５ミリ秒の予定
        //  ３．点灯アニメーション
        //        ・３４５ミリ秒の予定
        //　４．待機
        //        ・１０ミリ秒
        //--------------------------------------------------------------------------
        lockDateTime = Constraints.LOCK_DATE_TIME_MOVE_MONEY;
    }

    //**************************************************
    // 上方向に移動できるか否かの判断
    //**************************************************
    private boolean isMovableUp() {
        // 上に動けるか否かの判断
        int from; int fromIdx; int toIdx;
        // True when any panel has an empty cell directly above it, or a same-type panel above
        // whose counts together fit the moving panel's maxCount.
        boolean isMove = false;
        for(from=0; from<4; from++) {
            // The loop condition fromIdx > from skips the top row, which cannot move up; each
            // column is read bottom to top.
            for(fromIdx=from+12; fromIdx>from; fromIdx-=4) {
                // Once a move is found, the rest of each column is skipped; the outer loop still
                // visits every column but leaves each one at once.
                if(isMove==true) break;

                // 対象コマがないものは無視
                if(btn[fromIdx].getPanelType()==0) continue;

                // 空きマスか、合成できる同じ種類のコマがあるか否かチェック
                for(toIdx=fromIdx-4; toIdx>=from; toIdx-=4) {
                    // 空きマスがあれば移動できる
                    if(btn[toIdx].getPanelType()==0) {
                        isMove = true;
                        break;
                    }

                    // 違う種類のコマがあればそこで止まる
                    if(btn[fromIdx].getPanelType()!=btn[toIdx].getPanelType()) break;

                    // 最大数を超える場合は合成されない
                    if(btn[fromIdx].getPanelType()==btn[toIdx].getPanelType()
                            && btn[fromIdx].getMaxCount()>=(btn[fromIdx].getCount()+btn[toIdx].getCount())) {
                        // Every path through the inner loop ends in break on its first pass, so
                        // only the neighbour right next to fromIdx decides. A gap further away is
                        // found when its own lower neighbour is visited.
                        isMove = true;
                        break;
                    }
                    // 最大数を超える場合は合成されないので、そこで止まる
                    break;
                }
            }
        }

        return isMove;
    }

    //*******************************************************************************************
    // 下方向に移動できるか否かの判断
    //*******************************************************************************************
    private boolean isMovableDown() {
        // 下に動けるか否かの判断
        int from; int fromIdx; int toIdx;
        boolean isMove = false;
        for(from=0; from<4; from++) {
            // The loop condition fromIdx < from+12 skips the bottom row, which cannot move down;
            // each column is read top to bottom.
            for(fromIdx=from; fromIdx<from+12; fromIdx+=4) {
                if(isMove==true) break;

                // 調査対象が存在しない場合は無視
                if(btn[fromIdx].getPanelType()==0) continue;

                // 空きマスか、合成できる同じ種類のコマがあるか否かチェック
                for(toIdx=fromIdx+4; toIdx<=from+12; toIdx+=4) {
                    // 空きマスがあれば移動できる
                    if(btn[toIdx].getPanelType()==0) {
                        isMove = true;
                        break;
                    }

                    // 違う種類のコマがあればそこで止まる
                    if(btn[fromIdx].getPanelType()!=btn[toIdx].getPanelType()) break;

                    // 最大数を超える場合は合成されない
                    if(btn[fromIdx].getPanelType()==btn[toIdx].getPanelType()
                            && btn[fromIdx].getMaxCount()>=(btn[fromIdx].getCount()+btn[toIdx].getCount())) {
                        // As in the other checks, only the cell directly below decides: it must be
                        // empty, or the same type with a combined count within maxCount.
                        isMove = true;
                        break;
                    }
                    // 最大数を超える場合は合成されないので、そこで止まる
                    break;
                }
            }
        }

        return isMove;
    }

    //*************************************************
    // 左方向に移動できるか否かの判断
    //*************************************************
    private boolean isMovableLeft() {
        // 左に動けるか否かの判断
        int from; int fromIdx; int toIdx;
        boolean isMove = false;
        for(from=0; from<=12; from+=4) {
            // The loop condition fromIdx > from skips the leftmost cell of each row; cells are
            // read right to left.
            for(fromIdx=from+3; fromIdx>from; fromIdx-=1) {
                if(isMove==true) break;

                // 対象コマがないものは無視
                if(btn[fromIdx].getPanelType()==0) continue;

                // 空きマスか、合成できる同じ種類のコマがあるか否かチェック
                for(toIdx=fromIdx-1; toIdx>=from; toIdx-=1) {
                    // 空きマスがあれば移動できる
                    if(btn[toIdx].getPanelType()==0) {
                        isMove = true;
                        break;
                    }

                    // 違う種類のコマがあればそこで止まる
                    if(btn[fromIdx].getPanelType()!=btn[toIdx].getPanelType()) break;

                    // 最大数を超える場合は合成されない
                    if(btn[fromIdx].getPanelType()==btn[toIdx].getPanelType()
                            && btn[fromIdx].getMaxCount()>=(btn[fromIdx].getCount()+btn[toIdx].getCount())) {
                        // Only the left neighbour is examined; a merge counts as a move when the
                        // counts sum to at most maxCount of the moving panel.
                        isMove = true;
                        break;
                    }
                    // 最大数を超える場合は合成されないので、そこで止まる
                    break;
                }
            }
        }

        return isMove;
    }

    //****************************************************
    // 右方向に移動できるか否かの判断
    //****************************************************
    private boolean isMovableRight() {
        // 右に動けるか否かの判断
        int from; int fromIdx; int toIdx;
        boolean isMove = false;
        for(from=0; from<=12; from+=4) {
            // The loop condition fromIdx < from+3 skips the rightmost cell of each row; cells are
            // read left to right.
            for(fromIdx=from; fromIdx<from+3; fromIdx+=1) {
                if(isMove==true) break;

                // 対象コマがないものは無視
                if(btn[fromIdx].getPanelType()==0) continue;

                // 空きマスか、合成できる同じ種類のコマがあるか否かチェック
                for(toIdx=fromIdx+1; toIdx<=from+3; toIdx+=1) {
                    // 空きマスがあれば移動できる
                    if(btn[toIdx].getPanelType()==0) {
                        isMove = true;
                        break;
                    }

                    // 違う種類のコマがあればそこで止まる
                    if(btn[fromIdx].getPanelType()!=btn[toIdx].getPanelType()) break;

                    // 最大数を超える場合は合成されない
                    if(btn[fromIdx].getPanelType()==btn[toIdx].getPanelType()
                            && btn[fromIdx].getMaxCount()>=(btn[fromIdx].getCount()+btn[toIdx].getCount())) {
                        // Only the right neighbour decides, by the same empty-or-mergeable rule.
                        isMove = true;
                        break;
                    }
                    // 最大数を超える場合は合成されないので、そこで止まる
                    break;
                }
            }
        }

        return isMove;
    }

    //***************************************************************
    // コマの移動後の最終状態とアニメーションの開始
    //***************************************************************
    // 以下、矩形描画と状態遷移＆アニメーションの手順
    //      nextPanelType/nextCountが画面状態
    //      panelType/countが以前の状態
    //１．画面状態（移動後状態）の描画
    //      ・現在のnextPanelType/nextCountの状態に遷移する
    //      ・変化したパネルは点灯アニメーションを開始
    //２．移動アニメーションの開始
    //３．状態をnextPanelType/nextCountをpanelType/countにコピーする
    //４．新しいパネルの生成チェック＆生成
    //５．無限ループの停止処理とループエンジンの再開
    // １）パネルの状態を遷移する
    public void update() {
        //------------------------------------------------------------------------------
        // ゲームオーバー中は、何も処理させない
        //------------------------------------------------------------------------------
        if(isGameOver==true) return;

        //------------------------------------------------------------------------------
        // アニメーション処理＆新しいパネルの生成処理のロック
        //------------------------------------------------------------------------------
        if(lockDateTime<=0) return;
        // A lockDateTime of 0 means idle, with no move pending. Otherwise update waits until
        // lockDateTime ms have passed since startDatetime: with lock 300 set at t=1000, calls
        // before t=1300 return.
        if((System.currentTimeMillis()-startDatetime)<lockDateTime) return;

        //------------------------------------------------------------------------------
        // 状態遷移＆ゲームオーバー判定
        //　　ヒント）ここまでくれば、アニメーションの終了直後ですので、
        //           (1)新規パネルの生成チェック
        //           (2)ゲームオーバー判断
        //      を行う処理としてもよい
        //------------------------------------------------------------------------------
        if(isNewMoney==true) {
            // （１）新しいパネルの生成
            lockDateTime = 0;
            // Second phase. Clearing lockDateTime makes later ticks return early until the next
            // swipe arms it again, and isNewMoney false sends that next lock to the copy phase.
            isNewMoney = false;
            int panelCount = getNoPanelCount();
            // The game ends when panelCount is zero and all four checks fail. Those checks read
            // the current fields, which the copy phase has already filled, so next* is not needed
            // here.
            if(panelCount==0 && isMovableUp()==false && isMovableDown()==false && isMovableLeft()==false && isMovableRight()==false) {
                // （２）ゲームオーバーチェック
                //      ヒント）(1)状態遷移　⇒　(2)新規パネル生成　⇒　(3)ゲームオーバー判定
                //            というフローの際に、最後の (3)ゲームオーバー判定ではnext****は使わず****のみの値の移動だけを判断すればよい。
                //      空きマスがなく、どの方向にも動かせない場合にゲームオーバー
                /////////////////ループ停止////////////////////////////////////////////
                isGameOver = true;
                // isGameOver makes later update calls return at once, and stop ends the Handler
                // chain after the message already queued.
                loopEngine.stop();
                //////////////////////////////////////////////////////////////////////
                // 最終スコア表示と終了時の処理
                //////////////////////////////////////////////////////////////////////
                //-------------------------------------------------------------------------------
                // ランキングのインサート
                //-------------------------------------------------------------------------------
                int scoreId = CommonDB.insertScore(mySql, USER_ID,gameMode,score);

                //-------------------------------------------------------------------------------
                // 最終状態の保存
                //-------------------------------------------------------------------------------
                for(int i=0; i<btn.length; i++) {
                    // Writes one row per cell with its index and current type, linked to the score
                    // row id returned just above; the last argument is the constant 1 for every
                    // cell.
                    CommonDB.insertFinalPanel(mySql, USER_ID,gameMode,scoreId,btn[i].getIdx(),btn[i].getPanelType(),1);
                }

                // ゲームオーバーダイアログの表示
                showDialogGameOver(this);
                // Returns before startDatetime is reset; with the loop stopped, nothing reads the
                // timer again.
                return;
                ////////////////////////////////////////////////////////////////////////////
            }
        } else {
            // （１）アニメーションの開始
            boolean isMerge = false;
            // isMaxAnime selects the stronger vibration when a changed cell reaches type 1000000.
            boolean isMaxAnime = false;
            for(int i=0; i<btn.length; i++) {
                // Clears the animation distance set during the swipe, then copies next* into the
                // current fields and zeroes next* for the following swipe.
                btn[i].setMove(0);
                btn[i].setPanelType(btn[i].getNextPanelType());
                btn[i].setCount(btn[i].getNextCount());
                btn[i].setNextPanelType(0);
                btn[i].setNextCount(0);
                // The background comes from the now-current type through getPanelResImage.
                btn[i].setBackgroundResource( getPanelResImage(btn[i].getPanelType()));
                // The overlay is reset to none first, so any count other than 2, 3 or 4 shows no
                // multiplier image.
                btn[i].setImageResource(R.mipmap.none);
                if(btn[i].getCount()==2) {
                    btn[i].setImageResource(R.mipmap.x2);
                } else if(btn[i].getCount()==3) {
                    btn[i].setImageResource(R.mipmap.x3);
                } else if(btn[i].getCount()==4) {
                    btn[i].setImageResource(R.mipmap.x4);
                }
                // A changed flag marks a cell that merged or reached a new value, so it gets the
                // change animation. isMerge is raised in both branches, so any change vibrates.
                if(btn[i].getIsChange()) {
                    Animation anime = AnimationUtils.loadAnimation(this,R.anim.change_money_animation);
                    btn[i].startAnimation(anime);
                    if(btn[i].getPanelType()==1000000) {
                        isMerge = true; // 限界をこえてヤバイ
                        isMaxAnime = true;
                    } else {
                        isMerge = true; // 合併が発生
                    }
                }
                // The flag is cleared for every cell, so each change animates only once.
                btn[i].setIsChange(false); // triggerオフ
            }
            // When both kinds of change happen in one pass, pattern 5 takes priority over pattern
            // 2.
            if(isMerge==true) {
                // 合成処理の振動
                if(isMaxAnime==true) {
                    soundVibrate(vibrator, 5);
                } else {
                    soundVibrate(vibrator, 2);
                }
            }

            //　スコアの表示変更
            txtNowScore.setText(getString(R.string.txt_text_now_score)+"\n"+String.valueOf(score));

            // （２）新しいパネルの生成
            setRandomOnePanel(true);
            // （３）アニメーションのロック時間（２９５ミリ秒）
            lockDateTime = Constraints.LOCK_DATE_TIME_DISP_MONEY;
            // （４）状態遷移フラグON・・・次のループエンジンで判断させる
            isNewMoney = true;
        }
        // Restarts the timer for the lock just set. After the copy phase, the display lock counts
        // from the end of this tick.
        startDatetime = System.currentTimeMillis();
    }

    //**************************************************************
    //  ループエンジンの実装
    //  １０ミリ秒ごとにupdate()を呼び出す
    //**************************************************************
    class LoopEngine extends Handler {
        // 無限ループかそれとも終了か
        private boolean isUpdate;

        //***************************************************************
        // (1) ループの開始処理（最初の設定と共に）
        // (2) 画面の開始
        //***************************************************************
        public void start() {
            // フラグON
            isUpdate = true;

            // Runナブルの処理開始☆
            handleMessage(new Message());
        }

        //***************************************************************
        // ループの停止処理
        //***************************************************************
        public void stop() {
            // フラグOFF
            isUpdate = false;
        }

        //***************************************************************
        // ループの制御処理
        //***************************************************************
        @Override
        public void handleMessage(Message msg) {
            // 次の処理をキャンセルする
            removeMessages(0);

            // 無限ループ
            if(isUpdate) {
                // Runs on the Handler's thread. removeMessages(0) above drops any queued tick, so
                // calling start twice does not create two loops.
                Screen3Game1Activity.this.update();
                // Schedules the next tick while isUpdate holds; the real period is at least 10 ms
                // plus the time update itself takes.
                sendMessageDelayed(obtainMessage(0),10L); // 10ミリ秒後・・・
            }
        }
    }
}
