/*
 * Runs a 5x5 bill-merging game: the 25 ImageViewEx cells sit in btn in row-major order, so a
 * column is i, i+5, ..., i+20 and a row is i..i+4. A swipe first checks the current panels with an
 * isMovable method, then builds the whole result in each cell's next values with a merge pass and
 * then a gap-closing pass, starts the slide animation and sets lockDateTime. LoopEngine calls
 * update about every 10 ms. Once lockDateTime has passed since startDatetime, update copies the
 * next values into the visible panels and places a new bill, and after a second wait it checks for
 * game over. Swipes and update share the inherited fields startDatetime, lockDateTime and
 * isNewMoney, which pace this two-phase turn; game over writes the score and final board through
 * CommonDB.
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
 * ゲーム画面２のActivityクラスです。
 */
public class Screen3Game2Activity extends Screen3GameBase {

    /** ループエンジン */
    private LoopEngine loopEngine = new LoopEngine();

    /**
     * create
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initAllView, because its findViewById calls only find
        // views in this content. The start dialog is shown last, so the loop stays idle until the
        // player confirms.
        setContentView(R.layout.activity_screen3_game2);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //総合ボタン初期化
        initAllView();

        //全体のベストスコアを取得
        getBestScore();

        //レイアウトを初期化します。
        initLayout();

        // Adの読み込み処理
        Bundle extras = new Bundle();
        // The extras bundle goes to the AdMob adapter, and max_ad_content_rating set to T caps the
        // content rating of the ads served to the banner.
        extras.putString("max_ad_content_rating", "T");
        // MobileAds is initialised with the app id from resources before the banner makes its
        // first request.
        MobileAds.initialize(this, getString(R.string.banner_ad_app_id));
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        mAdView.loadAd(adRequest);

        //ゲームを開始します。
        showDialog();
    }

    /**
     * 画面の終了処理です。
     */
    @Override
    public void onDestroy(){
        super.onDestroy();

        //ループを停止します。
        loopEngine.stop();
        // Stopping here keeps later ticks from calling update on a destroyed activity, because
        // handleMessage checks the flag before every update.
        loopEngine = null;
    }

    /**
     * 総合ボタン初期化
     */
    private void initAllView() {
        //スコア表示の初期設定です。
        txtNowScore = findViewById(R.id.txtNowScore);
        txtBestScore = findViewById(R.id.txtBestScore);

        //メインパネル設定
        btn = new ImageViewEx[25];
        // Index i is bound to view btn(i+1), so row = i / 5 and column = i % 5, which every
        // direction loop below relies on.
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
        // Each cell gets the current gameMode and its own index, and insertFinalPanel records that
        // index for the final board.
        for (int i=0; i < btn.length; i++) {
            btn[i].setGameMode(gameMode);
            btn[i].setIdx(i);
        }
    }

