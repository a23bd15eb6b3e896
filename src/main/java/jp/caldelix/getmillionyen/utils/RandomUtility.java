/*
 * Gives random integers from one Random shared by every caller.
 */
package jp.caldelix.getmillionyen.utils;

import java.util.Random;

/**
 * 乱数ユーティルクラス
 */
public class RandomUtility {

    private static final Random random = new Random();

    /**
     * @return 1からmaxまでの乱数
     */
    public static int getRandomNumberFrom1(int max) {
        // Shifts nextInt's 0..max-1 up by one, so max must be at least 1.
        return random.nextInt(max) + 1;
    }

    /**
     * @return 0からmaxまでの乱数
     */
    public static int getRandomNumberFrom0(int max) {
        // The bound max+1 makes max itself reachable, and a max of 0 always returns 0.
        return random.nextInt(max + 1);
    }
}
