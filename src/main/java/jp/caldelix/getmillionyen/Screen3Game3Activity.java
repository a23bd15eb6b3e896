/*
 * Runs a 4x4 panel-merging board. A swipe slides the panels, stacks same-typed ones and starts an
 * animation; a timer loop then commits the move, adds a new panel and checks for game over. Each
 * executeX call checks isSwipe and the matching isMovableX. It then fills every panel's next type
 * and count with a merge pass followed by a compaction pass per column or row, and hands off to
 * inherited animation helpers. Panels sit in btn in row-major order, so index = row*4 + col.
 * LoopEngine calls update about every 10 ms once the opening dialog is confirmed, and update
 * alternates two timed phases through isNewMoney.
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
 * Adds the grid-specific slide, merge and movability rules and the timed loop on top of
 * Screen3GameBase. The shared state it reads and writes (btn, score, lockDateTime, startDatetime,
 * isNewMoney, isGameOver) is inherited from that base.
 */
public class Screen3Game3Activity extends Screen3GameBase {

    /**
     * Created with the activity and started only from the start dialog's OK button; onDestroy
     * stops it and drops the reference.
     */
    private LoopEngine loopEngine = new LoopEngine();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be set before initAllView, because every findViewById below looks up
        // views inside it.
        setContentView(R.layout.activity_screen3_game3);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //全ViewID取得
        initAllView();
        //ベストスコア情報取得
        getBestScore();

        //レイアウトデフォルト値設定
        initLayout();

        // 広告可能な対象を限定する設定（カスタマイズ）
        Bundle extras = new Bundle();
        // Passed as network extras on the banner request below, so the content-rating limit
        // applies only to that ad request.
        extras.putString("max_ad_content_rating", "T");

        //AdMob Setting
        MobileAds.initialize(this, getString(R.string.banner_ad_app_id));

        mAdView = findViewById(R.id.adView);
        // The extras bundle is attached for the AdMob adapter class; the request is built once and
        // loaded into the banner view found above.
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        mAdView.loadAd(adRequest);

