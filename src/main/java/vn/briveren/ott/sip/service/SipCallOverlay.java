/*
 * Shows a draggable call bubble over other apps using two windows: a full-screen, non-touchable
 * frame that draws the bubble view, and a bubble-sized touchable window that is kept at the drawn
 * bubble's position and receives the user's touches. Drags on the touch window move the drawn
 * bubble and the touch window together, and on release a curve to the left or right edge is
 * started. Animation frames come back through setOverlayView, which keeps both windows and the
 * stored positions in step. An orientation listener recomputes the screen bounds and re-places the
 * bubble. Callers use onCreate, showUI, hideUI and updateUI, then onDestroy to detach both
 * windows.
 */
package vn.briveren.ott.sip.service;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.utils.overlay.AnimUtils;
import vn.briveren.ott.utils.overlay.PathPoint;
import vn.briveren.ott.utils.widget.WalaImageView;

public class SipCallOverlay {
    /**
     * Bubble size in pixels; init replaces these defaults with 120 by 48 density-independent
     * pixels.
     */
    private int overlayWidth = 120;
    private int overlayHeight = 40;
    private int statusBarHeight;
    /**
     * Allowed range for the bubble's top-left corner: x runs from 0 to the screen width minus the
     * bubble width, and y from the status bar height to the screen height minus the bubble height
     * minus the status bar height.
     */
    private int minWidthLine;
    private int minHeightLine;
    private int maxWidthLine;
    private int maxHeightLine;

    private WindowManager mWindowManager;
    private FrameLayout mOverlayFrame;
    WindowManager.LayoutParams mParams;
    private RelativeLayout mOverlay;
    private WalaImageView mAvatar;
    private TextView mName;
    private TextView mState;

    private View mOverlayFake;
    WindowManager.LayoutParams mFakeParams;

    private DisplayMetrics metrics;
    private final Handler mHandler = new Handler();
    private Runnable mRunnableOverlay;
    private ObjectAnimator mAnimOverlay;
    private int touchSlop;
    /**
     * Finger offset from the bubble's top-left corner, taken on touch down so the grab point stays
     * under the finger while dragging.
     */
    private float deltaX;
    private float deltaY;

    /**
     * Previous (x1, y1) and current (x2, y2) bubble positions; -1 means no drag or animation frame
     * has set them yet. Their difference is the last step, which decides where a release sends the
     * bubble.
     */
    private float x1 = -1;
    private float y1 = -1;
    private float x2 = -1;
    private float y2 = -1;
    /**
     * End point and control point of the release curve handed to
     * AnimUtils.startCurveAnimationToDestination.
     */
    private float xDes;
    private float yDes;
    private float xControl;
    private float yControl;

    private GestureDetectorCompat mDetector;

    private int lastOrientation;
    private OrientationEventListener mOrientationEventListener;

