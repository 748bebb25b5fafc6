package vn.briveren.ott.utils.widget.waveview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;

/**
 * Draws one shared BitmapDrawable centred on (x, y) with its own scale and alpha, and animates
 * those properties with ObjectAnimators. The waves reuse one drawable, so alpha is applied at draw
 * time.
 */
public class DrawableHolder {

    private static final DecelerateInterpolator EASE_OUT_INTERPOLATOR = new DecelerateInterpolator();

    private final BitmapDrawable mDrawable;
    private float mX = 0.0f;
    private float mY = 0.0f;
    private float mScaleX = 1.0f;
    private float mScaleY = 1.0f;
    private float mAlpha = 1f;
    private final ArrayList<ObjectAnimator> mAnimators = new ArrayList<>();
    private final ArrayList<ObjectAnimator> mNeedToStart = new ArrayList<>();

    public DrawableHolder(BitmapDrawable drawable) {
        mDrawable = drawable;
        mDrawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    /**
     * Queues an animation of one property ("x", "y", "scaleX", "scaleY" or "alpha") to toValue.
     * With replace, running animations of that property are cancelled first.
     */
    public ObjectAnimator addAnimTo(long duration, long delay, String property, float toValue, boolean replace) {
        if (replace) {
            for (int i = mAnimators.size() - 1; i >= 0; i--) {
                ObjectAnimator running = mAnimators.get(i);
                if (property.equals(running.getPropertyName())) {
                    running.cancel();
                }
            }
        }
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, property, toValue);
        anim.setDuration(duration);
        anim.setStartDelay(delay);
        anim.setInterpolator(EASE_OUT_INTERPOLATOR);
        mNeedToStart.add(anim);
        return anim;
    }

    /**
     * Starts the queued animations; listener gets every frame (the view invalidates itself).
     */
    public void startAnimations(ValueAnimator.AnimatorUpdateListener listener) {
        for (final ObjectAnimator anim : mNeedToStart) {
            anim.addUpdateListener(listener);
            anim.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mAnimators.remove(anim);
                }
            });
            mAnimators.add(anim);
            anim.start();
        }
        mNeedToStart.clear();
    }

    public void draw(Canvas canvas) {
        final float threshold = 1.0f / 256.0f;
        if (mScaleX <= threshold || mScaleY <= threshold || mAlpha <= threshold) {
            return;
        }
        canvas.save();
        canvas.scale(mScaleX, mScaleY, mX, mY);
        canvas.translate(mX - getWidth() * 0.5f, mY - getHeight() * 0.5f);
        mDrawable.setAlpha(Math.round(mAlpha * 255f));
        mDrawable.draw(canvas);
        canvas.restore();
    }

    public void setX(float value) {
        mX = value;
    }

    public void setY(float value) {
        mY = value;
    }

    public void setScaleX(float value) {
        mScaleX = value;
    }

    public void setScaleY(float value) {
        mScaleY = value;
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public int getWidth() {
        return mDrawable.getIntrinsicWidth();
    }

    public int getHeight() {
        return mDrawable.getIntrinsicHeight();
    }
}
