/*
 * Shows the final panel layout of one finished game read from the local database, together with
 * that game's score. onCreate reads the game mode, order number and score from the launching
 * Intent, and falls back to "S4x4" when no mode is given. initAllView then picks the 4x4 or 5x5
 * grid, fills btn and txtNoData, and blanks every cell. getFinalPanelData reads from those fields,
 * so it must run after initAllView. It then paints one cell per FINAL_PANEL row and shows the
 * no-data message only when no row matched.
 */
package jp.caldelix.getmillionyen;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import jp.caldelix.getmillionyen.utils.MySQLHelper;

/**
 * 残りのパネル画面 Activity
 */
@SuppressWarnings("deprecation")
public class Screen6PanelDetailActivity extends BaseSound1Activity {

    // ■■■■■■■■■■■■■■■■■■■■■■
    // ★メンバー変数定義
    private final int USER_ID = 1;
    /**
     * Only "S4x4" and "O4x4" select the 4x4 grid; any other non-empty value selects the 5x5 grid.
     * The value is also the game_mode key in the FINAL_PANEL query.
     */
    private String gameMode = "";
    /**
     * Becomes 0 when the Intent carries no "order_no" extra, and is the third key of the
     * FINAL_PANEL query.
     */
    private int orderNo = 0;

    private MySQLHelper mySql;
    private TextView txtNoData;
    /**
     * Indexed directly by panel_idx: slot i holds view btn(101+i) in 4x4 mode and btn(201+i) in
     * 5x5 mode, so it has 16 or 25 entries.
     */
    private ImageViewEx btn[];

    // ■■■■■■■■■■■■■■■■■■■■■■
    // ★アクティビティ関連

    /**
     * onCreate
     *
     * @param savedInstanceState : savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen6_panel_detail);

        // ここからアクションバー
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Intentデータを受け取る
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, which the fallback below turns
        // into "S4x4".
        gameMode = intent.getStringExtra("game_mode");
        orderNo = intent.getIntExtra("order_no", 0);
        // フェイルセーフ
        if (gameMode == null || "".equals(gameMode)) gameMode = "S4x4";

        // The score is only displayed here and is 0 when the extra is missing.
        int nowScore = intent.getIntExtra("score", 0);

        // DB
        mySql = new MySQLHelper(this);

        // View
        initAllView();

        // スコアを設定
        TextView txtNowScore = findViewById(R.id.txtNowScore);
        // The label and the number go on two lines, so a score of 1500 shows the label text above
        // "1500".
        txtNowScore.setText(getString(R.string.txt_text_now_score) + "\n" + String.valueOf(nowScore));

        // パネルデータを取得
        getFinalPanelData();

    }// onCreate

    /**
     * 画面右上の [ホーム] ボタンを押した時のイベント
     *
     * @param item : MenuItem
     * @return boolean
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret;

        // The Up arrow just finishes this activity, which returns to whatever screen launched it;
        // any other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            // 「画面遷移せずに前画面に戻る」実装パターン
            finish();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }// onOptionsItemSelected

    // ■■■■■■■■■■■■■■■■■■■■■■
    // 独自メソッド

    /**
     * 初期化 画面のViewをすべて取得する
     */
    private void initAllView() {

        txtNoData = findViewById(R.id.txtNoData);// データなしの場合のメッセージ

        // GridLayout1
        GridLayout gridLayout1 = findViewById(R.id.gridLayout1);
        // GridLayout2
        GridLayout gridLayout2 = findViewById(R.id.gridLayout2);

        // ゲームモードに合わせてGridLayout1 or GridLayout2を表示/非表示
        if ("S4x4".equals(gameMode) || "O4x4".equals(gameMode)) {
            // INVISIBLE hides the unused grid but still reserves its layout space, unlike GONE.
            gridLayout1.setVisibility(View.VISIBLE);
            gridLayout2.setVisibility(View.INVISIBLE);
        } else {
            gridLayout1.setVisibility(View.INVISIBLE);
            gridLayout2.setVisibility(View.VISIBLE);
        }

        // 各ボタンを設定
        // 4x4の場合
        if ("S4x4".equals(gameMode) || "O4x4".equals(gameMode)) {
            btn = new ImageViewEx[16];
            btn[0] = findViewById(R.id.btn101);
            btn[1] = findViewById(R.id.btn102);
            btn[2] = findViewById(R.id.btn103);
            btn[3] = findViewById(R.id.btn104);
            btn[4] = findViewById(R.id.btn105);
            btn[5] = findViewById(R.id.btn106);
            btn[6] = findViewById(R.id.btn107);
            btn[7] = findViewById(R.id.btn108);
            btn[8] = findViewById(R.id.btn109);
            btn[9] = findViewById(R.id.btn110);
            btn[10] = findViewById(R.id.btn111);
            btn[11] = findViewById(R.id.btn112);
            btn[12] = findViewById(R.id.btn113);
            btn[13] = findViewById(R.id.btn114);
            btn[14] = findViewById(R.id.btn115);
            btn[15] = findViewById(R.id.btn116);
        }
        // 5x5の場合
        else {
            btn = new ImageViewEx[25];
            btn[0] = findViewById(R.id.btn201);
            btn[1] = findViewById(R.id.btn202);
            btn[2] = findViewById(R.id.btn203);
            btn[3] = findViewById(R.id.btn204);
            btn[4] = findViewById(R.id.btn205);
            btn[5] = findViewById(R.id.btn206);
            btn[6] = findViewById(R.id.btn207);
            btn[7] = findViewById(R.id.btn208);
            btn[8] = findViewById(R.id.btn209);
            btn[9] = findViewById(R.id.btn210);
            btn[10] = findViewById(R.id.btn211);
            btn[11] = findViewById(R.id.btn212);
            btn[12] = findViewById(R.id.btn213);
            btn[13] = findViewById(R.id.btn214);
            btn[14] = findViewById(R.id.btn215);
            btn[15] = findViewById(R.id.btn216);
            btn[16] = findViewById(R.id.btn217);
            btn[17] = findViewById(R.id.btn218);
            btn[18] = findViewById(R.id.btn219);
            btn[19] = findViewById(R.id.btn220);
            btn[20] = findViewById(R.id.btn221);
            btn[21] = findViewById(R.id.btn222);
            btn[22] = findViewById(R.id.btn223);
            btn[23] = findViewById(R.id.btn224);
            btn[24] = findViewById(R.id.btn225);
        }

        // 全ボタンを「No-Image」で初期化
        for (int i = 0; i < btn.length; i++) {
            // Both the image and the background are reset, so a cell with no matching row stays
            // blank.
            btn[i].setImageResource(R.mipmap.none);
            btn[i].setBackgroundResource(R.mipmap.none);
        }

    }// initAllView

