/*
 * Lists the stored RANKING rows for one game mode and opens a detail screen when a row is tapped.
 * A radio group picks the mode, and each change calls getRankingData, which queries SQLite,
 * refills the list shared with ItemAdapter and notifies it; onCreate loads S4x4 first. onItemClick
 * forwards the checked button's mode, plus the row's order number and score, to
 * Screen6PanelDetailActivity.
 */
package jp.caldelix.getmillionyen;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import jp.caldelix.getmillionyen.constraints.Constraints;
import jp.caldelix.getmillionyen.settings.RankingBean;
import jp.caldelix.getmillionyen.utils.MySQLHelper;

/**
 * ランキング画面
 */
public class Screen5RankingActivity extends BaseSound1Activity implements AdapterView.OnItemClickListener {
    /**
     * Fixed user id matching the game screen's, so only that user's rows are listed.
     */
    private final int USER_ID = 1;
    private MySQLHelper mySql;
    private RadioGroup rgGameMode;
    /**
     * The list backing ItemAdapter: getRankingData fills it and the adapter reads from it.
     */
    private List<RankingBean> itemList;
    private ItemAdapter adapter;

    /**
     * 画面を起動する際のメソッド
     *
     * @param savedInstanceState 前回の画面状態
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_screen5_ranking);

        // toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);

        // ゲームモード
        this.rgGameMode = findViewById(R.id.rgGameMode);
        this.rgGameMode.setBackgroundResource(R.drawable.border_radio);
        this.rgGameMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int id) {
                // -1 arrives when the group has no checked button, so a cleared selection runs no
                // query.
                if (id != -1) {
                    getRankingData(getGameMode(id));
                }
            }
        });

        // ラジオボタン取得
        RadioButton radGameMode1 = findViewById(R.id.radGameModeS4);
        RadioButton radGameMode2 = findViewById(R.id.radGameModeS5);
        RadioButton radGameMode3 = findViewById(R.id.radGameModeO4);
        RadioButton radGameMode4 = findViewById(R.id.radGameModeO5);
        radGameMode1.setBackgroundResource(R.drawable.border);
        radGameMode2.setBackgroundResource(R.drawable.border);
        radGameMode3.setBackgroundResource(R.drawable.border);
        radGameMode4.setBackgroundResource(R.drawable.border);

        // リスト
        this.itemList = new ArrayList<>();
        // Resource id 0 is passed because getView inflates its own row layout.
        this.adapter = new ItemAdapter(this.getApplicationContext(), 0, this.itemList);
        ListView lstRanking = findViewById(R.id.lstRanking);
        lstRanking.setAdapter(this.adapter);
        lstRanking.setOnItemClickListener(this);

        // mySQL
        this.mySql = new MySQLHelper(this);

        // ランキング
        this.getRankingData("S4x4");
    }

    /**
     * ToolBar設定
     *
     * @param item ボタンオブジェクト
     * @return true / false
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        // The toolbar's up button closes this screen; other items go to the default handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    /**
     * ランキングデータ取得
     *
     * @param selectedMode ゲームモード
     */
    private void getRankingData(String selectedMode) {
        SQLiteDatabase db = this.mySql.getReadableDatabase();

        // ArrayAdapter keeps the list it was constructed with, so both calls empty the same
        // backing list before it is refilled.
        this.itemList.clear();
        this.adapter.clear();

        boolean exist = false;

        // ランキングデータ取得
        String rankSQL = "SELECT order_no, score, date_time " +
                "FROM RANKING " +
                "WHERE user_id   = ? " +
                "AND game_mode = ? " +
                "ORDER BY score DESC, date_time";
        // Rows come highest score first, with ties ordered by date_time ascending; no is the
        // 1-based rank in that order.
        Cursor c1 = db.rawQuery(rankSQL, new String[]{String.valueOf(this.USER_ID), selectedMode});
        c1.moveToFirst();
        int listCount = 0;
        for (int cnt = 0; cnt < c1.getCount(); ++cnt) {
            ++listCount;

            // リストデータ
            RankingBean rankingBean = new RankingBean();
            // no is the displayed rank, while orderNo is the stored column that is handed to the
            // detail screen.
            rankingBean.no = listCount;
            rankingBean.orderNo = c1.getInt(0);
            rankingBean.score = c1.getInt(1);
            rankingBean.datetime = c1.getString(2);
            this.itemList.add(rankingBean);

            c1.moveToNext();

            exist = true;

            // Reading stops once listCount exceeds Constraints.MAX_RANKING.
            if (listCount > Constraints.MAX_RANKING) {
                break;
            }
        }

        c1.close();

        // With no rows, a single placeholder is shown with rank 0 and the no-data text in the date
        // column. Tapping it sends order number 0 and score 0.
        if (!exist) {
            // リストデータ
            RankingBean rankingBean = new RankingBean();
            rankingBean.no = 0;
            rankingBean.orderNo = 0;
            rankingBean.score = 0;
            rankingBean.datetime = this.getString(R.string.txt_list_no_data);
            this.itemList.add(rankingBean);
        }

        // The rows went into the shared list directly, so the list view is told of them here.
        this.adapter.notifyDataSetChanged();
    }

    /**
     * リストビューでアイテムを選択した時に呼ばれる
     * @param av アダプターのビューウィジット
     * @param view ビューウィジット
     * @param position 選択位置
     * @param id 行のID
     */
    public void onItemClick(AdapterView<?> av, View view, int position, long id) {
        RankingBean item = (RankingBean) av.getItemAtPosition(position);

        // 画面遷移
        Intent intent = new Intent(this, Screen6PanelDetailActivity.class);
        // The mode is read from the currently checked radio button, not from the last query.
        intent.putExtra("game_mode", this.getGameMode(this.rgGameMode.getCheckedRadioButtonId()));
        intent.putExtra("order_no", item.orderNo);
        intent.putExtra("score", item.score);
        startActivity(intent);
    }

    private class ItemAdapter extends ArrayAdapter<RankingBean> {
        private LayoutInflater inflater;

        public ItemAdapter(Context context, int textViewResourceId, List<RankingBean> objects) {
            super(context, textViewResourceId, objects);
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // A new row view is inflated for every position; convertView is never reused.
            view = this.inflater.inflate(R.layout.ranking_data_row, null, false);

            // リストデータ
            RankingBean rankingBean = this.getItem(position);

            // レイアウト設定
            TextView txtNo = view.findViewById(R.id.txtNo);
            TextView txtScore = view.findViewById(R.id.txtScore);
            TextView txtDatetime = view.findViewById(R.id.txtDatetime);
            txtNo.setText(String.valueOf(rankingBean.no));
            txtScore.setText(String.valueOf(rankingBean.score));
            txtDatetime.setText(rankingBean.datetime);

            return view;
        }
    }
}
