// Stand-in for com.google.android.cameraview.CameraView, a camera device preview (not served by
// any registry here; there is no camera): a plain View whose "preview" is a solid colour; start
// and stop report the camera opened and closed, and takePicture delivers a small JPEG of a
// solid-colour Bitmap (grey for the back camera, blue for the front) in the picture's aspect
// ratio. Callbacks arrive on the main thread.
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends View {
    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;

    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Callback> callbacks = new ArrayList<>();
    private AspectRatio aspectRatio = AspectRatio.of(4, 3);
    private int facing = FACING_BACK;
    private int flash;
    private boolean autoFocus;
    private boolean previewCallback;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.DKGRAY);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public void setFlash(int flash) {
        this.flash = flash;
    }

    public void setAspectRatio(AspectRatio ratio) {
        this.aspectRatio = ratio;
    }

    public int getNumberOfCameras() {
        return 2;
    }

    public void enablePreviewCallback(boolean enable) {
        this.previewCallback = enable;
    }

    public void start() {
        mainHandler.post(() -> {
            for (Callback cb : new ArrayList<>(callbacks)) {
                cb.onCameraOpened(this);
            }
        });
    }

    public void stop() {
        mainHandler.post(() -> {
            for (Callback cb : new ArrayList<>(callbacks)) {
                cb.onCameraClosed(this);
            }
        });
    }

    public void takePicture() {
        mainHandler.post(() -> {
            Bitmap bitmap = Bitmap.createBitmap(80 * aspectRatio.x, 80 * aspectRatio.y, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(facing == FACING_FRONT ? Color.rgb(40, 90, 200) : Color.GRAY);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            bitmap.recycle();
            byte[] data = out.toByteArray();
            for (Callback cb : new ArrayList<>(callbacks)) {
                cb.onPictureTaken(this, data);
            }
        });
    }
}
