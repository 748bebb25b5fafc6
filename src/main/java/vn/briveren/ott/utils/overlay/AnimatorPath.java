/*
 * Collects the points of an animation path in call order; each call appends one PathPoint that
 * records how that point is reached from the one before it.
 */
package vn.briveren.ott.utils.overlay;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The points of a path for an ObjectAnimator with PathEvaluator.
 */
public class AnimatorPath {

    private final ArrayList<PathPoint> points = new ArrayList<>();

    public void moveTo(float x, float y) {
        points.add(PathPoint.moveTo(x, y));
    }

    public void lineTo(float x, float y) {
        points.add(PathPoint.lineTo(x, y));
    }

    public void curveTo(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
        points.add(PathPoint.curveTo(c0X, c0Y, c1X, c1Y, x, y));
    }

    /**
     * Returns the internal list itself, not a copy, so later calls show up in it.
     */
    public Collection<PathPoint> getPoints() {
        return points;
    }
}
