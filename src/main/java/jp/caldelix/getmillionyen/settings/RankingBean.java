package jp.caldelix.getmillionyen.settings;

/**
 * ランキングクラス(1レコード)
 */
public class RankingBean {

    /** 順位 */
    public int orderNo = 0;

    /** NO. */
    public int no = 0;

    /** スコア */
    public int score = 0;

    /** 日時 */
    public String datetime = "";
}
