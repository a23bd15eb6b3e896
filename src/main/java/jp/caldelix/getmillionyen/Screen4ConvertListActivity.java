/*
 * Shows the conversion list screen: a toolbar set as the action bar with an up arrow, and a plain
 * one-line-per-row list filled from the convert_list string array resource. The up arrow finishes
 * the activity and returns to whichever screen started it, while every other menu item goes to the
 * superclass.
 */
package jp.caldelix.getmillionyen;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

/**
 * 両替リスト画面 Activity
 */
public class Screen4ConvertListActivity extends BaseSound1Activity {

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
        setContentView(R.layout.activity_screen4_convert_list);

        // ここからアクションバー
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow shown here sends android.R.id.home to onOptionsItemSelected below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // ★両替リストのリストビュー
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.convert_list));
        // ArrayAdapter shows each string of the array as one row, in the order of the resource.
        ListView listConvert = findViewById(R.id.listConvert);
        listConvert.setAdapter(adapter);

    }// onCreate

    /**
     * 画面右上の [ホーム] ボタンを押した時のイベント
     *
     * @param item : @NonNull MenuItem
     * @return boolean
     */
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        boolean ret;

        // The home item finishes the activity instead of starting a new one, so the screen that
        // opened the list comes back as it was.
        if (item.getItemId() == android.R.id.home) {
            // 「画面遷移せずに前画面に戻る」実装パターン
            finish();
            ret = true;
        } else {
            // Other items keep the superclass's handling and its return value.
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }// onOptionsItemSelected

}// Screen4ConvertListActivity
