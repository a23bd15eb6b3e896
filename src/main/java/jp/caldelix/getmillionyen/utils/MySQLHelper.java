/*
 * Defines the app's SQLite schema and its migration. RANKING holds one score row per user, game
 * mode and order number. FINAL_PANEL holds one row per panel index under that same key.
 * SQLiteOpenHelper calls onCreate for a new database file and onUpgrade when the stored version is
 * lower than DB_VERSION.
 */
package jp.caldelix.getmillionyen.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite用ヘルパークラス
 */
public class MySQLHelper extends SQLiteOpenHelper {

    /** スコアを登録するテーブル名 */
    public static final String TABLE_NAME_RANKING = "RANKING";
    /** 最終パネルを登録するテーブル名 */
    public static final String TABLE_NAME_FINAL_PANEL = "FINAL_PANEL";

    /** データベース名 */
    private static final String DB_NAME = "get_million_yen.db";
    /** データベースバージョン */
    private static final int DB_VERSION = 2;
    /** スコア登録テーブル作成用SQL */
    private static final String SQL_CREATE_TABLE_RANKING =
            "CREATE TABLE RANKING( user_id INTEGER,  game_mode TEXT,  order_no INTEGER,  score INTEGER,  date_time TEXT,  primary key(user_id, game_mode, order_no))";
    /** 最終パネル登録テーブル作成用SQL */
    private static final String SQL_CREATE_TABLE_FINAL_PANEL =
            "CREATE TABLE FINAL_PANEL( user_id INTEGER,  game_mode TEXT,  order_no INTEGER,  panel_idx INTEGER,  panel_type INTEGER,  panel_count INTEGER,  primary key(user_id, game_mode, order_no, panel_idx))";

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public MySQLHelper(Context context) {
        // The file name and version tell the framework which database to open and whether onCreate
        // or onUpgrade must run.
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        /* ランキングデータ用テーブル(RANKING) */
        db.execSQL(SQL_CREATE_TABLE_RANKING);

        /* 最終パネル値登録テーブル(FINAL_PANEL) */
        db.execSQL(SQL_CREATE_TABLE_FINAL_PANEL);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion >= newVersion) {
            return;
        }
        // A database below version 2 gets only FINAL_PANEL created here. RANKING is left
        // untouched, so stored scores survive the upgrade.
        if (oldVersion < 2) {
            db.execSQL(SQL_CREATE_TABLE_FINAL_PANEL);
        }
    }
}
