/*
 * Creates shared Interpolator constants once, when the class loads. Each is a
 * PathInterpolatorCompat cubic Bezier from (0,0) to (1,1), and its four arguments are the two
 * control points (x1, y1, x2, y2). Each family comes as In, Out and InOut, which differ only in
 * where the control points sit. All x values stay inside [0,1], as the path interpolator needs,
 * but y values may leave that range.
 */
package vn.briveren.ott.utils.overlay;

import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

/**
 * Cubic-bezier interpolators for common easing curves.
 */
public class EasingsConstants {

    //Sine
    public static final Interpolator easeInSine = PathInterpolatorCompat.create(0.470f, 0.000f, 0.745f, 0.715f);
    /**
     * In the Out variants the first control point lies above the diagonal (here y1 0.575 exceeds
     * x1 0.390), so the output rises fast early and slows toward 1.
     */
    public static final Interpolator easeOutSine = PathInterpolatorCompat.create(0.390f, 0.575f, 0.565f, 1.000f);
    /**
     * InOut curves keep both control points near the diagonal's ends, so the output starts slow,
     * speeds up through the middle and eases into 1.
     */
    public static final Interpolator easeInOutSine = PathInterpolatorCompat.create(0.445f, 0.050f, 0.550f, 0.950f);

    //Quad
    public static final Interpolator easeInQuad = PathInterpolatorCompat.create(0.550f, 0.085f, 0.680f, 0.530f);
    /**
     * In curves keep the first control point low, so progress starts slowly.
     */
    public static final Interpolator easeOutQuad = PathInterpolatorCompat.create(0.250f, 0.460f, 0.450f, 0.940f);
    public static final Interpolator easeInOutQuad = PathInterpolatorCompat.create(0.455f, 0.030f, 0.515f, 0.955f);

    //Cubic
    public static final Interpolator easeInCubic = PathInterpolatorCompat.create(0.550f, 0.055f, 0.675f, 0.190f);
    public static final Interpolator easeOutCubic = PathInterpolatorCompat.create(0.215f, 0.610f, 0.355f, 1.000f);
    public static final Interpolator easeInOutCubic = PathInterpolatorCompat.create(0.645f, 0.045f, 0.355f, 1.000f);

    //Quart
    public static final Interpolator easeInQuart = PathInterpolatorCompat.create(0.895f, 0.030f, 0.685f, 0.220f);
    public static final Interpolator easeOutQuart = PathInterpolatorCompat.create(0.165f, 0.840f, 0.440f, 1.000f);
    public static final Interpolator easeInOutQuart = PathInterpolatorCompat.create(0.770f, 0.000f, 0.175f, 1.000f);

    //Quint
    public static final Interpolator easeInQuint = PathInterpolatorCompat.create(0.755f, 0.050f, 0.855f, 0.060f);
    public static final Interpolator easeOutQuint = PathInterpolatorCompat.create(0.230f, 1.000f, 0.320f, 1.000f);
    public static final Interpolator easeInOutQuint = PathInterpolatorCompat.create(0.860f, 0.000f, 0.070f, 1.000f);

    //Expo
    public static final Interpolator easeInExpo = PathInterpolatorCompat.create(0.950f, 0.050f, 0.795f, 0.035f);
    public static final Interpolator easeOutExpo = PathInterpolatorCompat.create(0.190f, 1.000f, 0.220f, 1.000f);
    /**
     * Control points (1,0) and (0,1) make the curve flat at both ends and very steep in the
     * middle.
     */
    public static final Interpolator easeInOutExpo = PathInterpolatorCompat.create(1.000f, 0.000f, 0.000f, 1.000f);

    //Circ
    public static final Interpolator easeInCirc = PathInterpolatorCompat.create(0.600f, 0.040f, 0.980f, 0.335f);
    public static final Interpolator easeOutCirc = PathInterpolatorCompat.create(0.075f, 0.820f, 0.165f, 1.000f);
    public static final Interpolator easeInOutCirc = PathInterpolatorCompat.create(0.785f, 0.135f, 0.150f, 0.860f);

    //Back
    public static final Interpolator easeInBack = PathInterpolatorCompat.create(0.600f, -0.280f, 0.735f, 0.045f);
    /**
     * y2 of 1.275 is above 1, so the output goes past the end value before it settles back to 1.
     */
    public static final Interpolator easeOutBack = PathInterpolatorCompat.create(0.175f, 0.885f, 0.320f, 1.275f);
    /**
     * y1 below 0 and y2 above 1 make the output first dip below the start and then overshoot the
     * end before it settles.
     */
    public static final Interpolator easeInOutBack = PathInterpolatorCompat.create(0.680f, -0.550f, 0.265f, 1.550f);
}