    /**
     * ダイアログを表示します。
     */
    private void showDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(getString(R.string.msg_text_start_game));
        builder.setPositiveButton(getString(R.string.btn_text_ok), new Dialog_OnClickListener());
        // The dialog cannot be cancelled, so OK is the only way out, and its listener is what
        // starts the loop.
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * ダイアログ処理
     */
    private class Dialog_OnClickListener implements DialogInterface.OnClickListener{
        /**
         * Runs on the UI thread when OK is tapped. Resetting startDatetime here means any wait
         * that update measures is counted from the moment play starts.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            //現在の時刻を取得します。
            startDatetime = System.currentTimeMillis();

            //ループを開始します。
            loopEngine.start();
        }
    }

    /**
     * 上にスワイプした処理です。
     */
    @Override
    protected void executeUp(){
        // Swipes are ignored while isSwipe() is false. A blocked move vibrates with pattern 3 and
        // leaves the board and lock untouched, while a valid move vibrates with pattern 1 and ends
        // by restarting startDatetime and setting the move lock.
        if(!isSwipe()) return;

        //移動できない場合は終了します。
        if(!isMovableUp()){
            //バイブレーションを実行します。
            soundVibrate(vibrator, 3);
            return;
        }

        //バイブレーションを実行します。
        soundVibrate(vibrator, 1);

        //パネル情報をコピーします。
        copyPanelInfo();

        //移動先を決定します。
        for(int i = 0; i < 5; i++){
            //同じ型のパネルを探します。
            for(int i1 = i; i1 <= i + 20; i1 += 5) {
                // Empty cells are skipped, but move still counts them in the inner loop, so the
                // move distance includes the gaps.
                if (btn[i1].getNextPanelType() == 0) continue;

                int move = 0;   //隙間の数を数えます。
                for (int i2 = i1 + 5; i2 <= i + 20; i2 += 5) {
                    move += 1;
                    if (btn[i2].getNextPanelType() != 0) {
                        // A merge needs the same type and a combined count within i1's next max
                        // count; otherwise the scan for this i1 stops, and the blocking panel gets
                        // its own turn as i1 later. After a merge the scan goes on, so several
                        // panels can fold into one cell: counts 1, 1, 1 in a column with max 4 all
                        // end in the edge cell with count 3.
                        if (btn[i1].getNextPanelType() != btn[i2].getNextPanelType()
                                || btn[i1].getNextMaxCount() < btn[i1].getNextCount() + btn[i2].getNextCount()) {
                            break;
                        }
                        // The sum goes into i1's next count and i2 is emptied. setMove stores how
                        // many cells i2 travels, and setToIdx stores the cell it joins.
                        btn[i1].setNextCount(btn[i1].getNextCount() + btn[i2].getNextCount());
                        btn[i2].setNextPanelType(0);
                        btn[i2].setNextCount(0);
                        btn[i2].setMove(move);
                        btn[i2].setToIdx(i1);
                    }
                }
            }

            //隙間がないかを探します。
            for(int i1 = i; i1 <= i + 20; i1 += 5) {
                // The gap pass runs only after all merges in this column are settled, so a merged
                // cell keeps its combined count when it slides. Each empty cell, taken from the
                // edge outward, pulls in the nearest occupied cell beyond it. Here only the
                // distance is recorded, not setToIdx.
                if (btn[i1].getNextPanelType() > 0) continue;
                int move = 0;
                for (int i2 = i1 + 5; i2 <= i + 20; i2 += 5) {
                    move += 1;
                    if (btn[i2].getNextPanelType() != 0) {
                        btn[i1].setNextPanelType(btn[i2].getNextPanelType());
                        btn[i1].setNextCount(btn[i2].getNextCount());
                        btn[i2].setNextPanelType(0);
                        btn[i2].setNextCount(0);
                        btn[i2].setMove(move);
                        break;
                    }
                }
            }
        }

        //合計金額を変更します。
        changeNextMoney();

        //移動位置を整理します。
        arrangeMove();

        //アニメーションを実行します。
        executeMoveAnimationAll("U");

        //現在の時刻を取得します。
        startDatetime = System.currentTimeMillis();

        //次のループができるようにします。
        lockDateTime = Constraints.LOCK_DATE_TIME_MOVE_MONEY;
    }

    /**
     * 下にスワイプした処理です。
     */
    @Override
    protected void executeDown(){
        // Mirrors executeUp with the same two passes per column, but cells are visited from the
        // bottom (i+20) upward, so panels travel toward higher indices.
        if(!isSwipe()) return;

        //移動できない場合は終了します。
        if(!isMovableDown()){
            //バイブレーションを実行します。
            soundVibrate(vibrator, 3);
            return;
        }

        //バイブレーションを実行します。
        soundVibrate(vibrator, 1);

        //パネル情報をコピーします。
        copyPanelInfo();

        //移動先を決定します。
        for(int i = 0; i < 5; i++){
            //同じ型のパネルを探します。
            for(int i1 = i + 20; i1 >= i; i1 -= 5) {
                if (btn[i1].getNextPanelType() == 0) continue;

                int move = 0;   //隙間の数を数えます。
                for (int i2 = i1 - 5; i2 >= i; i2 -= 5) {
                    move += 1;
                    if (btn[i2].getNextPanelType() != 0) {
                        // Overflow example: with max count 4, a target holding 3 and a neighbour
                        // holding 2 gives 4 < 5, so the scan breaks and both panels stay separate.
                        if (btn[i1].getNextPanelType() != btn[i2].getNextPanelType()
                                || btn[i1].getNextMaxCount() < btn[i1].getNextCount() + btn[i2].getNextCount()) {
                            break;
                        }
                        btn[i1].setNextCount(btn[i1].getNextCount() + btn[i2].getNextCount());
                        btn[i2].setNextPanelType(0);
                        btn[i2].setNextCount(0);
                        btn[i2].setMove(move);
                        btn[i2].setToIdx(i1);
                    }
                }
            }

            //隙間がないかを探します。
            for(int i1 = i + 20; i1 >= i; i1 -= 5) {
                // Because the merge pass has already emptied the absorbed cells, those gaps are
                // filled here in the same column pass.
                if (btn[i1].getNextPanelType() > 0) continue;
                int move = 0;
                for (int i2 = i1 - 5; i2 >= i; i2 -= 5) {
                    move += 1;
                    if (btn[i2].getNextPanelType() != 0) {
                        btn[i1].setNextPanelType(btn[i2].getNextPanelType());
                        btn[i1].setNextCount(btn[i2].getNextCount());
                        btn[i2].setNextPanelType(0);
                        btn[i2].setNextCount(0);
                        btn[i2].setMove(move);
                        break;
                    }
                }
            }
        }

        //合計金額を変更します。
        changeNextMoney();

        //移動位置を整理します。
        arrangeMove();

        //アニメーションを実行します。
        executeMoveAnimationAll("D");

        //現在の時刻を取得します。
        startDatetime = System.currentTimeMillis();

        //次のループができるようにします。
        lockDateTime = Constraints.LOCK_DATE_TIME_MOVE_MONEY;
    }

