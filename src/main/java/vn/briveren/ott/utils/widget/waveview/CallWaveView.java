/*
 * Draws a set of expanding, fading filled circles centred in the view as a repeating pulse.
 * start() clears the stop flag and invalidates, so the next onDraw() calls waveUpdateFrame(),
 * which posts mAddWaveAction. Each run of that action restarts one wave's animations and re-posts
 * itself until the last wave, then clears mWavesRunning so a later onDraw() schedules the next
 * round. The view is passed as the animation update listener, so every animation frame invalidates
 * and redraws all waves. stop() blocks new rounds and drops any pending post.
 */
package vn.briveren.ott.utils.widget.waveview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import vn.briveren.ott.R;

public class CallWaveView extends View implements ValueAnimator.AnimatorUpdateListener {

    private static final int WAVE_COUNT = 4;
    private static final long WAVE_DELAY = 500L;
    private static final long DELAY_INCREMENT = 200L;
    private static final long DELAY_FAST_INCREMENT = 12L;
    private static final long All_WAVE_DELAY = 500L;
    private static final long WAVE_DURATION = 2000L;
    private static final long RING_DELAY = 1300L;

    private float mCenterX;
    private float mCenterY;
    private ArrayList<DrawableHolder> mLightWaves = new ArrayList<DrawableHolder>(WAVE_COUNT);
    private int mWaveCount = WAVE_COUNT;
    private long mWaveTimerDelay = WAVE_DELAY;

    private int mCurrentWave = 0;
    /**
     * False means the next onDraw() should schedule a round; true means a round is already chained
     * or the view is stopped, so onDraw() only draws.
     */
    private boolean mWavesRunning = true;
    private boolean mFirstStart = true;
    private boolean mStopped = true;

    private final Runnable mAddWaveAction = new Runnable() {
        public void run() {
            // The gap between waves grows from WAVE_DELAY: 500 is below the 525 threshold so it
            // becomes 512, then 524, then 536; 536 passes the threshold and jumps by 200 to 736,
            // capped at WAVE_DURATION. With four waves they start at 0, 512, 1036 and 1572 ms.
            if (mWaveTimerDelay >= WAVE_DELAY + DELAY_INCREMENT / 8) {
                mWaveTimerDelay = Math.min(WAVE_DURATION, mWaveTimerDelay + DELAY_INCREMENT);
            } else {
                mWaveTimerDelay = mWaveTimerDelay + DELAY_FAST_INCREMENT;
            }
            // Each wave is reset to invisible at one fifth scale on the centre before its
            // animations are queued again.
            DrawableHolder waveToUse = mLightWaves.get(mCurrentWave);
            waveToUse.setAlpha(0.0f);
            waveToUse.setScaleX(0.2f);
            waveToUse.setScaleY(0.2f);
            waveToUse.setX(mCenterX);
            waveToUse.setY(mCenterY);
            long duration = WAVE_DURATION;
            long delay = 0;
            // The x and y targets equal the current centre, so the wave stays centred while only
            // its scale and alpha change.
            waveToUse.addAnimTo(duration, delay, "x", mCenterX, true);
            waveToUse.addAnimTo(duration, delay, "y", mCenterY, true);
            // WAVE_DURATION * 2 / 3f is 1333.33, truncated to 1333 ms of fade-in.
            waveToUse.addAnimTo((long) (WAVE_DURATION * 2 / 3f), delay, "alpha", 1.0f, true);
            waveToUse.addAnimTo(duration, delay, "scaleX", 1, true);
            waveToUse.addAnimTo(duration, delay, "scaleY", 1, true);
            // The fade-out starts RING_DELAY (1300 ms) in and lasts 1000 ms, so it ends at 2300
            // ms, after the 2000 ms scale-up.
            waveToUse.addAnimTo(WAVE_DURATION / 2, delay + RING_DELAY, "alpha", 0f, false);
            waveToUse.startAnimations(CallWaveView.this);

            // Only the last wave breaks the chain, so one round posts exactly mWaveCount runs.
            if (mCurrentWave == mWaveCount - 1) {
                mWavesRunning = false;
            } else {
                postDelayed(mAddWaveAction, mWaveTimerDelay);
            }
            // Wraps from the last index back to 0 so the next round reuses the same holders in
            // order.
            mCurrentWave = (mCurrentWave + 1) % mWaveCount;
        }
    };

    public CallWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables();
    }

    public CallWaveView(Context context) {
        this(context, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The action reads these fields when it runs, so a resize changes where later waves are
        // placed.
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
        // AT_MOST takes the smaller of the limit and the suggested minimum, UNSPECIFIED takes the
        // suggested minimum, and EXACTLY keeps the given size.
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
        // getDimension returns pixels as a float; the cast truncates it to the bitmap's side
        // length.
        BitmapDrawable waveDrawable = createDrawable((int) getResources().getDimension(R.dimen.call_wave_size), getResources().getColor(R.color.bg_call_wave));
        if (waveDrawable != null) {
            // All holders receive the same drawable and start fully transparent, so nothing shows
            // until a wave is animated.
            for (int i = 0; i < mWaveCount; i++) {
                DrawableHolder holder = new DrawableHolder(waveDrawable);
                mLightWaves.add(holder);
                holder.setAlpha(0.0f);
            }
        }
    }

    public void start() {
        // Calls while already running do nothing; invalidate() leads to onDraw(), which does the
        // actual scheduling.
        if (mStopped) {
            mStopped = false;
            mFirstStart = true;
            mWavesRunning = false;
            invalidate();
        }
    }

    public void stop() {
        // Setting mWavesRunning keeps onDraw() from posting a new round, and removeCallbacks drops
        // any run still waiting.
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
            // The first round after start() begins at once; later rounds wait All_WAVE_DELAY after
            // the last wave of the previous one.
            if (mFirstStart) {
                mFirstStart = false;
                postDelayed(mAddWaveAction, 0);
            } else {
                postDelayed(mAddWaveAction, All_WAVE_DELAY);
            }
        }
    }

    BitmapDrawable createDrawable(int resourceId) {
        Resources res = getResources();
        Bitmap waveBitmap = BitmapFactory.decodeResource(res, resourceId);
        return new BitmapDrawable(res, waveBitmap);
    }

    BitmapDrawable createDrawable(int size, int color) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            // Integer division sets the centre and radius, so a size of 101 gives 50 for both.
            canvas.drawCircle(size / 2, size / 2, size / 2, paint);
            return new BitmapDrawable(getResources(), bitmap);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing is what starts each round, which is why start() only invalidates.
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