    /**
     * パネルデータをDBから取得してGridLayoutのボタンに設定する
     */
    private void getFinalPanelData() {

        // DBHelper取得
        SQLiteDatabase db = mySql.getReadableDatabase();

        int panelRowCnt = 0;

        // The selection args are all passed as strings, and ORDER BY panel_idx makes the rows
        // arrive in cell order; the user id is always the constant 1.
        Cursor c = db.rawQuery("SELECT panel_idx,panel_type,panel_count FROM FINAL_PANEL"
                        + " WHERE user_id = ? AND game_mode = ? AND order_no = ? ORDER BY panel_idx",
                new String[]{String.valueOf(USER_ID), gameMode, String.valueOf(orderNo)});

        // On an empty result getCount is 0, so the loop body never runs and the false return of
        // moveToFirst does no harm.
        c.moveToFirst();
        for (int i = 0; i < c.getCount(); i++) {
            // When the loop ends this equals c.getCount(), which decides the no-data message
            // below.
            panelRowCnt++;
            int panelIdx = c.getInt(0);
            int panelType = c.getInt(1);// パネルのタイプ
            int panelCount = c.getInt(2);

            // panelIdx must lie in 0–15 in 4x4 mode or 0–24 in 5x5 mode, or the array access
            // throws.
            btn[panelIdx].setBackgroundResource(getPanelResImage(panelType));
            // 画像を「No-Image」として初期化
            btn[panelIdx].setImageResource(R.mipmap.none);

            // [重複確認]パネルの場合
            if (panelCount == 2) {
                // The overlay maps count 2 to x2, 3 to x3 and 4 to x4; a count of 1 or any other
                // value keeps the blank overlay over the type background.
                btn[panelIdx].setImageResource(R.mipmap.x2);// 2重
            } else if (panelCount == 3) {
                btn[panelIdx].setImageResource(R.mipmap.x3);// 3重
            } else if (panelCount == 4) {
                btn[panelIdx].setImageResource(R.mipmap.x4);// 4重
            }
            // Moving at the end of the body keeps the first pass on the row that moveToFirst
            // selected.
            c.moveToNext();

        }
        c.close();

        // データがない場合のみ「データなし」を表示する
        if(panelRowCnt > 0) {
            txtNoData.setVisibility(View.INVISIBLE);
        } else {
            txtNoData.setVisibility(View.VISIBLE);
        }

    }// getFinalPanelData

}// Screen6PanelDetailActivity
