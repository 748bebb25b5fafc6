/*
 * Custom view that shows a bitmap scaled to fit its padded area and lets the user choose a crop
 * rectangle over it. Two rectangles in view coordinates hold the state: imageRect, where the
 * bitmap is drawn, and cropRect, which touch handling keeps inside imageRect. resetCrop() rebuilds
 * both whenever the bitmap, the view size or the aspect settings change, so each such change
 * throws away the user's current crop. A touch picks a handle on ACTION_DOWN and moves the
 * rectangle or one corner on ACTION_MOVE. getCroppedImage() maps cropRect back to bitmap pixels
 * through the fit scale.
 */
package vn.briveren.ott.utils.image.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted into the view with a crop rectangle over it. Drag inside the rectangle to
 * move it, drag a corner to resize it (keeping the aspect ratio when it is fixed). The bitmap can
 * be rotated and flipped; getCroppedImage() returns the part of the bitmap under the rectangle.
 */
public class CropImageView extends View {

    public enum FLIP_MODE {
        Horizontal,
        Vertical
    }

    /**
     * Value 0 hides the guidelines, this value shows them while touching, and anything larger
     * shows them always.
     */
    private static final int GUIDELINES_ON_TOUCH = 1;

    /**
     * Replaced rather than edited by rotate and flip; while it is null nothing is drawn and
     * cropRect stays empty, so touches are ignored.
     */
    private Bitmap bitmap;
    /**
     * Where the bitmap is drawn, in view pixels; empty until the view has both a size and a
     * bitmap.
     */
    private final RectF imageRect = new RectF();
    /**
     * The crop area in view pixels, not bitmap pixels.
     */
    private final RectF cropRect = new RectF();
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private boolean fixAspectRatio = false;
    private int guidelines = GUIDELINES_ON_TOUCH;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint surroundPaint = new Paint();
    /**
     * Hit radius of a corner handle and the smallest side a corner drag asks for; both are
     * converted from dp in the constructor.
     */
    private final float handleRadius;
    private final float minCropSize;