    /**
     * 左にスワイプした処理です。
     */
    @Override
    protected void executeLeft(){
        // Works on rows instead of columns: i steps 0, 5, 10, 15, 20 as the row start, cells run
        // from i to i+4, and panels move toward index i.
        if(!isSwipe()) return;

        //移動できない場合は終了します。
        if(!isMovableLeft()){
            //バイブレーションを実行します。
            soundVibrate(vibrator, 3);
            return;
        }

        //バイブレーションを実行します。
        soundVibrate(vibrator, 1);

        //パネル情報をコピーします。
        copyPanelInfo();

        //移動先を決定します。
        for(int i = 0; i <= 20; i += 5){
            //同じ型のパネルを探します。
            for(int i1 = i; i1 <= i + 4; i1 += 1) {
                if (btn[i1].getNextPanelType() == 0) continue;

                // Example with max count 4 and row [A1, empty, A1, B1, empty]: i1=0 sees i2=1
                // (move 1, empty), then i2=2 (move 2, A) and merges to A2, then stops at B. The
                // gap pass then pulls B from index 3 into index 1 with move 2, giving [A2, B1,
                // empty, empty, empty].
                int move = 0;   //隙間の数を数えます。
                for (int i2 = i1 + 1; i2 <= i + 4; i2 += 1) {
                    move += 1;
                    if (btn[i2].getNextPanelType() != 0) {
                        if (btn[i1].getNextPanelType() != btn[i2].getNextPanelType()
                                || btn[i1].getNextMaxCount() < btn[i1].getNextCount() + btn[i2].getNextCount()) {
                            break;
                        }
                        btn[i1].setNextCount(btn[i1].getNextCount() + btn[i2].getNextCount());
                        btn[i2].setNextPanelType(0);
                        btn[i2].setNextCount(0);
                        btn[i2].setMove(move);
                        btn[i2].setToIdx(i1);
                    }
                }
            }

            //隙間がないかを探します。
            for(int i1 = i; i1 <= i + 4; i1 += 1) {
                if (btn[i1].getNextPanelType() > 0) continue;
                int move = 0;
                for (int i2 = i1 + 1; i2 <= i + 4; i2 += 1) {
                    move += 1;
                    if (btn[i2].getNextPanelType() != 0) {
                        btn[i1].setNextPanelType(btn[i2].getNextPanelType());
                        btn[i1].setNextCount(btn[i2].getNextCount());
                        btn[i2].setNextPanelType(0);
                        btn[i2].setNextCount(0);
                        btn[i2].setMove(move);
                        break;
                    }
                }
            }
        }

        //合計金額を変更します。
        changeNextMoney();

        //移動位置を整理します。
        arrangeMove();

        //アニメーションを実行します。
        executeMoveAnimationAll("L");

        //現在の時刻を取得します。
        startDatetime = System.currentTimeMillis();

        //次のループができるようにします。
        lockDateTime = Constraints.LOCK_DATE_TIME_MOVE_MONEY;
    }

