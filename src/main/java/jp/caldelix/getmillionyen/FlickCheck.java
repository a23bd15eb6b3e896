package jp.caldelix.getmillionyen;

import android.view.MotionEvent;
import android.view.View;

/**
 * フリック判定
 * Registers itself as the touch listener of the given view. A swipe longer than the given x or y
 * distance reports its direction once, when the finger is lifted: 0:左 1:右 2:上 3:下
 */
public abstract class FlickCheck
{
    /**
     * Minimum distances in px; a move must exceed them, not just equal them, to count as a flick.
     */
    private final int limitX;
    private final int limitY;
    /**
     * Touch-down position, kept until the matching ACTION_UP.
     */
    private float startX;
    private float startY;

    public FlickCheck(View view, int limitX, int limitY)
    {
        this.limitX = limitX;
        this.limitY = limitY;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_MOVE and other actions are ignored, so only the net move between
                // finger-down and finger-up counts.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        checkFlick(event.getX() - startX, event.getY() - startY);
                        break;
                }
                // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture
                // coming to this view, so ACTION_UP arrives.
                return true;
            }
        });
    }

    /**
     * 移動量から方向を判定 (the longer axis wins)
     */
    private void checkFlick(float dx, float dy)
    {
        // A tie goes to the horizontal axis: dx = -200, dy = 200 reports left (0) if 200 > limitX.
        if (Math.abs(dx) >= Math.abs(dy)) {
            if (Math.abs(dx) > limitX)
                getFlick(dx < 0 ? 0 : 1);
        } else if (Math.abs(dy) > limitY) {
            getFlick(dy < 0 ? 2 : 3);
        }
    }

    /**
     * フリック方向の通知
     * @param dir 0:左 1:右 2:上 3:下
     */
    public abstract void getFlick(int dir);
}
