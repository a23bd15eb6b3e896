/*
 * Records finished games in SQLite. insertScore asks getNewOrderNo for the next sequence number
 * for that user and game mode, then inserts a RANKING row stamped with the current time. It
 * returns that number so a caller can pass it to insertFinalPanel, which stores one FINAL_PANEL
 * row per call under the same user, mode and order key. Each insert method gets its database from
 * the helper and closes it after writing.
 */
package jp.caldelix.getmillionyen.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.caldelix.getmillionyen.settings.Settings;

/**
 * 共通DBユーティルクラス
 */
public class CommonDB {

    public static int insertScore(MySQLHelper helper, int userId, String gameMode, int score) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // The number is read before the transaction begins. Example: if rows 1 to 3 exist for this
        // user and mode, the new row gets 4.
        int newOrderNo = getNewOrderNo(helper, userId, gameMode);
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("game_mode", gameMode);
        values.put("order_no", newOrderNo);
        values.put("score", score);
        values.put("date_time", getDateTime());
        db.insert(MySQLHelper.TABLE_NAME_RANKING, null, values);
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        return newOrderNo;
    }

    private static int getNewOrderNo(MySQLHelper helper, int userId, String gameMode) {
        SQLiteDatabase db = helper.getReadableDatabase();
        int maxOrderNo = 0;
        String SQL = "SELECT MAX(order_no) " +
                "FROM RANKING " +
                "WHERE user_id = ? " +
                "AND game_mode = ?";
        Cursor cursor = db.rawQuery(SQL, new String[]{String.valueOf(userId), gameMode});
        // MAX is an aggregate, so even with no matching rows it returns one row, whose value is
        // NULL.
        if (cursor.moveToFirst()) {
            maxOrderNo = cursor.getInt(0);
        }
        cursor.close();
        // Adding one keeps order_no unique within (user_id, game_mode), which the RANKING primary
        // key requires. Example: a maximum of 5 yields 6.
        return maxOrderNo + 1;
    }

    public static void insertFinalPanel(
            MySQLHelper helper, int userId, String gameMode, int orderNo, int idx, int type, int count) {
        SQLiteDatabase db = helper.getReadableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("game_mode", gameMode);
        values.put("order_no", orderNo);
        values.put("panel_idx", idx);
        values.put("panel_type", type);
        values.put("panel_count", count);
        db.insert(MySQLHelper.TABLE_NAME_FINAL_PANEL, null, values);
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * 現在日時を取得する.
     * @return Settings.formatDateTime形式の文字列
     */
    protected static String getDateTime() {
        Calendar calendar = Calendar.getInstance();
        // The pattern is read from Settings on every call, so a changed format applies to later
        // timestamps.
        SimpleDateFormat sdf = new SimpleDateFormat(Settings.formatDateTime);
        return sdf.format(calendar.getTime());
    }
}