    /** -1 none, 0 move, 1..4 corners: top-left, top-right, bottom-left, bottom-right. */
    private int pressedHandle = -1;
    /**
     * Pointer position of the previous event, so that a move applies only the change since then.
     */
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleRadius = dp(24);
        minCropSize = dp(40);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dp(2));
        borderPaint.setColor(0xAAFFFFFF);
        guidelinePaint.setStyle(Paint.Style.STROKE);
        guidelinePaint.setStrokeWidth(dp(1));
        guidelinePaint.setColor(0x88FFFFFF);
        surroundPaint.setColor(0xB0000000);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetCrop();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        // Non-positive values are ignored and the previous ratio is kept, so the ratio division
        // never divides by zero.
        if (aspectRatioX > 0 && aspectRatioY > 0) {
            this.aspectRatioX = aspectRatioX;
            this.aspectRatioY = aspectRatioY;
        }
        // When the ratio is not fixed, the new values are only stored and the current crop stays
        // as it is.
        if (fixAspectRatio) {
            resetCrop();
        }
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
        resetCrop();
    }

    /**
     * @param guidelines 0 never, 1 while touching, 2 always
     */
    public void setGuidelines(int guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void rotateImage(int degrees) {
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            // The rotation is about the origin, but createBitmap with a matrix returns the
            // transformed bounds, so a 90-degree turn of a 400x300 bitmap gives a 300x400 bitmap.
            matrix.postRotate(degrees);
            // Goes through setImageBitmap, so the crop rectangle is reset to fit the new shape.
            setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
        }
    }

    public void flipImage(FLIP_MODE mode) {
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            if (mode == FLIP_MODE.Horizontal) {
                // A scale of -1 on one axis mirrors the bitmap along that axis.
                matrix.postScale(-1, 1);
            } else {
                matrix.postScale(1, -1);
            }
            setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
        }
    }

    /**
     * True when there is a laid-out bitmap and the crop rectangle lies within it.
     */
    public boolean isCropBitmapInsideOriginBitmap() {
        // contains accepts shared edges, so a crop touching the image border still counts as
        // inside.
        return bitmap != null && !imageRect.isEmpty() && cropRect.width() > 0 && cropRect.height() > 0
                && imageRect.contains(cropRect);
    }

    /**
     * The bitmap's pixels under the crop rectangle, or null without a laid-out bitmap.
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null || imageRect.isEmpty()) {
            return null;
        }
        // Bitmap pixels per view pixel; one factor serves both axes because resetCrop scales
        // uniformly. For example, a bitmap 2000 px wide shown 500 px wide gives 4, so a crop
        // starting 100 px from the image's left edge starts at bitmap x 400.
        float scale = bitmap.getWidth() / imageRect.width();
        // The clamp keeps rounding from pushing the start outside the bitmap.
        int x = clamp(Math.round((cropRect.left - imageRect.left) * scale), 0, bitmap.getWidth() - 1);
        int y = clamp(Math.round((cropRect.top - imageRect.top) * scale), 0, bitmap.getHeight() - 1);
        // Size is at least 1 and never reaches past the right or bottom edge from x or y, so
        // createBitmap gets valid bounds.
        int width = clamp(Math.round(cropRect.width() * scale), 1, bitmap.getWidth() - x);
        int height = clamp(Math.round(cropRect.height() * scale), 1, bitmap.getHeight() - y);
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size makes imageRect stale, so both rectangles are rebuilt.
        resetCrop();
    }

    /**
     * Fits the bitmap into the view and puts the crop rectangle in its middle, 80% of its size
     * (of the largest rectangle of the ratio when the ratio is fixed).
     */
    private void resetCrop() {
        imageRect.setEmpty();
        cropRect.setEmpty();
        // Space inside the padding; before layout this is zero or less and both rectangles stay
        // empty.
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap != null && viewWidth > 0 && viewHeight > 0) {
            // The smaller factor fits the whole bitmap. For example, a 2000x1000 bitmap in an
            // 800x800 area gets min(0.4, 0.8) = 0.4, so it is shown 800x400 with its top at 200.
            float scale = Math.min(viewWidth / (float) bitmap.getWidth(), viewHeight / (float) bitmap.getHeight());
            float width = bitmap.getWidth() * scale;
            float height = bitmap.getHeight() * scale;
            float left = getPaddingLeft() + (viewWidth - width) / 2;
            float top = getPaddingTop() + (viewHeight - height) / 2;
            imageRect.set(left, top, left + width, top + height);

            // Starting crop is 80% of the shown image on each side.
            float cropWidth = width * 0.8f;
            float cropHeight = height * 0.8f;
            if (fixAspectRatio) {
                float ratio = aspectRatioX / (float) aspectRatioY;
                // The side that is too long for the ratio is shrunk. For example, a 640x320 crop
                // with ratio 1:1 has 2 > 1, so its width becomes 320.
                if (cropWidth / cropHeight > ratio) {
                    cropWidth = cropHeight * ratio;
                } else {
                    cropHeight = cropWidth / ratio;
                }
            }
            cropRect.set(imageRect.centerX() - cropWidth / 2, imageRect.centerY() - cropHeight / 2,
                    imageRect.centerX() + cropWidth / 2, imageRect.centerY() + cropHeight / 2);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || imageRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        // Four bands shade the image outside the crop: top and bottom bands are full width, and
        // the left and right bands span only between the crop's top and bottom, so no area is
        // shaded twice.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, surroundPaint);
        canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, surroundPaint);
        canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, surroundPaint);
        canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, surroundPaint);
        // In the on-touch mode the lines show only while a handle or the interior is pressed,
        // since pressedHandle is -1 otherwise.
        if (guidelines > GUIDELINES_ON_TOUCH || (guidelines == GUIDELINES_ON_TOUCH && pressedHandle >= 0)) {
            float thirdW = cropRect.width() / 3;
            float thirdH = cropRect.height() / 3;
            // Two lines in each direction split the crop into thirds.
            for (int i = 1; i <= 2; i++) {
                canvas.drawLine(cropRect.left + thirdW * i, cropRect.top, cropRect.left + thirdW * i, cropRect.bottom, guidelinePaint);
                canvas.drawLine(cropRect.left, cropRect.top + thirdH * i, cropRect.right, cropRect.top + thirdH * i, guidelinePaint);
            }
        }
        // The border is drawn last, so it lies over the shading.
        canvas.drawRect(cropRect, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled, or nothing to crop: the event is not consumed.
        if (!isEnabled() || cropRect.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedHandle = handleAt(x, y);
                lastX = x;
                lastY = y;
                // Once the press lands on the rectangle, the parent is asked not to take over the
                // gesture, so scrolling containers do not steal the drag.
                if (pressedHandle >= 0 && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                // Returning false for a press outside the rectangle means this view gets no
                // further events of that gesture.
                return pressedHandle >= 0;
            case MotionEvent.ACTION_MOVE:
                if (pressedHandle == 0) {
                    // The shift is limited so that cropRect stays inside imageRect: a crop 10 px
                    // from the image's left edge can move at most 10 px left.
                    float dx = clampF(x - lastX, imageRect.left - cropRect.left, imageRect.right - cropRect.right);
                    float dy = clampF(y - lastY, imageRect.top - cropRect.top, imageRect.bottom - cropRect.bottom);
                    cropRect.offset(dx, dy);
                } else if (pressedHandle > 0) {
                    moveCorner(pressedHandle, x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the handle hides on-touch guidelines again.
                pressedHandle = -1;
                invalidate();
                return true;
        }
        return false;
    }

    private int handleAt(float x, float y) {
        // The list order matches the handle numbers 1 to 4 once one is added to the index.
        float[][] corners = {{cropRect.left, cropRect.top}, {cropRect.right, cropRect.top},
                {cropRect.left, cropRect.bottom}, {cropRect.right, cropRect.bottom}};
        // Corners are tested before the interior and in order, so the lower number wins where
        // circles overlap on a small crop; the circles reach outside the rectangle, so a corner
        // can be grabbed from just outside it.
        for (int i = 0; i < corners.length; i++) {
            if (Math.hypot(x - corners[i][0], y - corners[i][1]) <= handleRadius) {
                return i + 1;
            }
        }
        return cropRect.contains(x, y) ? 0 : -1;
    }

    /**
     * Moves one corner to (x, y) inside the image; the opposite corner stays put.
     */
    private void moveCorner(int corner, float x, float y) {
        boolean left = corner == 1 || corner == 3;
        boolean top = corner == 1 || corner == 2;
        // The anchor is the opposite corner, which stays where it is.
        float anchorX = left ? cropRect.right : cropRect.left;
        float anchorY = top ? cropRect.bottom : cropRect.top;
        // Largest size that keeps the dragged side inside the image, measured from the anchor.
        float maxWidth = left ? anchorX - imageRect.left : imageRect.right - anchorX;
        float maxHeight = top ? anchorY - imageRect.top : imageRect.bottom - anchorY;
        // The distance from the anchor is taken as absolute, so dragging past the anchor does not
        // flip the rectangle; the dragged corner stays on its side.
        float width = clampF(Math.abs(x - anchorX), minCropSize, maxWidth);
        float height = clampF(Math.abs(y - anchorY), minCropSize, maxHeight);
        if (fixAspectRatio) {
            float ratio = aspectRatioX / (float) aspectRatioY;
            // With a fixed ratio, height follows width, and when that is too tall the height is
            // capped and the width recomputed. For example, at 16:9 a width of 320 asks for a
            // height of 180; with maxHeight 150 the result is 150 high and about 267 wide.
            height = width / ratio;
            if (height > maxHeight) {
                height = maxHeight;
                width = height * ratio;
            }
        }
        // Each edge is rebuilt from the anchor, placed on the anchor's far side for the dragged
        // corner.
        cropRect.left = left ? anchorX - width : anchorX;
        cropRect.right = left ? anchorX : anchorX + width;
        cropRect.top = top ? anchorY - height : anchorY;
        cropRect.bottom = top ? anchorY : anchorY + height;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    private static float clampF(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Converts dp to pixels using the display density.
     */
    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