    /**
     * Reads the platform's status_bar_height dimension and falls back to 32 density-independent
     * pixels when it is missing or zero, e.g. 64 px at density 2.0. It reads this.metrics, so
     * metrics must be set before the first call.
     */
    public int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        if (result == 0) {
            result = (int) (32 * this.metrics.density);
        }
        return result;
    }

    /**
     * ObjectAnimator reaches this setter for the property named "OverlayView" given in init, so it
     * runs on each animation frame. It moves the drawn bubble and the touch window to the point
     * and sets the previous and current positions to it, which makes the last step zero.
     */
    public void setOverlayView(PathPoint p) {
        AnimUtils.startTranslationXYByViewHelper(mOverlay, p.getmX(), p.getmY());
        updateFakeOverlayPostion(p.getmX(), p.getmY());
        x1 = x2 = p.getmX();
        y1 = y2 = p.getmY();
    }

    /**
     * Builds both windows and wires touch handling. It also creates the orientation listener, so
     * it must run before that listener is enabled. metrics is read first because the size and the
     * bounds below depend on it.
     */
    public void init(final Context context, final OnClickListener onClickListener) {
        this.metrics = context.getResources().getDisplayMetrics();
        this.mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        mOverlayFrame = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.call_overlay_frame, null);

        overlayWidth = (int) (120 * metrics.density);
        overlayHeight = (int) (48 * metrics.density);

        mOverlay = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.call_overlay, mOverlayFrame, false);
        mAvatar = (WalaImageView) mOverlay.findViewById(R.id.call_overlay_avatar);
        mName = (TextView) mOverlay.findViewById(R.id.call_overlay_name);
        mState = (TextView) mOverlay.findViewById(R.id.call_overlay_state);

        mAvatar.setImageResource(R.drawable.ic_avatar_default);

        // Customize handle orientation change.
        mOrientationEventListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
                    // Sensor angle changes fire often, so the work runs only when the
                    // configuration orientation differs from the last one seen.
                    if (lastOrientation == context.getResources().getConfiguration().orientation) return;

                    // Kept so the vertical position can be rescaled from the old range to the new
                    // one.
                    int maxHeightOld = maxHeightLine;

                    lastOrientation = context.getResources().getConfiguration().orientation;
                    metrics = context.getResources().getDisplayMetrics();
                    statusBarHeight = getStatusBarHeight(context);
                    minHeightLine = statusBarHeight;
                    maxHeightLine = metrics.heightPixels - overlayHeight - statusBarHeight;
                    minWidthLine = 0;
                    maxWidthLine = metrics.widthPixels - overlayWidth;
                    // Before the first move or animation step the bubble sits at its initial
                    // height, halfway down the old range.
                    if (x2 == -1 && y2 == -1) y2 = maxHeightOld / 2;
                    // Snaps to an edge: any x right of the left edge goes to the right edge,
                    // otherwise to the left edge. The vertical position keeps its share of the
                    // range, e.g. y 500 in an old range of 1000 becomes 300 in a new range of 600.
                    x1 = x2 = (x2 > minWidthLine) ? maxWidthLine : minWidthLine;
                    y1 = y2 = y2 * maxHeightLine / maxHeightOld;

                    // Moves the drawn bubble and the touch window to the same point so touches
                    // still land on the bubble.
                    AnimUtils.startTranslationAnimationByViewHelper(mHandler, mRunnableOverlay, mOverlay, x2, y2, 0, 0);
                    updateFakeOverlayPostion(x2, y2);
                }
            }
        };

        // Baseline for the orientation listener's change check.
        lastOrientation = context.getResources().getConfiguration().orientation;

        metrics = context.getResources().getDisplayMetrics();

        // tính toán lại kích thước màn hình
        statusBarHeight = getStatusBarHeight(context);
        minHeightLine = statusBarHeight;
        maxHeightLine = metrics.heightPixels - overlayHeight - statusBarHeight;
        minWidthLine = 0;
        maxWidthLine = metrics.widthPixels - overlayWidth;

        // The animator starts at the left edge, halfway down the allowed range; the touch window's
        // starting position set below matches this point.
        mAnimOverlay = AnimUtils.initObjectAnimator(minWidthLine, maxHeightLine / 2, 0, this, "OverlayView");

        // Full-screen translucent window of the system type TYPE_PHONE, which draws above other
        // apps. It only hosts the bubble, which is placed by translation, hence a window position
        // of 0, 0.
        mParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                0, PixelFormat.TRANSLUCENT);
        // false gives FLAG_NOT_TOUCHABLE, so this full-screen window never takes touches and the
        // apps underneath stay usable.
        setFlag(mParams, false);
        mParams.gravity = Gravity.TOP | Gravity.LEFT;
        mParams.x = 0; // initialX
        mParams.y = 0; // initialY
        mWindowManager.addView(mOverlayFrame, mParams);
        mOverlayFrame.addView(mOverlay);

        // Bubble-sized window that receives the touches; updateFakeOverlayPostion keeps it at the
        // drawn bubble's position.
        mOverlayFake = LayoutInflater.from(context).inflate(R.layout.call_overlay_fake, mOverlayFrame, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(overlayWidth, overlayHeight);
        mOverlayFake.setLayoutParams(params);
        mFakeParams = new WindowManager.LayoutParams(
                overlayWidth,
                overlayHeight,
                WindowManager.LayoutParams.TYPE_PHONE,
                0, PixelFormat.TRANSLUCENT);
        // true makes this window touchable, while NOT_TOUCH_MODAL lets touches outside its bounds
        // reach other windows.
        setFlag(mFakeParams, true);
        mFakeParams.gravity = Gravity.TOP | Gravity.LEFT;
        mFakeParams.x = minWidthLine; // initialX
        mFakeParams.y = maxHeightLine / 2; // initialY
        mWindowManager.addView(mOverlayFake, mFakeParams);

        mDetector = new GestureDetectorCompat(context, new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap runs the listener and then hides the overlay; with no listener the tap is
                // still consumed but nothing else happens.
                if (onClickListener != null) {
                    onClickListener.onClick();
                    hideUI();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });

        mOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return touchEvent(motionEvent);
            }
        });

        mOverlayFake.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the touch window feeds the tap detector. Its result is ignored, and
                // touchEvent decides whether the event is consumed.
                mDetector.onTouchEvent(motionEvent);
                return touchEvent(motionEvent);
            }
        });
    }

    /**
     * Replaces every flag of the given params. true makes a window that takes touches inside its
     * bounds and is told of outside touches; false adds FLAG_NOT_TOUCHABLE, so every touch passes
     * through. Neither window takes focus, so keys keep going to the app underneath. Hardware
     * acceleration is added from Honeycomb on.
     */
    public void setFlag(WindowManager.LayoutParams mParams, boolean main) {
        if (main) {
            int WINDOW_FLAG = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            int WINDOW_FLAG_JB = WINDOW_FLAG | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mParams.flags = WINDOW_FLAG_JB;
            } else {
                mParams.flags = WINDOW_FLAG;
            }
        }
        else {
            int WINDOW_FLAG = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
            int WINDOW_FLAG_JB = WINDOW_FLAG | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mParams.flags = WINDOW_FLAG_JB;
            } else {
                mParams.flags = WINDOW_FLAG;
            }
        }
    }

    /**
     * Moves the touch window to the point, truncated to whole pixels. The window must be attached,
     * or the window manager throws IllegalArgumentException.
     */
    public void updateFakeOverlayPostion(float x, float y) {
        mFakeParams.x = (int) x;
        mFakeParams.y = (int) y;
        mWindowManager.updateViewLayout(mOverlayFake, mFakeParams);
    }

    /**
     * Down records the grab offset, move drags, and up starts the curve to an edge. Returns true
     * for these three actions so the rest of the gesture keeps arriving, and false for any other.
     * startTime only feeds the timing logs.
     */
    public boolean touchEvent(MotionEvent event) {
        final int index = event.getActionIndex();
        final int pointerId = event.getPointerId(index);
        long startTime = System.currentTimeMillis();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                final int[] coordinates = new int[2];
                // Offset from the bubble's on-screen corner to the raw finger position.
                mOverlay.getLocationOnScreen(coordinates);
                deltaX = event.getRawX() - coordinates[0];
                deltaY = event.getRawY() - coordinates[1];
                // Stops a running release animation so it does not fight the new drag.
                if (mAnimOverlay != null)
                    mAnimOverlay.cancel();

                AppLog.tagSip().i("[CallOverlay] Down: " + (System.currentTimeMillis() - startTime));
                return true;

            case MotionEvent.ACTION_UP:
                // Điều chỉnh đường đi của Overlay
                if (Math.abs(x1 - x2) < 5 && Math.abs(y1 - y2) < 5) {
                    // đang đứng yên, click ra màn hình
                    if (y2 < minHeightLine) y2 = minHeightLine;
                    if (y2 > maxHeightLine) y2 = maxHeightLine;
                    // Picks the nearer side by comparing x with half of the free width. The
                    // control point is the midpoint on the same line, so the bubble slides
                    // straight, e.g. x2 = 100 with maxWidthLine 600 ends at x 0 with control point
                    // x 50.
                    if (x2 > (metrics.widthPixels - overlayWidth) / 2) {
                        xDes = maxWidthLine;
                        yDes = y2;
                        xControl = (x2 + xDes)/2;
                        yControl = yDes;
                    } else {
                        xDes = minWidthLine;
                        yDes = y2;
                        xControl = (x2 + xDes)/2;
                        yControl = yDes;
                    }
                } else if (x1 > x2 && y1 >= y2) {
                    // về góc trái phía trên
                    xDes = minWidthLine;
                    // Past the first branch the curve follows the direction of the last step. The
                    // end lies ten steps further vertically, clamped into range, and the control
                    // point lies five steps further on both axes; the control point itself is not
                    // clamped.
                    yDes = y2 - Math.abs(y1 - y2) * 10;
                    if (yDes < minHeightLine) yDes = minHeightLine;
                    xControl = x2 - Math.abs(x1 - x2) * 5;
                    yControl = y2 - Math.abs(y1 - y2) * 5;
                } else if (x1 <= x2 && y1 > y2) {
                    // về góc phải phía trên
                    xDes = maxWidthLine;
                    // E.g. a last step from (300, 500) to (310, 490) ends at (maxWidthLine, 390)
                    // with the control point at (360, 440).
                    yDes = y2 - Math.abs(y1 - y2) * 10;
                    if (yDes < minHeightLine) yDes = minHeightLine;
                    xControl = x2 + Math.abs(x1 - x2) * 5;
                    yControl = y2 - Math.abs(y1 - y2) * 5;
                } else if (x1 <= x2 && y1 < y2) {
                    // về góc phải phía dưới
                    xDes = maxWidthLine;
                    yDes = y2 + Math.abs(y1 - y2) * 10;
                    if (yDes > maxHeightLine) yDes = maxHeightLine;
                    xControl = x2 + Math.abs(x1 - x2) * 5;
                    yControl = y2 + Math.abs(y1 - y2) * 5;
                } else {
                    // về góc trái phía dưới
                    xDes = minWidthLine;
                    yDes = y2 + Math.abs(y1 - y2) * 10;
                    if (yDes > maxHeightLine) yDes = maxHeightLine;
                    xControl = x2 - Math.abs(x1 - x2) * 5;
                    yControl = y2 + Math.abs(y1 - y2) * 5;
                }
                AnimUtils.startCurveAnimationToDestination(mHandler, mRunnableOverlay, mAnimOverlay, mOverlay, xControl, yControl, xDes, yDes, 0, 0);
                AppLog.tagSip().i("[CallOverlay] Up: " + (System.currentTimeMillis() - startTime));
                return true;

            case MotionEvent.ACTION_MOVE:
                // x1 = x2 (thực hiện khi lần sau thay đổi), x2 và y2 thay đổi khi thực hiện sự kiện này
                x1 = x2;
                y1 = y2;
                // The new corner is the raw finger position minus the grab offset. It is not
                // clamped while dragging, so the bubble can be pulled past the edge range until
                // release.
                x2 = event.getRawX() - deltaX;
                y2 = event.getRawY() - deltaY;
                AnimUtils.startTranslationAnimationByViewHelper(mHandler, mRunnableOverlay, mOverlay, x2, y2, 0, 0);
                updateFakeOverlayPostion(x2, y2);
                AppLog.tagSip().i("[CallOverlay] Move: " + (System.currentTimeMillis() - startTime));
                return true;

            default:
                return false;
        }
    }

    /**
     * Makes both windows visible and the touch window touchable again. An IllegalArgumentException
     * from a window that is not attached is logged instead of thrown.
     */
    public void showUI() {
        try {
            setFlag(mParams, false);
            if (mOverlayFrame != null) {
                mWindowManager.updateViewLayout(mOverlayFrame, mParams);
            }
            mOverlayFrame.setVisibility(View.VISIBLE);

            setFlag(mFakeParams, true);
            if (mOverlayFake != null) {
                mWindowManager.updateViewLayout(mOverlayFake, mFakeParams);
            }
            mOverlayFake.setVisibility(View.VISIBLE);

        } catch (IllegalArgumentException e) {
            AppLog.tagSip().e(e.toString());
        }
    }

    /**
     * Shows the avatar from imageUri and the number in the name label.
     */
    public void updateUI(String imageUri, int statusCode, String number, String provider) {
        mAvatar.setImageURI(imageUri);
        mName.setText(number);
    }

    /**
     * Hides both windows and also makes the touch window untouchable, so the invisible bubble area
     * passes taps through.
     */
    public void hideUI() {
        try {
            setFlag(mParams, false);
            if (mOverlayFrame != null) {
                mWindowManager.updateViewLayout(mOverlayFrame, mParams);
            }
            mOverlayFrame.setVisibility(View.INVISIBLE);

            setFlag(mFakeParams, false);
            if (mOverlayFake != null) {
                mWindowManager.updateViewLayout(mOverlayFake, mFakeParams);
            }
            mOverlayFake.setVisibility(View.INVISIBLE);

        } catch (IllegalArgumentException e) {
            AppLog.tagSip().e(e.toString());
        }
    }

    /**
     * init creates the orientation listener, so it must run before enable; the overlay then starts
     * hidden.
     */
    public void onCreate(Context context, OnClickListener clickListener) {
        init(context, clickListener);
        mOrientationEventListener.enable();
        hideUI();
    }

    /**
     * Stops orientation updates and the animation, drops every pending message on the handler,
     * then detaches both windows. A window that is already detached raises
     * IllegalArgumentException, which is logged.
     */
    public void onDestroy() {
        mOrientationEventListener.disable();
        if (mAnimOverlay != null)
            mAnimOverlay.cancel();
        mHandler.removeCallbacksAndMessages(null);
        try {
            if (mOverlayFrame != null) {
                mWindowManager.removeView(mOverlayFrame);
            }
            if (mOverlayFake != null) {
                mWindowManager.removeView(mOverlayFake);
            }
        }
        catch (IllegalArgumentException e) {
            AppLog.tagSip().e(e.toString());
        }
    }

    /**
     * Called on a single tap on the bubble, just before the overlay hides itself.
     */
    public interface OnClickListener{
        void onClick();
    }
}
