package si.quasara.android.commons.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

import si.quasara.android.commons.gui.DipHelper;

/**
 * Recognises horizontal swipes: a fling that is long and fast enough and does not stray too far
 * vertically. The handlers get the point where the swipe started. DipHelper must have its display
 * metrics set.
 */
public abstract class LeftRightSwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        // The start event can be missing when the gesture began outside this view.
        if (start == null || end == null) {
            return false;
        }
        if (Math.abs(start.getY() - end.getY()) > DipHelper.getRelSwipeMaxOffPath()) {
            return false;
        }
        if (Math.abs(velocityX) <= DipHelper.getRelSwipeThresholdVelocity()) {
            return false;
        }
        float distanceX = end.getX() - start.getX();
        if (distanceX >= DipHelper.getRelSwipeMinDistance()) {
            handleLeftToRightFling((int) start.getX(), (int) start.getY());
            return true;
        }
        if (-distanceX >= DipHelper.getRelSwipeMinDistance()) {
            handleRightToLeftFling((int) start.getX(), (int) start.getY());
            return true;
        }
        return false;
    }

    protected abstract void handleLeftToRightFling(int x, int y);

    protected abstract void handleRightToLeftFling(int x, int y);
}
