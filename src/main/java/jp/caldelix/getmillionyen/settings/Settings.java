package jp.caldelix.getmillionyen.settings;

/**
 * 設定値クラス
 */
public class Settings {

    /** サウンド有効無効 */
    public static boolean isEnableSound = false;

    /** エフェクト有効無効 */
    public static boolean isEnableEffect = false;

    /** バイブレーション有効無効 */
    public static boolean isEnableVibrate = false;

    /** 日付フォーマット */
    public static String formatDateTime = "";
}
