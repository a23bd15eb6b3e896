package jp.caldelix.getmillionyen.constraints;

/**
 * 定数クラス
 */
public class Constraints {

    /** ランキング最大保持数 */
    public static final int MAX_RANKING = 30;
    /** パラメータキー(ゲームモード) */
    public static final String PARAM_KEY_GAME_MODE = "game_mode";
    /** パラメータキー(スコア) */
    public static final String PARAM_KEY_SCORE = "score";
    /** パラメータキー(登録番号) */
    public static final String PARAM_KEY_ORDER_NO = "order_no";
    /** ゲームモード(O4x4) */
    public static final String PARAM_VALUE_GAME_MODE_O4 = "O4x4";
    /** ゲームモード(O5x5) */
    public static final String PARAM_VALUE_GAME_MODE_O5 = "O5x5";
    /** ゲームモード(S4x4) */
    public static final String PARAM_VALUE_GAME_MODE_S4 = "S4x4";
    /** ゲームモード(S5x5) */
    public static final String PARAM_VALUE_GAME_MODE_S5 = "S5x5";
    /** アプリのセッティング名 */
    public static final String PREFERENCE_SETTINGS_NAME = "GetMillionYenSettings";
    /** プリファレンス用キー値(サウンド) */
    public static final String PREF_KEY_SETTINGS_MUSIC = "music";
    /** プリファレンス用キー値(エフェクト) */
    public static final String PREF_KEY_SETTINGS_EFFECT = "effect";
    /** プリファレンス用キー値(バイブレーション) */
    public static final String PREF_KEY_SETTINGS_VIBRATE = "vibrate";
    /** ロック時間(金額表示) */
    public static final int LOCK_DATE_TIME_DISP_MONEY = 295;
    /** ロック時間(金額移動) */
    public static final int LOCK_DATE_TIME_MOVE_MONEY = 345;
}