        //説明ダイアログ
        showDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping first clears the flag, so a message already queued for 10 ms later does nothing
        // when it arrives instead of calling update on a destroyed activity.
        loopEngine.stop();
        loopEngine = null;
    }

    /**
     * Must run before any move, scan or update code reads btn, since those all index this array
     * directly.
     */
    private void initAllView()
    {
        txtNowScore = findViewById(R.id.txtNowScore);
        txtBestScore= findViewById(R.id.txtBestScore);
        txtBonus= findViewById(R.id.txtBonus);

        // btn01..btn16 fill indices 0..15 row by row: index 0..3 is the top row and 0, 4, 8, 12
        // the left column, which is the layout every loop below relies on.
        btn = new ImageViewEx[16];
        btn[  0] = findViewById(R.id.btn01);
        btn[  1] = findViewById(R.id.btn02);
        btn[  2] = findViewById(R.id.btn03);
        btn[  3] = findViewById(R.id.btn04);
        btn[  4] = findViewById(R.id.btn05);
        btn[  5] = findViewById(R.id.btn06);
        btn[  6] = findViewById(R.id.btn07);
        btn[  7] = findViewById(R.id.btn08);
        btn[  8] = findViewById(R.id.btn09);
        btn[  9] = findViewById(R.id.btn10);
        btn[ 10] = findViewById(R.id.btn11);
        btn[ 11] = findViewById(R.id.btn12);
        btn[ 12] = findViewById(R.id.btn13);
        btn[ 13] = findViewById(R.id.btn14);
        btn[ 14] = findViewById(R.id.btn15);
        btn[ 15] = findViewById(R.id.btn16);
        for (int i = 0; i < btn.length; i++)
        {
            btn[i].setGameMode(gameMode);
            // Each panel keeps its own index so it can be reported later; update passes getIdx to
            // insertFinalPanel when the game ends.
            btn[i].setIdx(i);
        }
    }

    /**
     * Because the dialog cannot be cancelled, its OK button is the only path that starts the loop.
     */
    private void showDialog()
    {
        //説明ダイアログ
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(getString(R.string.msg_text_start_game));
        builder.setPositiveButton(getString(R.string.btn_text_ok),
                new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
                    // Resets the timer base so update measures lockDateTime from the moment play
                    // begins rather than from activity creation.
                    startDatetime = System.currentTimeMillis();
                    loopEngine.start();
                }});
        builder.setCancelable(false);   //「backキー無効」「ダイアログ以外を触っても無効」
        builder.create().show();
    }

    /**
     * Slides toward the top row. Each column is the index set col, col+4, col+8, col+12, scanned
     * front (top) to back. Results go into the next* fields only; update copies them into the
     * visible fields after the move lock expires.
     */
    protected void executeUp(){

        // A rejected swipe returns with no sound, while a legal swipe that moves nothing gets
        // vibration pattern 3.
        if(!isSwipe()) return;

        if(!isMovableUp()){
            //動かせないので何もしない
            soundVibrate(vibrator, 3);
        }
        else{
            soundVibrate(vibrator, 1);

            // The merge and compaction loops below read and write only next* values, so this call
            // must seed them from the current board first.
            copyPanelInfo();
            txtBonus.setText("");
            //敷き詰め
            for(int col=0; col<4; col++){
                //移動可マスの種類と移動後枚数設定
                for(int i=col; i<=col+12; i+=4){
                    // Merge pass: a non-empty square absorbs every same-typed panel behind it,
                    // skipping holes, as long as the summed count stays within its max. Example
                    // with max 4: column A1, empty, A1, A1 gives A3 at the top, with the third and
                    // fourth squares cleared and given moves of 2 and 3.
                    if(btn[i].getNextPanelType() != 0) {
                        int move_space = 0;
                        for (int j = i + 4; j <= col + 12; j += 4) {
                            move_space++;
                            if(btn[j].getNextPanelType() != 0){
                                if(btn[i].getNextPanelType() == btn[j].getNextPanelType()){
                                    // The inner loop does not break after a merge, so one square
                                    // can swallow several panels. It stops at the first panel of
                                    // another type or one that would push the count over the max.
                                    if(btn[i].getNextMaxCount() >= (btn[i].getNextCount() + btn[j].getNextCount())) {
                                        btn[i].setNextCount(btn[i].getNextCount() + btn[j].getNextCount());
                                        btn[j].setNextPanelType(0);
                                        btn[j].setNextCount(0);
                                        btn[j].setMove(move_space);
                                        // Only merged panels record a destination index; panels
                                        // moved by compaction below record just their step count.
                                        btn[j].setToIdx(i);
                                    }else{
                                        break;
                                    }
                                }
                                else{
                                    break;
                                }
                            }
                        }
                    }
                }
                //空マスの種類と移動後枚数設定
                for(int i=col; i<=col+12; i+=4) {
                    // Compaction pass: each hole, meaning a next type of zero or below, pulls in
                    // the nearest non-empty panel behind it. move_count is the number of squares
                    // travelled. Example: a row left as A2, empty, empty, B1 becomes A2, B1,
                    // empty, empty, and the moved B records 2.
                    if (btn[i].getNextPanelType() <= 0) {
                        int move_count = 0;
                        int j = i + 4;
                        while( j <= col+12 ) {
                            move_count++;
                            if(btn[j].getNextPanelType() != 0){
                                btn[i].setNextPanelType(btn[j].getNextPanelType());
                                btn[i].setNextCount(btn[j].getNextCount());
                                btn[j].setNextPanelType(0);
                                btn[j].setNextCount(0);
                                btn[j].setMove(move_count);
                                // Stopping at the first found panel keeps relative order; later
                                // holes in the same column take the panels further back on later
                                // iterations.
                                break;
                            }
                            j = j + 4;
                        }
                    }
                }
            }
            //新マネー
            changeNextMoney();
            //滑らかになる様にimageMoveを座標変換
            arrangeMove();
            //スライドアニメーションセット
            executeMoveAnimationAll("U");

            // Starts the move-animation lock. update will not commit the next* board until
            // LOCK_DATE_TIME_MOVE_MONEY has elapsed from this moment.
            startDatetime = System.currentTimeMillis();
            lockDateTime = Constraints.LOCK_DATE_TIME_MOVE_MONEY;
        }
    }

    /**
     * Mirror of executeUp toward the bottom row. Each column is walked from col+12 back to col, so
     * the bottom square is the front that absorbs and fills first.
     */
    protected void executeDown(){

        if(!isSwipe()) return;

        if(!isMovableDown()){
            //動かせないので何もしない
            soundVibrate(vibrator, 3);
        }
        else{
            soundVibrate(vibrator, 1);

            copyPanelInfo();
            txtBonus.setText("");
            //敷き詰め
            for (int col = 0; col < 4; col++) {
                //移動可マスの種類と移動後枚数設定
                for (int i = col + 12; i >= col; i -= 4) {
                    if (btn[i].getNextPanelType() != 0) {
                        int move_space = 0;
                        for (int j = i - 4; j >= col; j -= 4) {
                            move_space++;
                            if (btn[j].getNextPanelType() != 0) {
                                if (btn[i].getNextPanelType() == btn[j].getNextPanelType()) {
                                    if (btn[i].getNextMaxCount() >= (btn[i].getNextCount() + btn[j].getNextCount())) {
                                        btn[i].setNextCount(btn[i].getNextCount() + btn[j].getNextCount());
                                        btn[j].setNextPanelType(0);
                                        btn[j].setNextCount(0);
                                        btn[j].setMove(move_space);
                                        btn[j].setToIdx(i);
                                    } else {
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                }
                //空マスの種類と移動後枚数設定
                for(int i=col + 12; i>=col; i-=4) {
                    if (btn[i].getNextPanelType() <= 0) {
                        int move_count = 0;
                        int j = i - 4;
                        while( j >= col ) {
                            move_count++;
                            if(btn[j].getNextPanelType() != 0){
                                btn[i].setNextPanelType(btn[j].getNextPanelType());
                                btn[i].setNextCount(btn[j].getNextCount());
                                btn[j].setNextPanelType(0);
                                btn[j].setNextCount(0);
                                btn[j].setMove(move_count);
                                break;
                            }
                            j = j - 4;
                        }
                    }
                }
            }
            //新マネー
            changeNextMoney();
            //滑らかになる様にimageMoveを座標変換
            arrangeMove();
            //スライドアニメーションセット
            executeMoveAnimationAll("D");

            startDatetime = System.currentTimeMillis();
            lockDateTime = Constraints.LOCK_DATE_TIME_MOVE_MONEY;
        }
    }

    /**
     * Mirror of executeUp toward the left column. Each row is row..row+3 with row in 0, 4, 8, 12,
     * and the step is 1 instead of 4.
     */
    protected void executeLeft(){
        if(!isSwipe()) return;

        if(!isMovableLeft()){
            //動かせないので何もしない
            soundVibrate(vibrator, 3);
        }
        else{
            soundVibrate(vibrator, 1);

            copyPanelInfo();
            txtBonus.setText("");
            //敷き詰め
            for(int row=0; row<=12; row+=4) {
                //移動可マスの種類と移動後枚数設定
                for(int i=row; i<=row+3; i++) {
                    if (btn[i].getNextPanelType() != 0) {
                        int move_space = 0;
                        for (int j = i + 1; j <= row+3; j++) {
                            move_space++;
                            if(btn[j].getNextPanelType() != 0){
                                if(btn[i].getNextPanelType() == btn[j].getNextPanelType()){
                                    if(btn[i].getNextMaxCount() >= (btn[i].getNextCount() + btn[j].getNextCount())) {
                                        btn[i].setNextCount(btn[i].getNextCount() + btn[j].getNextCount());
                                        btn[j].setNextPanelType(0);
                                        btn[j].setNextCount(0);
                                        btn[j].setMove(move_space);
                                        btn[j].setToIdx(i);
                                    }else{
                                        break;
                                    }
                                }
                                else{
                                    break;
                                }
                            }
                        }
                    }
                }
                //空マスの種類と移動後枚数設定
                for(int i=row; i<=row+3; i++) {
                    if (btn[i].getNextPanelType() <= 0) {
                        int move_count = 0;
                        int j = i + 1;
                        while( j <= row+3 ) {
                            move_count++;
                            if(btn[j].getNextPanelType() != 0){
                                btn[i].setNextPanelType(btn[j].getNextPanelType());
                                btn[i].setNextCount(btn[j].getNextCount());
                                btn[j].setNextPanelType(0);
                                btn[j].setNextCount(0);
                                btn[j].setMove(move_count);
                                break;
                            }
                            j = j + 1;
                        }
                    }
                }
            }
            //新マネー
            changeNextMoney();
            //滑らかになる様にimageMoveを座標変換
            arrangeMove();
            //スライドアニメーションセット
            executeMoveAnimationAll("L");

            startDatetime = System.currentTimeMillis();
            lockDateTime = Constraints.LOCK_DATE_TIME_MOVE_MONEY;
        }
    }

    /**
     * Mirror of executeLeft toward the right column, walking each row from row+3 down to row.
     */
    protected void executeRight(){

        if(!isSwipe()) return;

        if(!isMovableRight()){
            //動かせないので何もしない
            soundVibrate(vibrator, 3);
        }
        else{
            soundVibrate(vibrator, 1);

            copyPanelInfo();
            txtBonus.setText("");
            //敷き詰め
            for(int row=0; row<=12; row+=4) {
                //移動可マスの種類と移動後枚数設定
                for(int i=row + 3; i>=row; i--) {
                    if (btn[i].getNextPanelType() != 0) {
                        int move_space = 0;
                        for (int j = i - 1; j >= row; j--) {
                            move_space++;
                            if(btn[j].getNextPanelType() != 0){
                                if(btn[i].getNextPanelType() == btn[j].getNextPanelType()){
                                    if(btn[i].getNextMaxCount() >= (btn[i].getNextCount() + btn[j].getNextCount())) {
                                        btn[i].setNextCount(btn[i].getNextCount() + btn[j].getNextCount());
                                        btn[j].setNextPanelType(0);
                                        btn[j].setNextCount(0);
                                        btn[j].setMove(move_space);
                                        btn[j].setToIdx(i);
                                    }else{
                                        break;
                                    }
                                }
                                else{
                                    break;
                                }
                            }
                        }
                    }
                }
                //空マスの種類と移動後枚数設定
                for(int i=row + 3; i>=row; i--) {
                    if (btn[i].getNextPanelType() <= 0) {
                        int move_count = 0;
                        int j = i - 1;
                        while( j >= row ) {
                            move_count++;
                            if(btn[j].getNextPanelType() != 0){
                                btn[i].setNextPanelType(btn[j].getNextPanelType());
                                btn[i].setNextCount(btn[j].getNextCount());
                                btn[j].setNextPanelType(0);
                                btn[j].setNextCount(0);
                                btn[j].setMove(move_count);
                                break;
                            }
                            j = j - 1;
                        }
                    }
                }
            }
            //新マネー
            changeNextMoney();
            //滑らかになる様にimageMoveを座標変換
            arrangeMove();
            //スライドアニメーションセット
            executeMoveAnimationAll("R");

            startDatetime = System.currentTimeMillis();
            lockDateTime = Constraints.LOCK_DATE_TIME_MOVE_MONEY;
        }
    }

    /**
     * Uses the current panel fields, not the next* ones, so it answers for the board as shown.
     * Each non-empty square below the top row is tested against the one square directly above it.
     */
    private boolean isMovableUp()
    {
        boolean isMovable = false;
        for(int col=0; col<4; col++){
            if(!isMovable) {
                for (int i = col + 12; i > col; i -= 4) {
                    if (!isMovable && btn[i].getPanelType() != 0) {
                        // Every path through this inner loop breaks, so only the immediate
                        // neighbour j = i - 4 is ever examined. An empty neighbour or a same-typed
                        // neighbour with a combined count within the max is enough for a move.
                        for (int j = i - 4; j >= col; j -= 4) {
                            if (btn[j].getPanelType() == 0) {
                                //空マスがあれば移動可
                                isMovable = true;
                                break;
                            }
                            if (btn[i].getPanelType() != btn[j].getPanelType()) {
                                break;
                            }
                            // The two counts are summed against the back panel's max. Example:
                            // with max 4, counts 2 and 2 allow a move, but 3 and 2 do not.
                            if (btn[i].getPanelType() == btn[j].getPanelType() && btn[i].getMaxCount() >= (btn[i].getCount() + btn[j].getCount())) {
                                isMovable = true;
                                break;
                            }
                            // 最大数を超える場合は合成されないので、そこで止まる
                            break;
                        }
                    }
                }
            }
        }
        return isMovable;
    }

    /**
     * Same adjacency test as isMovableUp, with each square compared to the one below it; the
     * bottom row has nothing below and is skipped.
     */
    private boolean isMovableDown()
    {
        boolean isMovable = false;
        for(int col=0; col<4; col++){
            if(!isMovable) {
                for (int i = col; i < col + 12; i += 4) {
                    if (!isMovable && btn[i].getPanelType() != 0) {
                        for (int j = i + 4; j <= col+12; j += 4) {
                            if (btn[j].getPanelType() == 0) {
                                //空マスがあれば移動可
                                isMovable = true;
                                break;
                            }
                            if (btn[i].getPanelType() != btn[j].getPanelType()) {
                                break;
                            }
                            if (btn[i].getPanelType() == btn[j].getPanelType() && btn[i].getMaxCount() >= (btn[i].getCount() + btn[j].getCount())) {
                                isMovable = true;
                                break;
                            }
                            // 最大数を超える場合は合成されないので、そこで止まる
                            break;
                        }
                    }
                }
            }
        }
        return isMovable;
    }

    /**
     * Same adjacency test, with each non-empty square compared to its left neighbour; the leftmost
     * column is skipped by i > row.
     */
    private boolean isMovableLeft()
    {
        boolean isMovable = false;
        for(int row=0; row<=12; row+=4){
            if(!isMovable) {
                for (int i = row + 3; i > row; i--) {
                    if (!isMovable && btn[i].getPanelType() != 0) {
                        for (int j = i - 1; j >= row; j--) {
                            if (btn[j].getPanelType() == 0) {
                                //空マスがあれば移動可
                                isMovable = true;
                                break;
                            }
                            if (btn[i].getPanelType() != btn[j].getPanelType()) {
                                break;
                            }
                            if (btn[i].getPanelType() == btn[j].getPanelType() && btn[i].getMaxCount() >= (btn[i].getCount() + btn[j].getCount())) {
                                isMovable = true;
                                break;
                            }
                            // 最大数を超える場合は合成されないので、そこで止まる
                            break;
                        }
                    }
                }
            }
        }
        return isMovable;
    }

    /**
     * Same adjacency test, with each square compared to its right neighbour; the rightmost column
     * is skipped by i < row + 3.
     */
    private boolean isMovableRight()
    {
        boolean isMovable = false;
        for(int row=0; row<=12; row+=4){
            if(!isMovable) {
                for (int i = row; i < row + 3; i++) {
                    if (!isMovable && btn[i].getPanelType() != 0) {
                        for (int j = i + 1; j <= row + 3; j++) {
                            if (btn[j].getPanelType() == 0) {
                                //空マスがあれば移動可
                                isMovable = true;
                                break;
                            }
                            if (btn[i].getPanelType() != btn[j].getPanelType()) {
                                break;
                            }
                            if (btn[i].getPanelType() == btn[j].getPanelType() && btn[i].getMaxCount() >= (btn[i].getCount() + btn[j].getCount())) {
                                isMovable = true;
                                break;
                            }
                            // 最大数を超える場合は合成されないので、そこで止まる
                            break;
                        }
                    }
                }
            }
        }
        return isMovable;
    }

    /**
     * 速度定期更新用
     */
    public void update(){

        // Called on each LoopEngine tick. The three guards make most ticks no-ops: after game
        // over, while no phase is pending (lockDateTime zero or below), or before the current lock
        // has elapsed.
        if(isGameOver){
            return;
        }

        if(lockDateTime <= 0L){
            return;
        }

        if((System.currentTimeMillis() - startDatetime) < lockDateTime){
            return;
        }

        // Two phases alternate. The else branch commits a finished move and adds a panel, then
        // sets isNewMoney. The next expiry lands here, clears the lock so the loop idles until the
        // next swipe, and checks for game over.
        if(isNewMoney){
            lockDateTime = 0L;
            isNewMoney = false;

            // The game ends only when getNoPanelCount is zero and no direction passes its
            // adjacency test on the current board.
            if(getNoPanelCount() == 0 && (!isMovableUp() && !isMovableDown() && !isMovableLeft() && !isMovableRight())){
                //ゲームオーバー
                isGameOver = true;
                // Stopping the loop before the database writes and dialog prevents further ticks
                // from running update again.
                loopEngine.stop();
                // The returned seq ties every final-panel row below to this score row.
                int seq = CommonDB.insertScore(mySql, USER_ID, gameMode, score);
                //最終マス　INSERT
                for(int i=0; i<btn.length; i++) {
                    CommonDB.insertFinalPanel(mySql, USER_ID, gameMode, seq, btn[i].getIdx(), btn[i].getPanelType(), btn[i].getCount());
                }
                showDialogGameOver(this);
                return;
            }

        }else {
            //自動移動のノーマル状態に戻す
            int changeCount = 0;
            boolean isBigWin = false;
            for (int i = 0; i < btn.length; i++) {
                btn[i].setMove(0);
                // Promotes the next* state to the visible state and clears next*, which the
                // following swipe's copyPanelInfo re-seeds.
                btn[i].setPanelType(btn[i].getNextPanelType());
                btn[i].setCount(btn[i].getNextCount());
                btn[i].setNextPanelType(0);
                btn[i].setNextCount(0);
                btn[i].setBackgroundResource(getPanelResImage(btn[i].getPanelType()));
                btn[i].setImageResource(R.mipmap.none);
                // Counts of 2, 3 and 4 get a multiplier overlay; any other count keeps the blank
                // image set just above.
                if (btn[i].getCount() == 2) {
                    btn[i].setImageResource(R.mipmap.x2);
                }else if (btn[i].getCount() == 3) {
                    btn[i].setImageResource(R.mipmap.x3);
                }else if (btn[i].getCount() == 4) {
                    btn[i].setImageResource(R.mipmap.x4);
                }
                // isChange is set elsewhere (changeNextMoney is a candidate); each flagged panel
                // animates once here, and the flag is cleared so it does not replay on the next
                // commit.
                if(btn[i].getIsChange()){
                    //マネー変化
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.change_money_animation);
                    btn[i].startAnimation(animation);
                    changeCount++;
                    if(btn[i].getPanelType() == 1000000){
                        isBigWin = true;
                    }
                }
                btn[i].setIsChange(false);
            }
            //振動バイブレータ
            if(changeCount > 0){
                // Vibration priority: a change to the 1000000 type wins, then more than one
                // change, then a single change. No changes means no vibration.
                if(isBigWin){
                    soundVibrate(vibrator, 5);
                }else if(changeCount > 1){
                    soundVibrate(vibrator, 4);
                }else{
                    soundVibrate(vibrator, 2);
                }
            }
            txtNowScore.setText(getString(R.string.txt_text_now_score) + "\n" + String.valueOf(score));
            // The new panel is placed only after the committed board is in the visible fields, so
            // it lands on a square that is empty after the move.
            setRandomOnePanel(true);
            // Arms the second phase; the game-over check above runs once this display lock has
            // elapsed.
            lockDateTime = Constraints.LOCK_DATE_TIME_DISP_MONEY;
            isNewMoney = true;
        }
        // Both non-returning paths restart the timer here, so each lock is measured from the end
        // of the previous phase.
        startDatetime = System.currentTimeMillis();
    }

    /**
     * Drives update on a fixed tick. It uses the no-argument Handler constructor, so it binds to
     * the Looper of the thread that builds the activity.
     */
    class LoopEngine extends Handler {

        /**
         * Only start sets this and only stop clears it; a queued message that finds it false ends
         * the chain.
         */
        private boolean isUpdate;

        public void start() {
            isUpdate = true;
            // The first tick runs synchronously on the caller's thread, and each tick then queues
            // the next one.
            handleMessage(new Message());
        }

        public void stop() {
            isUpdate = false;
        }

        @Override
        public void handleMessage(Message msg) {
            // Clearing queued what=0 messages first keeps only one chain alive, even if start is
            // called while a tick is already pending.
            this.removeMessages(0);
            if (isUpdate) {
                update();
                // The 10 ms delay is counted after update returns, so the real interval grows with
                // update's own running time.
                sendMessageDelayed(this.obtainMessage(0), 10);
            }
        }
    }
}
