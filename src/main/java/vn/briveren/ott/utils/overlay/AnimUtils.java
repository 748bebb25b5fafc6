/*
 * Moves an overlay view along paths made of PathPoint values, built with AnimatorPath and
 * interpolated by PathEvaluator through an ObjectAnimator. initObjectAnimator must run first: it
 * creates, configures and starts the one animator that the delayed start methods later cancel and
 * retarget. Those methods post to a Handler and, after the delay, rebuild the path from the view's
 * current translation to a destination whose x is reduced by diffDistance. The remaining methods
 * either set a position without animation or do plain float geometry.
 */
package vn.briveren.ott.utils.overlay;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.View;
import android.view.animation.OvershootInterpolator;

public class AnimUtils {

    /**
     * Applies to every path run by an animator from initObjectAnimator, because retargeting reuses
     * that animator and keeps this duration.
     */
    public static final int ANIMATION_DURATION = 600;

    /**
     * The property named by property must accept the PathPoint objects that PathEvaluator returns.
     * The animator is started here and returned so that a caller can pass it to the start methods
     * below.
     */
    public static ObjectAnimator initObjectAnimator(int screenWidth, int screenHeight, int chatHeadSize, Object target, String property) {
        //Start animation
        AnimatorPath path = new AnimatorPath();
        // The start and end points are the same, so this first run holds the target at x =
        // screenWidth - chatHeadSize on the bottom edge. For example, width 1080 and size 150 give
        // (930, 1080-high screen bottom).
        path.moveTo(screenWidth - chatHeadSize, screenHeight);

        path.lineTo(screenWidth - chatHeadSize, screenHeight);
        // toArray gives an Object[] of PathPoints that ObjectAnimator plays in order as keyframes,
        // each segment evaluated by PathEvaluator.
        ObjectAnimator anim = ObjectAnimator.ofObject(target, property, new PathEvaluator(), path.getPoints().toArray());
        anim.setDuration(ANIMATION_DURATION);
        // A tension of 1.2 lets the motion pass the end point slightly and then come back to it.
        anim.setInterpolator(new OvershootInterpolator(1.2f));
        anim.start();
        return anim;
    }

    /**
     * After delay ms on the handler's thread, sends the same animator in a straight line from
     * where the view is now to (xDes - diffDistance, yDes).
     */
    public static void startLineAnimationToDestination(Handler handler, Runnable hideRunnable, final ObjectAnimator anim,
                                                       final View chatHead, final float xDes, final float yDes, final int diffDistance, int delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Cancelling first keeps a running segment from continuing after the values below
                // are swapped.
                if (anim.isRunning()) {
                    anim.cancel();
                }
                AnimatorPath path = new AnimatorPath();
                // Starting from the current translation lets the new motion begin where the last
                // one stopped, even if that one was cut off.
                path.moveTo(chatHead.getTranslationX(), chatHead.getTranslationY());
                path.lineTo(xDes - diffDistance, yDes);
                // Only the values change, so the evaluator, duration and interpolator set in
                // initObjectAnimator stay in force.
                anim.setObjectValues(path.getPoints().toArray());
                anim.start();
            }
        }, delay);
    }

    public static void startCurveAnimationToDestination(Handler handler, Runnable hideRunnable, final ObjectAnimator anim,
                                                        final View chatHead, final float xControl, final float yControl,
                                                        final float xDes, final float yDes, final int diffDistance,
                                                        int delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (anim.isRunning()) {
                    anim.cancel();
                }
                AnimatorPath path = new AnimatorPath();
                path.moveTo(chatHead.getTranslationX(), chatHead.getTranslationY());
                // The first control point is (xControl, yControl), and the second is the midpoint
                // between it and the end point. For example, control (100, 200) with xDes 500,
                // diffDistance 50 and yDes 600 gives an end point of (450, 600) and a second
                // control point of (275, 400).
                path.curveTo(xControl, yControl, (xControl + xDes - diffDistance) / 2f, (yControl + yDes) / 2f, xDes - diffDistance, yDes);
                anim.setObjectValues(path.getPoints().toArray());
                anim.start();
            }
        }, delay);
    }

    /**
     * Jumps the view to (xDes - diffDistance, yDes) after the delay, without any animation.
     */
    public static void startTranslationAnimationByViewHelper(Handler handler, Runnable hideRunnable,
                                                             final View view, final float xDes, final float yDes, final int diffDistance, int delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimUtils.startTranslationXYByViewHelper(view, xDes - diffDistance, yDes);
            }
        }, delay);
    }

    /**
     * setX and setY set the absolute position (left plus translation), unlike the translation
     * values that the animated paths start from.
     */
    public static void startTranslationXYByViewHelper(View view, float xDes, float yDes) {
        view.setX(xDes);
        view.setY(yDes);
    }

    /**
     * Euclidean distance, for example (0,0) to (3,4) gives 5; the abs calls do not change the
     * result because each term is squared.
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        float x = Math.abs(x2 - x1);
        float y = Math.abs(y2 - y1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public static float distanceXien(float a, float b, float c, float e) {
        // Computes b·(a + √(a² + 2ce)) / c. For example, a=3, b=2, c=4, e=2 gives √25 = 5 and
        // 2·8/4 = 4; c = 0 gives Infinity or NaN.
        return (float) (b * (a + Math.sqrt((a * a + 2 * c * e))) / c);
    }

    public static float calculateX(float t, float xBegin, float xEnd, float xControl, float xDes) {
        // The result is linear in t; when xEnd equals xDes, the division by zero gives Infinity or
        // NaN. For example, t=2 with (1, 4, 3, 2) gives (-4 + 12 - 2)/2 = 3.
        return ((xBegin - xControl) * t + xControl * xEnd - xBegin * xDes) / (xEnd - xDes);
    }

    public static float calculateY(float t, float xBegin, float xEnd, float xControl, float xDes) {
        // The same arguments are combined in the other pairing, and the result is NaN or Infinity
        // when xControl equals xBegin. The example above, (2-4)·2 + 12 - 2 over 3-1, also gives 3.
        return ((xDes - xEnd) * t + xEnd * xControl - xDes * xBegin) / (xControl - xBegin);
    }
}
