/*
 * Shows a live camera preview in the chat's more-features pager and turns a captured picture into
 * a photo choice for the chat. onCreateView inflates the views. onActivityCreated then configures
 * the preview (autofocus, facing, flash, 4:3 ratio), wires the capture and facing buttons and
 * registers the camera callback. onResume starts the camera and onPause stops it, both as
 * background tasks on the same executor. When a picture arrives, its bytes are written to a new
 * file in the chat photo directory off the main thread, and the file path is then handed to the
 * inherited chat action listener.
 */
package vn.briveren.ott.view.fragment.chat.features;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.cameraview.AspectRatio;
import com.google.android.cameraview.CameraView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.AppResManager;
import vn.briveren.ott.utils.ChatUtils;
import vn.briveren.ott.utils.Utils;
import vn.jalvaro.core.move.asynchronous.InAppTask;
import vn.jalvaro.core.move.utilities.ToastUtils;

public class CameraFragment extends BaseMoreFeatureFragment {

    private FrameLayout mCameraFrame;
    private CameraView mCameraView;
    private ImageView mRecordVideo;
    private ImageView mCaptureImage;
    private ImageView mFacingCamera;
    /**
     * Currently requested lens; it starts at the back camera, and the facing button flips it and
     * applies it again to the view.
     */
    private int facingCamera = CameraView.FACING_BACK;

    public static CameraFragment newInstance() {
        return new CameraFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.more_feature_camera, container, false);
        mCameraFrame = (FrameLayout)view.findViewById(R.id.camera_frame);
        mCameraView = (CameraView) view.findViewById(R.id.camera);
        mRecordVideo = (ImageView)view.findViewById(R.id.record_video);
        mCaptureImage = (ImageView)view.findViewById(R.id.capture_image);
        mFacingCamera = (ImageView)view.findViewById(R.id.facing_camera);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mCameraView.setAutoFocus(true);
        // 0 = back 1 = front
        mCameraView.setFacing(facingCamera);
        mCameraView.setFlash(3);

        int width = 4;
        int height = 3;
        mCameraView.setAspectRatio(AspectRatio.of(width, height));
        // The preview is sized as a portrait 4:3 frame whose height is screen width times 4 over
        // 3; a 1080 px wide screen gives 4320 / 3 = 1440 px, and requestLayout makes the new
        // height take effect.
        mCameraView.getLayoutParams().height = (AppResManager.getInstance().getScreenWidth() * width) / height;
        mCameraView.requestLayout();

        // A tap only requests a capture; the image bytes arrive later in onPictureTaken of the
        // callback registered below.
        mCaptureImage.setOnClickListener(v -> {
            mCameraView.takePicture();
        });

        // The switch button is shown only when the device reports more than one camera, so a
        // single-camera device never toggles facing.
        int numCamera = mCameraView.getNumberOfCameras();
        mFacingCamera.setVisibility(numCamera > 1 ? View.VISIBLE : View.GONE);
        mFacingCamera.setOnClickListener(v -> {
            // Each tap flips between back and front and applies the change at once; the field
            // keeps the choice between taps.
            facingCamera = facingCamera == CameraView.FACING_BACK ? CameraView.FACING_FRONT : CameraView.FACING_BACK;
            mCameraView.setFacing(facingCamera);
        });

        mCameraView.addCallback(new CameraView.Callback() {
            @Override
            public void onCameraOpened(CameraView cameraView) {
                super.onCameraOpened(cameraView);
            }

            @Override
            public void onCameraClosed(CameraView cameraView) {
                super.onCameraClosed(cameraView);
            }

            @Override
            public void onPictureTaken(CameraView cameraView, final byte[] data) {
                super.onPictureTaken(cameraView, data);

                ToastUtils.showShortToast(getContext(), getString(R.string.camera_take_picture));
                new InAppTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        // The file goes in the chat photo directory under a name from
                        // createPhotoNameCapture; if a file with that name already exists it is
                        // opened and overwritten, not created.
                        String photoDir = ChatUtils.getChatUtils(getContext()).getPhotoDir();
                        String photoName = ChatUtils.createPhotoNameCapture();

                        File file = new File(photoDir, photoName);
                        OutputStream os = null;
                        try {
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            os =  new FileOutputStream(file);
                            os.write(data);
                            os.close();
                        } catch (IOException e) {
                            AppLog.tagApp().detailError ("Cannot write to " + file, e.toString());
                            // On a write failure the task yields null, which onPostExecute treats
                            // as no photo, so the chat listener is not called.
                            return null;
                        } finally {
                            if (os != null) {
                                try {
                                    os.close();
                                } catch (IOException e) {
                                    AppLog.tagApp().detailError(e.toString());
                                }
                            }
                        }
                        mCameraView.setAutoFocus(true);
                        return file.getAbsolutePath();
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        // Only a successful save reaches the inherited chat action listener, which
                        // receives the absolute path of the written file.
                        if (s != null) {
                            mChatActionListener.onChoosePhoto(s, true);
                        }
                    }
                }.executeOnExecutor(InAppTask.SERIAL_EXECUTOR);
            }
        });

        mCameraFrame.setOnClickListener(v -> {

        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The camera starts only when the hardware check passes; start runs on a background task,
        // and any exception it throws is logged instead of propagating.
        if (Utils.checkCameraHardware(getActivity())) {
            new InAppTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        mCameraView.start();
                    } catch (Exception e) {
                        AppLog.tagApp().detailError("Error Camera: " + e.toString());
                    }
                    return null;
                }
            }.executeOnExecutor(InAppTask.SERIAL_EXECUTOR);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Preview callbacks are turned off at once on the main thread, while the stop itself is
        // submitted to the same executor as the start task from onResume, after any start already
        // submitted there.
        mCameraView.enablePreviewCallback(false);

        new InAppTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                mCameraView.stop();
                return null;
            }
        }.executeOnExecutor(InAppTask.SERIAL_EXECUTOR);
    }

    /**
     * The pager callbacks stay empty and no scrollable view is reported, the same as the base
     * class defaults.
     */
    @Override
    public View getScrollableView() {
        return null;
    }

    @Override
    public void setExpandedStateForCurrentScrollView(boolean expandedState) {

    }

    @Override
    public void setPageSelected() {

    }

    @Override
    public void setSlideUp(float slideOffset) {

    }
}
