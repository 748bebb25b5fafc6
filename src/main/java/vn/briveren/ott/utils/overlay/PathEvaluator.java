/*
 * Supplies ObjectAnimator with in-between positions for a path segment: each call receives the
 * segment's previous point and its end point, and the end point's operation decides how to blend
 * them.
 */
package vn.briveren.ott.utils.overlay;

import android.animation.TypeEvaluator;

/**
 * The curve control points are read only from endValue; from startValue only the position is used.
 */
public class PathEvaluator implements TypeEvaluator<PathPoint> {
    @Override
    public PathPoint evaluate(float t, PathPoint startValue, PathPoint endValue) {
        float x, y;
        // operation 2: cubic bezier curve, 1: straight line, otherwise jump to the end point
        if (endValue.mOperation == 2) {
            float oneMinusT = 1 - t;
            // The nested form is the de Casteljau expansion of (1-t)³·P0 + 3(1-t)²t·C0 +
            // 3(1-t)t²·C1 + t³·P1, so t=0 returns the start position and t=1 returns the end.
            x = oneMinusT
                    * (oneMinusT * (oneMinusT * startValue.mX + t * endValue.mControl0X)
                    + t * (oneMinusT * endValue.mControl0X + t * endValue.mControl1X))
                    + t * (oneMinusT * (oneMinusT * endValue.mControl0X + t * endValue.mControl1X)
                    + t * (oneMinusT * endValue.mControl1X + t * endValue.mX));
            y = oneMinusT
                    * (oneMinusT * (oneMinusT * startValue.mY + t * endValue.mControl0Y)
                    + t * (oneMinusT * endValue.mControl0Y + t * endValue.mControl1Y))
                    + t * (oneMinusT * (oneMinusT * endValue.mControl0Y + t * endValue.mControl1Y)
                    + t * (oneMinusT * endValue.mControl1Y + t * endValue.mY));
        } else if (endValue.mOperation == 1) {
            // Linear blend, for example from x 0 to 100 at t 0.25 gives 25.
            x = startValue.mX + t * (endValue.mX - startValue.mX);
            y = startValue.mY + t * (endValue.mY - startValue.mY);
        } else {
            x = endValue.mX;
            y = endValue.mY;
        }
        // A new point is built for each frame, and the input points are left unchanged.
        return PathPoint.moveTo(x, y);
    }
}
