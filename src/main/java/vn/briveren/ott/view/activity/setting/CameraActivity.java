/*
 * Hosts a camera screen that captures one still photo and returns its saved path to the caller.
 * The activity places CameraFragment in its content area and passes its intent extras on as
 * arguments. The fragment starts the CameraView on a background task in onResume and stops it the
 * same way in onPause. These tasks and the photo-saving task all share InAppTask's serial
 * executor, so they run one at a time in submission order. A taken picture is written to the chat
 * photo directory. On success, the activity finishes with RESULT_OK and the path under "result".
 */
package vn.briveren.ott.view.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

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
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.BaseFragment;
import vn.jalvaro.core.move.asynchronous.InAppTask;
import vn.jalvaro.core.move.utilities.ToastUtils;

public class CameraActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.camera);

        final Fragment fragment = new CameraFragment();
        fragment.setArguments(getIntent().getExtras());

        // Replacing android.R.id.content puts the fragment in the root content view, so the
        // activity itself sets no layout.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    public static class CameraFragment extends BaseFragment {
        private CameraView mCameraView;
        private ImageView mCaptureImage;
        private ImageView mFacingCamera;
        private ImageView mRecordVideo;
        private FrameLayout mCameraFrame;

        // 0 = back camera, 1 = front camera
        private int facingCamera = 0;

        /**
         * Creates the fragment with no arguments, unlike onCreate above, which passes the intent
         * extras.
         */
        public static CameraFragment newInstance() {
            return new CameraFragment();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.more_feature_camera, container, false);
            mCameraFrame = (FrameLayout) view.findViewById(R.id.camera_frame);
            mCameraView = (CameraView) view.findViewById(R.id.camera);
            mRecordVideo = (ImageView) view.findViewById(R.id.record_video);
            mCaptureImage = (ImageView) view.findViewById(R.id.capture_image);
            mFacingCamera = (ImageView) view.findViewById(R.id.facing_camera);
            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            //Camera setup
            mCameraView.setAutoFocus(true);
            // Starts with the back camera, because facingCamera begins at 0.
            mCameraView.setFacing(facingCamera);
            mCameraView.setFlash(3);
            mCameraView.setAspectRatio(AspectRatio.of(4, 3));
            // Makes the preview 4:3 in portrait: height is screen width × 4 / 3. For example, a
            // 1080-pixel-wide screen gives 1440 pixels. Multiplying before dividing avoids losing
            // the fraction early.
            mCameraView.getLayoutParams().height = (AppResManager.getInstance().getScreenWidth() * 4) / 3;
            // The height change only takes effect after a new layout pass.
            mCameraView.requestLayout();

            //Set up click
            mCaptureImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Capture is asynchronous; the image bytes come back through onPictureTaken
                    // below.
                    mCameraView.takePicture();
                }
            });

            // The switch-camera button is shown only when the device reports more than one camera.
            if (mCameraView.getNumberOfCameras() > 1) {
                mFacingCamera.setVisibility(View.VISIBLE);
            } else {
                mFacingCamera.setVisibility(View.GONE);
            }
            mFacingCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles between 0 and 1 and applies the new value to the running preview at
                    // once.
                    facingCamera = facingCamera == 0 ? 1 : 0;

                    mCameraView.setFacing(facingCamera);
                }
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
                public void onPictureTaken(CameraView cameraView, byte[] data) {
                    super.onPictureTaken(cameraView, data);
                    // The toast appears before the file is written, so it shows even if saving
                    // later fails.
                    ToastUtils.showShortToast(getContext(), getString(R.string.camera_take_picture));

                    new InAppTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            // filename is used as the parent directory and filename_data as the
                            // name of the new file inside it.
                            String filename = ChatUtils.getChatUtils(getContext()).getPhotoDir();
                            String filename_data = ChatUtils.createPhotoNameCapture();

                            File file = new File(filename, filename_data);
                            OutputStream os = null;
                            try {
                                if (!file.exists()) {
                                    file.createNewFile();
                                }
                                os = new FileOutputStream(file);
                                os.write(data);
                                os.close();
                            } catch (IOException ex) {
                                // Any write failure returns null. onPostExecute treats null as no
                                // result, so the camera screen stays open.
                                AppLog.tagApp().detailError("Cannot write to " + file, ex.toString());
                                return null;
                            } finally {
                                // This close also covers the case where write throws before the
                                // close inside the try. Closing a FileOutputStream a second time
                                // has no effect.
                                if (os != null) {
                                    try {
                                        os.close();
                                    } catch (IOException ex) {
                                        AppLog.tagApp().detailError(ex.toString());
                                    }
                                }
                            }
                            // Reached only after the file has been written successfully; this
                            // still runs on the background thread.
                            mCameraView.setAutoFocus(false);
                            return file.getAbsolutePath();
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            // Finishes the activity with the path once the photo has been written.
                            if (result != null) {
                                CameraFragment.this.done(result);
                            }
                        }

                    }.executeOnExecutor(InAppTask.SERIAL_EXECUTOR);
                }
            });

            // Setting a listener makes the frame clickable, so taps on it are consumed with no
            // effect.
            mCameraFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        @Override
        public void onResume() {
            super.onResume();

            // The camera is started only when Utils reports camera hardware; otherwise the preview
            // stays blank.
            if (Utils.checkCameraHardware(getActivity())) {
                new InAppTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // start runs on the background executor. Any exception is logged and
                            // swallowed, leaving the preview inactive.
                            mCameraView.start();
                        } catch (Exception ex) {
                            AppLog.tagApp().detailError("Error Camera: " + ex.toString());
                        }

                        return null;
                    }
                }.executeOnExecutor(InAppTask.SERIAL_EXECUTOR);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            // Preview callbacks are disabled at once on the main thread, before the stop is
            // queued.
            mCameraView.enablePreviewCallback(false);
            new InAppTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Because the executor is serial, this stop runs after any start or save task
                    // still queued from earlier.
                    mCameraView.stop();
                    return null;
                }
            }.executeOnExecutor(InAppTask.SERIAL_EXECUTOR);
        }

        /**
         * Sends the path back under the "result" extra with RESULT_OK and closes the host
         * activity. The fragment must still be attached when onPostExecute calls this, since
         * getActivity is used.
         */
        private void done(String path) {
            Intent intent = new Intent();
            intent.putExtra("result", path);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }
}
