/*
 * Plays a repeating pulse of expanding, fading copies of one bitmap resource centred in the view.
 * start() invalidates, and onDraw() then calls waveUpdateFrame(), which posts mAddWaveAction. Each
 * run of that action restarts one wave and re-posts itself until the last wave, then clears
 * mWavesRunning so the next draw schedules another round after All_WAVE_DELAY. Animation frames
 * call back into onAnimationUpdate(), which invalidates and redraws every holder. stop() keeps new
 * rounds from being scheduled and removes pending posts.
 */
package vn.briveren.ott.utils.widget.waveview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import vn.briveren.ott.R;

public class WaveView extends View implements ValueAnimator.AnimatorUpdateListener {

    private static final int WAVE_COUNT = 5;
    private static final long WAVE_DELAY = 400L;
    private static final long DELAY_INCREMENT = 200L;
    private static final long DELAY_FAST_INCREMENT = 12L;
    private static final long All_WAVE_DELAY = 1500;
    private static final long WAVE_DURATION = 2000L;
    private static final long RING_DELAY = 1300L;

    private float mCenterX;
    private float mCenterY;
    private ArrayList<DrawableHolder> mLightWaves = new ArrayList<DrawableHolder>(WAVE_COUNT);
    private int mWaveCount = WAVE_COUNT;
    private long mWaveTimerDelay = WAVE_DELAY;

    private int mCurrentWave = 0;
    /**
     * False asks the next onDraw() to schedule a round; true means one is chained or the view is
     * stopped.
     */
    private boolean mWavesRunning = true;
    private boolean mFirstStart = true;
    private boolean mStopped = true;

    private final Runnable mAddWaveAction = new Runnable() {
        public void run() {
            // Starting from 400 the gap becomes 412, 424 and 436; 436 passes the 425 threshold and
            // grows by 200 to 636. With five waves they start at 0, 412, 836, 1272 and 1908 ms.
            if (mWaveTimerDelay >= WAVE_DELAY + DELAY_INCREMENT / 8) {
                mWaveTimerDelay = Math.min(WAVE_DURATION, mWaveTimerDelay + DELAY_INCREMENT);
            } else {
                mWaveTimerDelay = mWaveTimerDelay + DELAY_FAST_INCREMENT;
            }
            // The chosen wave is reset to invisible at one fifth scale on the centre before its
            // animations are queued again.
            DrawableHolder waveToUse = mLightWaves.get(mCurrentWave);
            waveToUse.setAlpha(0.0f);
            waveToUse.setScaleX(0.2f);
            waveToUse.setScaleY(0.2f);
            waveToUse.setX(mCenterX);
            waveToUse.setY(mCenterY);
            long duration = WAVE_DURATION;
            long delay = 0;
            // The position targets equal the current centre, so only scale and alpha visibly
            // change.
            waveToUse.addAnimTo(duration, delay, "x", mCenterX, true);
            waveToUse.addAnimTo(duration, delay, "y", mCenterY, true);
            // The fade-in lasts 1333 ms, and the fade-out starts at 1300 ms and ends at 2300 ms.
            waveToUse.addAnimTo((long) (WAVE_DURATION * 2 / 3f), delay, "alpha", 1.0f, true);
            waveToUse.addAnimTo(duration, delay, "scaleX", 1, true);
            waveToUse.addAnimTo(duration, delay, "scaleY", 1, true);
            waveToUse.addAnimTo(WAVE_DURATION /2, delay + RING_DELAY, "alpha", 0f, false);
            // Passing this view as listener makes each animation frame trigger a redraw.
            waveToUse.startAnimations(WaveView.this);

            // After the fifth wave the chain stops and the index wraps to 0, so holders are reused
            // in the same order.
            if (mCurrentWave == mWaveCount - 1) {
                mWavesRunning = false;
            } else {
                postDelayed(mAddWaveAction, mWaveTimerDelay);
            }
            mCurrentWave = (mCurrentWave + 1) % mWaveCount;
        }
    };

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables();
    }

    public WaveView(Context context) {
        this(context, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The action reads the centre when it runs, so a resize moves only waves started
        // afterwards.
        mCenterX = w * 0.5f;
        mCenterY = h * 0.5f;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specHeight = MeasureSpec.getMode(heightMeasureSpec);
        int specWidth = MeasureSpec.getMode(widthMeasureSpec);
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        // AT_MOST is capped by the suggested minimum, UNSPECIFIED uses it outright, and EXACTLY
        // keeps the parent's size.
        if (specWidth == MeasureSpec.AT_MOST) {
            measureWidth = Math.min(measureWidth, getSuggestedMinimumWidth());
        } else if (specWidth != MeasureSpec.EXACTLY) {
            measureWidth = getSuggestedMinimumWidth();
        }

        if (specHeight == MeasureSpec.AT_MOST) {
            measureHeight = Math.min(measureHeight, getSuggestedMinimumHeight());
        } else if (specHeight != MeasureSpec.EXACTLY) {
            measureHeight = getSuggestedMinimumHeight();
        }
        setMeasuredDimension(measureWidth, measureHeight);
    }

    private void initDrawables() {
        BitmapDrawable waveDrawable = createDrawable(R.drawable.ic_wave);

        if (waveDrawable != null) {
            // Every holder wraps the same decoded drawable and starts transparent.
            for (int i = 0; i < mWaveCount; i++) {
                DrawableHolder holder = new DrawableHolder(waveDrawable);
                mLightWaves.add(holder);
                holder.setAlpha(0.0f);
            }
        }
    }

    public void start() {
        // Only a stopped view restarts; the redraw from invalidate() schedules the first round.
        if (mStopped) {
            mStopped = false;
            mFirstStart = true;
            mWavesRunning = false;
            invalidate();
        }
    }

    public void stop() {
        // Marking waves as running stops onDraw() from posting, and removeCallbacks cancels the
        // pending run.
        mWavesRunning = true;
        mStopped = true;
        if (mAddWaveAction != null) {
            removeCallbacks(mAddWaveAction);
        }
    }


    private void waveUpdateFrame(float centerX, float centerY) {
        if (!mWavesRunning) {
            mWavesRunning = true;
            mWaveTimerDelay = WAVE_DELAY;
            // The first round starts immediately; later ones wait 1500 ms after the previous
            // round's last wave.
            if (mFirstStart) {
                mFirstStart = false;
                postDelayed(mAddWaveAction, 0);
            } else {
                postDelayed(mAddWaveAction, All_WAVE_DELAY);
            }
        }
    }

    BitmapDrawable createDrawable(int resourceId) {
        try {
            Resources res = getResources();
            Bitmap waveBitmap = BitmapFactory.decodeResource(res, resourceId);
            return new BitmapDrawable(res, waveBitmap);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each draw may schedule a round, so start() only needs to invalidate.
        waveUpdateFrame(mCenterX, mCenterY);

        for (int i = 0; i < mLightWaves.size(); i++) {
            mLightWaves.get(i).draw(canvas);
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidate();
    }

}
