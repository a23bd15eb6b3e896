/*
 * Image view that carries the game state of one board panel: its index, current and next panel
 * value with their counts, a move value, a target index and a change flag. Callers set and read
 * these fields through plain accessors. The view itself uses gameMode and the two panel values
 * only to compute maximum counts, with getMaxCount and getNextMaxCount applying the same rule to
 * the current and next value.
 */
package jp.caldelix.getmillionyen;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ImageViewEx extends AppCompatImageView
{
    /**
     * Mode string such as S4x4 or O5x5; it decides which rule the max-count methods apply.
     */
    private String gameMode = "";
    private int idx = 0;
    private int panelType = 0;
    private int count = 0;
    private int nextPanelType = 0;
    private int nextCount = 0;
    private int move = 0;
    /**
     * Starts at -1 rather than 0, so its default differs from any non-negative index.
     */
    private int toIdx = -1;
    private boolean isChange = false;

    /**
     * The two-argument constructor is the one used when the view is inflated from an XML layout.
     */
    public ImageViewEx(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setGameMode(String gameMode) { this.gameMode = gameMode; }
    public String getGameMode() { return this.gameMode; }
    public void setIdx(int idx) { this.idx = idx; }
    public int getIdx() { return this.idx; }
    public void setPanelType(int panelType) { this.panelType = panelType; }
    public int getPanelType() { return this.panelType; }
    public void setCount(int count) { this.count = count; }
    public int getCount() { return this.count; }
    public int getMaxCount() {
        int result = 0;
        // S4x4 and S5x5 count as standard; any other string, including the empty default, takes
        // the per-value rule.
        final boolean isStandard = "S4x4".equals(gameMode) || "S5x5".equals(gameMode);
        // A panel value of 0 gives 0 in every mode.
        if (panelType != 0)
            if (isStandard)
                result = 2;
            else
                switch(panelType) {
                    // Values with leading digit 1 allow 5, e.g. O4x4 with 1000 gives 5; values
                    // with leading digit 5 allow 2, e.g. 50 gives 2; unlisted values stay 0.
                    case 1: case 10: case 100: case 1000: case 10000:
                    case 100000: case 1000000:
                        result = 5; break;
                    case 5: case 50: case 500: case 5000: case 50000:
                    case 500000:
                        result = 2; break;
                }
        return result;
    }
    public void setNextPanelType(int nextPanelType) { this.nextPanelType = nextPanelType; }
    public int getNextPanelType() { return this.nextPanelType; }
    public void setNextCount(int nextCount) { this.nextCount = nextCount; }
    public int getNextCount() { return this.nextCount; }
    public int getNextMaxCount() {
        int result = 0;
        final boolean isStandard = "S4x4".equals(gameMode) || "S5x5".equals(gameMode);
        // Same rule as getMaxCount, applied to nextPanelType; e.g. S5x5 with any nonzero next
        // value gives 2.
        if (nextPanelType != 0)
            if (isStandard)
                result = 2;
            else
                switch(nextPanelType) {
                    case 1: case 10: case 100: case 1000: case 10000:
                    case 100000: case 1000000:
                        result = 5; break;
                    case 5: case 50: case 500: case 5000: case 50000:
                    case 500000:
                        result = 2; break;
                }
        return result;
    }
    public void setMove(int move) { this.move = move; }
    public int getMove() { return this.move; }
    public void setToIdx(int toIdx) { this.toIdx = toIdx; }
    public int getToIdx() { return this.toIdx; }
    public void setIsChange(boolean isChange) { this.isChange = isChange; }
    public boolean getIsChange() { return this.isChange; }
}