    /**
     * 右にスワイプした処理です。
     */
    @Override
    protected void executeRight(){
        // Same as executeLeft, except each row is scanned from i+4 down to i, so panels pile up at
        // the right end of the row.
        if(!isSwipe()) return;

        //移動できない場合は終了します。
        if(!isMovableRight()){
            //バイブレーションを実行します。
            soundVibrate(vibrator, 3);
            return;
        }

        //バイブレーションを実行します。
        soundVibrate(vibrator, 1);

        //パネル情報をコピーします。
        copyPanelInfo();

        //移動先を決定します。
        for(int i = 0; i <= 20; i += 5){
            //同じ型のパネルを探します。
            for(int i1 = i + 4; i1 >= i; i1 -= 1) {
                if (btn[i1].getNextPanelType() == 0) continue;

                int move = 0;   //隙間の数を数えます。
                for (int i2 = i1 - 1; i2 >= i; i2 -= 1) {
                    move += 1;
                    if (btn[i2].getNextPanelType() != 0) {
                        if (btn[i1].getNextPanelType() != btn[i2].getNextPanelType()
                                || btn[i1].getNextMaxCount() < btn[i1].getNextCount() + btn[i2].getNextCount()) {
                            break;
                        }
                        btn[i1].setNextCount(btn[i1].getNextCount() + btn[i2].getNextCount());
                        btn[i2].setNextPanelType(0);
                        btn[i2].setNextCount(0);
                        btn[i2].setMove(move);
                        btn[i2].setToIdx(i1);
                    }
                }
            }

            //隙間がないかを探します。
            for(int i1 = i + 4; i1 >= i; i1 -= 1) {
                if (btn[i1].getNextPanelType() > 0) continue;
                int move = 0;
                for (int i2 = i1 - 1; i2 >= i; i2 -= 1) {
                    move += 1;
                    if (btn[i2].getNextPanelType() != 0) {
                        btn[i1].setNextPanelType(btn[i2].getNextPanelType());
                        btn[i1].setNextCount(btn[i2].getNextCount());
                        btn[i2].setNextPanelType(0);
                        btn[i2].setNextCount(0);
                        btn[i2].setMove(move);
                        break;
                    }
                }
            }
        }

        //合計金額を変更します。
        changeNextMoney();

        //移動位置を整理します。
        arrangeMove();

        //アニメーションを実行します。
        executeMoveAnimationAll("R");

        //現在の時刻を取得します。
        startDatetime = System.currentTimeMillis();

        //次のループができるようにします。
        lockDateTime = Constraints.LOCK_DATE_TIME_MOVE_MONEY;
    }

    /**
     * 上に移動できるかを確認します。
     *
     * @return 移動できるか
     */
    private boolean isMovableUp(){
        //移動先を決定します。
        for(int i = 0; i < 5; i++){
            //同じ型のパネルを探します。
            for(int i1 = i + 20; i1 > i; i1 -= 5) {
                // Reads the current panel values, not the next ones, so it works both before a
                // swipe changes anything and from update after a new bill is placed.
                if(btn[i1].getPanelType() == 0) continue;

                // i1 starts at the bottom and stops before the top cell, which has nowhere to go.
                // Only the adjacent cell above is examined, because every path through the loop
                // body ends in return or break on the first pass.
                for (int i2 = i1 - 5; i2 >= i; i2 -= 5) {
                    // An empty cell toward the edge means a move is possible. For an occupied
                    // cell, the first different type ends the search for this panel, and a same
                    // type that would overflow ends it too, as the swipe's merge pass stops there.
                    if (btn[i2].getPanelType() != 0) {
                        if(btn[i1].getPanelType() != btn[i2].getPanelType()) break;
                        if(btn[i1].getPanelType() != btn[i2].getPanelType()
                                || btn[i1].getMaxCount() < btn[i1].getCount() + btn[i2].getCount()){
                            break;
                        }
                    }
                    //空きがあるか、合算できるパネルがあります。
                    return true;
                }
            }
        }
        // False only when no occupied cell in any column has an empty or mergeable neighbour above
        // it.
        return false;
    }

