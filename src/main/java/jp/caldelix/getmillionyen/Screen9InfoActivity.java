/*
 * Shows the app information screen, with a fixed version label and a list of update notes built
 * from string resources. onCreate sets up the toolbar, fills the list through setHistoryData and
 * writes the version text. The Up arrow closes the screen.
 */
package jp.caldelix.getmillionyen;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

/**
 * アプリ情報画面 Activity
 */
public class Screen9InfoActivity extends BaseSound1Activity {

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
        setContentView(R.layout.activity_screen9_info);

        // ここからアクションバー
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // ★更新情報のリストビュー
        this.setHistoryData();

        // ★Version
        TextView txtInfoVersionV = findViewById(R.id.txtInfoVersionV);
        // The version text is a literal in code, not read from resources.
        txtInfoVersionV.setText("1.2.7");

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

        // The Up arrow finishes the activity; any other item goes to the superclass.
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
     * 更新情報のリストビューを設定する
     */
    private void setHistoryData() {

        // simple_list_item_1 shows each string as a single plain text row.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);

        // リソースの「history」に必要な分だけ追記していく
        adapter.add(getString(R.string.history_1_2_7));
        // Rows appear in the order they are added, so a new note added at the top of this sequence
        // is listed first.
        adapter.add(getString(R.string.history_1_2_6));
        adapter.add(getString(R.string.history_1_2_5));
        adapter.add(getString(R.string.history_1_2_4));
        adapter.add(getString(R.string.history_1_2_2));
        adapter.add(getString(R.string.history_1_1_2));
        adapter.add(getString(R.string.history_1_1_0));
        adapter.add(getString(R.string.history_1_0_0));

        // The adapter is attached only after all rows are added.
        ListView listHistory = findViewById(R.id.listHistory);
        listHistory.setAdapter(adapter);

    }// setHistoryData

}// Screen9InfoActivity
