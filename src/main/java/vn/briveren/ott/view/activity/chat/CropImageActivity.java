/*
 * Lets the user crop an image file and returns the result to the caller. The activity reads the
 * image path, a fix-bound flag and an aspect ratio from its intent extras, and closes at once if
 * the path is empty. Otherwise it hands the same values to a fragment through its arguments
 * bundle. The fragment loads a sampled bitmap into a CropImageView and offers rotate, flip and two
 * crop-shape toggles. On done it either writes the crop as a JPEG in the crop directory or passes
 * back the unchanged input path, always under the "image_path" extra. Views are bound in
 * onCreateView and used in onActivityCreated, so that order is required.
 */
package vn.briveren.ott.view.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.AppResManager;
import vn.briveren.ott.utils.ImageUtils;
import vn.briveren.ott.utils.image.CropUtils;
import vn.briveren.ott.utils.image.ImageResizer;
import vn.briveren.ott.utils.image.cropper.CropImageView;
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.BaseFragment;
import vn.jalvaro.core.move.utilities.ToastUtils;

public class CropImageActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.crop_image);

        // These defaults apply when the intent has no extras: a free crop box and a 1:1 ratio.
        boolean fixBound = false;
        String imagePath = "";
        int aspectRatioX = 1;
        int aspectRatioY = 1;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            imagePath = extras.getString("image_path");
            fixBound = extras.getBoolean("fix_bound", false);
            aspectRatioX = extras.getInt("aspect_ratio_x", 1);
            aspectRatioY = extras.getInt("aspect_ratio_y", 1);
        }

        // TextUtils.isEmpty also covers null, which getString returns for a missing key. Finishing
        // before the fragment is added means the fragment never sees an empty path, and the caller
        // gets no result set here.
        if (TextUtils.isEmpty(imagePath)) {
            finish();
            return;
        }

        // The fragment is given the same four values again through newInstance, under the same
        // keys, instead of reading this intent.
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CropImageFragment.newInstance(imagePath, fixBound, aspectRatioX, aspectRatioY))
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up button closes the screen without setting a result, and the item is still passed
        // to the base class.
        if (itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public static class CropImageFragment extends BaseFragment implements View.OnClickListener {

        /**
         * Degrees passed to CropImageView.rotateImage on each tap of the rotate button.
         */
        private static final int ROTATE_NINETY_DEGREES = 90;

        private CropImageView mCropImageView;
        private ImageButton mCancel;
        private ImageButton mRotate;
        private ImageButton mFlipHorizontal;
        private ImageButton mDone;
        private ImageButton mFixBound;
        private ImageButton mUnFixBound;

        private String imagePath;

        private boolean fixBound = false;
        private int aspectRatioX = 1;
        private int aspectRatioY = 1;

        /**
         * The values go into the arguments bundle rather than into fields because the framework
         * keeps arguments when it recreates a fragment. onActivityCreated reads them back from
         * there.
         */
        public static CropImageFragment newInstance(String imagePath, boolean fixBound, int aspectRatioX, int aspectRatioY) {
            CropImageFragment fragment = new CropImageFragment();

            Bundle bundle = new Bundle();
            bundle.putString("image_path", imagePath);
            bundle.putBoolean("fix_bound", fixBound);
            bundle.putInt("aspect_ratio_x", aspectRatioX);
            bundle.putInt("aspect_ratio_y", aspectRatioY);
            fragment.setArguments(bundle);

            return fragment;
        }

        /**
         * The framework needs a public no-argument constructor to recreate the fragment.
         */
        public CropImageFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.crop_image, container, false);

            // Bind views
            mCropImageView = rootView.findViewById(R.id.crop_image_view);
            mCancel = rootView.findViewById(R.id.crop_image_cancel);
            mRotate = rootView.findViewById(R.id.crop_image_rotate);
            mFlipHorizontal = rootView.findViewById(R.id.crop_image_flip_horizontal);
            // onClick dispatches by view id, not by field. The crop_image_unbound id gives the
            // free 16:9 box and the crop_image_bound id gives the fixed 1:1 box, whichever field
            // holds the view.
            mFixBound = rootView.findViewById(R.id.crop_image_unbound);
            mUnFixBound = rootView.findViewById(R.id.crop_image_bound);
            mDone = rootView.findViewById(R.id.crop_image_done);

            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            imagePath = getArguments() != null ? getArguments().getString("image_path") : "";
            fixBound = getArguments() != null ? getArguments().getBoolean("fix_bound", false) : false;
            // getInt has no default here, so a missing key would give 0. newInstance always writes
            // both ratio keys.
            aspectRatioX = getArguments() != null ? getArguments().getInt("aspect_ratio_x") : 1;
            aspectRatioY = getArguments() != null ? getArguments().getInt("aspect_ratio_y") : 1;

            // With a fixed bound, both toggles are hidden so the user cannot leave the caller's
            // ratio. For example, 16 and 9 keep the crop box at 16:9 for the whole session.
            if (fixBound) {
                mFixBound.setVisibility(View.GONE);
                mUnFixBound.setVisibility(View.GONE);

                mCropImageView.setAspectRatio(aspectRatioX, aspectRatioY);
                mCropImageView.setFixedAspectRatio(true);
            }

            // Add click listeners
            mCancel.setOnClickListener(this);
            mRotate.setOnClickListener(this);
            mFlipHorizontal.setOnClickListener(this);
            mFixBound.setOnClickListener(this);
            mUnFixBound.setOnClickListener(this);
            mDone.setOnClickListener(this);

            // Settings view
            mCropImageView.setGuidelines(1);

            // Prepare bitmap
            Bitmap bitmap = null;
            Uri uri = Uri.fromFile(new File(imagePath));
            AppLog.tagApp().d("Image path: " + imagePath);
            AppLog.tagApp().d("Image uri: " + uri);

            // An IOException is only printed, so bitmap stays null and the null check below
            // handles it.
            try {
                bitmap = ImageUtils.handleSamplingAndRotationBitmap(getContext(), uri);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A failed load shows a toast and closes the activity without setting a result.
            if (bitmap == null) {
                ToastUtils.showShortToast(getActivity(), R.string.error_pick_photo);
                getActivity().finish();
            }
            mCropImageView.setImageBitmap(bitmap);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.crop_image_cancel:
                    getActivity().finish();
                    break;

                case R.id.crop_image_rotate:
                    mCropImageView.rotateImage(ROTATE_NINETY_DEGREES);
                    break;

                case R.id.crop_image_flip_horizontal:
                    mCropImageView.flipImage(CropImageView.FLIP_MODE.Horizontal);
                    break;

                case R.id.crop_image_unbound:
                    // 16:9 is only the starting shape. Because the ratio is not fixed, the user
                    // can then drag the box to any shape.
                    mCropImageView.setAspectRatio(16, 9);
                    mCropImageView.setFixedAspectRatio(false);
                    break;

                case R.id.crop_image_bound:
                    mCropImageView.setAspectRatio(1, 1);
                    mCropImageView.setFixedAspectRatio(true);
                    break;

                case R.id.crop_image_done:
                    // Done has three outcomes. A crop inside the image is either saved, or cancels
                    // if getCroppedImage gives null. Otherwise the original imagePath is returned
                    // as RESULT_OK and no new file is written.
                    if (mCropImageView.isCropBitmapInsideOriginBitmap()) {
                        Bitmap cropBitmap = mCropImageView.getCroppedImage();
                        if (null == cropBitmap) {
                            Intent resultIntent = new Intent();
                            getActivity().setResult(Activity.RESULT_CANCELED, resultIntent);
                            getActivity().finish();
                        } else {
                            saveOutput(cropBitmap);
                        }
                    } else {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("image_path", imagePath);
                        getActivity().setResult(Activity.RESULT_OK, resultIntent);
                        getActivity().finish();
                    }
                    break;

                default:
                    break;
            }
        }

        // Saving the cropped photo to the crop image directory and returning its path as result
        private void saveOutput(Bitmap croppedImage) {
            // The file name is the current time in milliseconds plus ".jpg", placed in the
            // directory that CropUtils reports.
            String cropFile = CropUtils.getCropUtils(getActivity()).getCropImageDir() + File.separator + System.currentTimeMillis() + ".jpg";
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The whole JPEG is encoded into memory at quality 100, the highest setting, and then
            // written to the file in a single write.
            croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            byte[] bitmapData = bytes.toByteArray();

            FileOutputStream fos = null;
            // saved becomes true only after the write and both flushes succeed. Either catch
            // leaves it false.
            boolean saved = false;
            try {
                fos = new FileOutputStream(cropFile);
                fos.write(bitmapData);
                fos.flush();
                bytes.flush();
                saved = true;
            } catch (FileNotFoundException e) {
                AppLog.tagApp().detailError(e.toString());
            } catch (IOException e) {
                AppLog.tagApp().detailError(e.toString());
            } finally {
                // Close failures are ignored and do not change saved, because the data was already
                // flushed.
                try {
                    bytes.close();
                } catch (IOException e) {
                }
                if (null != fos) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }

            Intent resultIntent = new Intent();
            // On failure the result is RESULT_CANCELED with no path. On both paths the cropped
            // bitmap is recycled just before finishing.
            if (!saved) {
                getActivity().setResult(Activity.RESULT_CANCELED, resultIntent);
                croppedImage.recycle();
                getActivity().finish();
                return;
            }
            // The result uses the same key as the input extra, so a caller reads "image_path" in
            // both directions.
            resultIntent.putExtra("image_path", cropFile);
            getActivity().setResult(Activity.RESULT_OK, resultIntent);
            croppedImage.recycle();
            getActivity().finish();
        }

        /**
         * Returns null for a null path. Otherwise it decodes a sampled ARGB bitmap sized against
         * the screen width and height that AppResManager reports.
         */
        private Bitmap getBitmap(String imagePath) {
            AppLog.tagApp().d("Image: " + imagePath);
            if (imagePath == null) {
                return null;
            }

            return ImageResizer.decodeSampleBitmapFromFileARGB(imagePath,
                    AppResManager.getInstance().getScreenWidth(), AppResManager.getInstance().getScreenHeight());
        }
    }

}