    /**
     * 下に移動できるかを確認します。
     *
     * @return 移動できるか
     */
    private boolean isMovableDown(){
        //移動先を決定します。
        for(int i = 0; i < 5; i++){
            //同じ型のパネルを探します。
            for(int i1 = i; i1 < i + 20; i1 += 5) {
                // Mirrors isMovableUp: i1 runs from the top row down to the row above the bottom,
                // and each cell is tested against the one just below it.
                if(btn[i1].getPanelType() == 0) continue;

                for (int i2 = i1 + 5; i2 <= i + 20; i2 += 5) {
                    if (btn[i2].getPanelType() != 0) {
                        if(btn[i1].getPanelType() != btn[i2].getPanelType()) break;
                        if(btn[i1].getPanelType() != btn[i2].getPanelType()
                                || btn[i1].getMaxCount() < btn[i1].getCount() + btn[i2].getCount()){
                            break;
                        }
                    }
                    //空きがあるか、合算できるパネルがあります。
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 左に移動できるかを確認します。
     *
     * @return 移動できるか
     */
    private boolean isMovableLeft(){
        //移動先を決定します。
        for(int i = 0; i <= 20; i += 5){
            //同じ型のパネルを探します。
            for(int i1 = i + 4; i1 > i; i1 -= 1) {
                // Tests each cell except the leftmost in every row against its left neighbour.
                if(btn[i1].getPanelType() == 0) continue;

                for (int i2 = i1 - 1; i2 >= i; i2 -= 1) {
                    if (btn[i2].getPanelType() != 0) {
                        if(btn[i1].getPanelType() != btn[i2].getPanelType()) break;
                        if(btn[i1].getPanelType() != btn[i2].getPanelType()
                                || btn[i1].getMaxCount() < btn[i1].getCount() + btn[i2].getCount()){
                            break;
                        }
                    }
                    //空きがあるか、合算できるパネルがあります。
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 右に移動できるかを確認します。
     *
     * @return 移動できるか
     */
    private boolean isMovableRight(){
        //移動先を決定します。
        for(int i = 0; i <= 20; i += 5){
            //同じ型のパネルを探します。
            for(int i1 = i; i1 < i + 4; i1 += 1) {
                // Tests each cell except the rightmost in every row against its right neighbour.
                if(btn[i1].getPanelType() == 0) continue;

                for (int i2 = i1 + 1; i2 <= i + 4; i2 += 1) {
                    if (btn[i2].getPanelType() != 0) {
                        if(btn[i1].getPanelType() != btn[i2].getPanelType()) break;
                        if(btn[i1].getPanelType() != btn[i2].getPanelType()
                                || btn[i1].getMaxCount() < btn[i1].getCount() + btn[i2].getCount()){
                            break;
                        }
                    }
                    //空きがあるか、合算できるパネルがあります。
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * ループごとの更新処理です。
     */
    public void update(){
        //ゲームオーバーになっていた場合には処理を終了します。
        if(isGameOver){
            // Checked first, so no later tick touches the board once the game-over work is done.
            return;
        }

        //ロックタイムをチェックして、処理を終了するかどうかを決定します。
        if(lockDateTime <= 0){
            // A lockDateTime of 0 means no turn is in progress. It stays 0 from the end of the
            // bill display until the next valid swipe, so ticks in between do nothing.
            return;
        }

        //現在の時刻を取得します。
        //ロックタイムと比較して、処理を終了するかどうかを決定します。
        if(System.currentTimeMillis() - startDatetime < lockDateTime){
            // Example: a lock of 300 ms that starts at time 1000 turns back every tick before 1300
            // and lets the first tick at 1300 or later through.
            return;
        }

        //新しいお札の表示後に、ゲームオーバーかを確認します。
        if(isNewMoney){
            //新しい金額の表示ターンを抜けます。
            lockDateTime = 0;
            // This second phase is reached after the new bill's display wait. The game ends only
            // if getNoPanelCount() returns 0 and none of the four directions can move.
            isNewMoney = false;
            //置くスペースがなく、1つもパネルを移動できなければ詰んでいます。
            if(getNoPanelCount() == 0
                    && !isMovableUp() && !isMovableDown() && !isMovableLeft() && !isMovableRight()){
                //ゲームオーバーです。これ以上、お札が増やせません。
                isGameOver = true;
                //ゲームのループを終了します。
                loopEngine.stop();
                //スコアを挿入します。
                int scoreNo = CommonDB.insertScore(mySql, USER_ID, gameMode, score);
                // scoreNo returned by insertScore links each of the 25 final-panel rows to this
                // score. Each row stores the cell index and its current panel type.
                for(int i = 0; i < btn.length; i++){
                    //パネルの最終状態を挿入します。
                    CommonDB.insertFinalPanel(mySql, USER_ID, gameMode, scoreNo,
                            btn[i].getIdx(), btn[i].getPanelType(), 1);
                }
                //結果を表示します。
                showDialogGameOver(this);
                // Returns before startDatetime is refreshed; the loop is already stopped, and
                // isGameOver blocks any tick that still arrives.
                return;
            }
        }
        else{
            //アニメーションが必要かを確認します。
            boolean isAnimation = false;
            // First phase, after the move lock has passed: the next values computed by the swipe
            // become the visible state of each cell.
            boolean isMoneyAnimation = false;
            //お金の表示を変更します。
            for(int i = 0; i < btn.length; i++){
                //お札のパネルを変更します。
                btn[i].setMove(0);
                // The next values are zeroed after copying, so the following swipe depends on
                // copyPanelInfo filling them again before its passes read them.
                btn[i].setPanelType(btn[i].getNextPanelType());
                btn[i].setCount(btn[i].getNextCount());
                btn[i].setNextPanelType(0);
                btn[i].setNextCount(0);

                // The background image is chosen from the panel type alone.
                btn[i].setBackgroundResource(getPanelResImage(btn[i].getPanelType()));

                //画像をリセットします。
                btn[i].setImageResource(R.mipmap.none);
                // The foreground is reset to none, then overlaid with x2, x3 or x4 for counts 2 to
                // 4, so a count of 1 or any other count shows no overlay.
                if(btn[i].getCount() == 2){
                    btn[i].setImageResource(R.mipmap.x2);
                } else if(btn[i].getCount() == 3){
                    btn[i].setImageResource(R.mipmap.x3);
                } else if(btn[i].getCount() == 4){
                    btn[i].setImageResource(R.mipmap.x4);
                }

                //アニメーションが必要な場合は設定します。
                if(btn[i].getIsChange()){
                    // Cells flagged by getIsChange play change_money_animation, and the flag is
                    // cleared later in the same pass, so the animation plays once per flag.
                    Animation anim = AnimationUtils.loadAnimation(this, R.anim.change_money_animation);
                    btn[i].startAnimation(anim);
                    // Any changed panel of type 1000000 selects vibration pattern 5 for the whole
                    // tick instead of 2. Both branches set isAnimation.
                    if(btn[i].getPanelType() == 1000000){
                        isMoneyAnimation = true;
                        isAnimation = true;
                    }else{
                        isAnimation = true;
                    }
                }

                //アニメーションフラグをリセットします。
                btn[i].setIsChange(false);
            }

            //アニメーションが必要な場合はバイブレーションを実行します。
            if(isAnimation){
                if(isMoneyAnimation) {
                    //最大金額に到達した時の振動
                    soundVibrate(vibrator, 5);
                }
                else{
                    soundVibrate(vibrator, 2);
                }
            }

            //スコア画面をセットします。
            txtNowScore.setText(getString(R.string.txt_text_now_score) + "\n" + String.valueOf(score));

            //次の札を表示します。
            setRandomOnePanel(true);

            //次の金額を表示するタイミングを設定します。
            lockDateTime = Constraints.LOCK_DATE_TIME_DISP_MONEY;
            // Arms the second phase: the first tick after LOCK_DATE_TIME_DISP_MONEY takes the
            // isNewMoney branch, and its game-over check sees the board after setRandomOnePanel.
            isNewMoney = true;
        }

        //現在の時刻を取得します。
        startDatetime = System.currentTimeMillis();
    }

    /**
     * ループ処理
     */
    class LoopEngine extends Handler {

        /** 更新フラグ */
        private boolean isUpdate;

        /**
         * 処理を開始します。
         */
        public void start() {
            // start calls handleMessage directly, so the first update runs at once on the calling
            // thread, and the chain of delayed messages begins from there.
            isUpdate = true;
            handleMessage(new Message());
        }

        /**
         * 処理を終了します。
         */
        public void stop() {
            // Only clears the flag. A message already queued is still delivered, but handleMessage
            // then neither updates nor reposts, which ends the chain.
            isUpdate = false;
        }

        /**
         * 処理を実行します。
         *
         * @param msg メッセージ
         */
        @Override
        public void handleMessage(Message msg) {
            // Dropping pending what=0 messages first keeps only one chain alive if start is called
            // while the loop already runs, because both paths would otherwise post their own
            // successor.
            removeMessages(0);
            if(isUpdate) {
                //アップデート
                Screen3Game2Activity.this.update();
                // Reposts itself after 10 ms. The real interval can be longer, since each tick
                // also includes update's own work, and the lock checks compare wall-clock time
                // rather than counting ticks.
                sendMessageDelayed(obtainMessage(0), 10);
            }
        }
    }
}
