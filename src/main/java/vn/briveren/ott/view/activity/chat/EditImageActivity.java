/*
 * Lets the user edit an image by rotating, flipping and cropping it, then returns the edited
 * file's path. The activity checks the "image_path" extra and hosts a fragment built from it. The
 * fragment keeps the current working bitmap in editImage. Rotate and flip replace editImage with
 * transformed copies. Crop saves editImage to a JPEG, opens CropImageActivity on that file, and
 * reloads the returned path into editImage in onActivityResult. Done saves editImage through the
 * same saveBitmap method, returns the path as the result and finishes. Because editImage is shared
 * by every button, each edit builds on the previous one.
 */
package vn.briveren.ott.view.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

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
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.BaseFragment;
import vn.jalvaro.core.move.utilities.ToastUtils;

public class EditImageActivity extends BaseActivity {

    /**
     * Request codes for startActivityForResult. onActivityResult handles both codes the same way.
     */
    public static final int START_CROP_IMAGE = 0;
    public static final int START_ADD_STICKER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.edit_image_title);

        String imagePath = "";

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            imagePath = extras.getString("image_path");
        }

        // An empty or null path closes the activity before any fragment is added, with no result
        // set.
        if (TextUtils.isEmpty(imagePath)) {
            finish();
            return;
        }

        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, EditImageFragment.newInstance(imagePath))
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up button finishes without a result and still passes the item to the base class.
        if (itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public static class EditImageFragment extends BaseFragment implements View.OnClickListener {

        private static final int ROTATE_NINETY_DEGREES = 90;

        private ImageButton mEffect;
        private ImageButton mSticker;
        private ImageView mEditImageView;
        private ImageButton mCancel;
        private ImageButton mRotate;
        private ImageButton mFlipHorizontal;
        private ImageButton mCrop;
        private ImageButton mDone;

        /**
         * The current edited image. Each rotate, flip and crop result replaces it, and crop and
         * done read from it.
         */
        private Bitmap editImage;
        private String imagePath;

        private int rotateCount = 0;
        private int flipCount = 0;
        /**
         * Set to true only when a crop or sticker result brings back a non-empty path.
         */
        private boolean cropOrEffect = false;

        public static EditImageFragment newInstance(String imagePath) {
            EditImageFragment fragment = new EditImageFragment();

            Bundle bundle = new Bundle();
            bundle.putString("image_path", imagePath);
            fragment.setArguments(bundle);

            return fragment;
        }

        public EditImageFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.edit_image, container, false);

            // Bind views
            mEditImageView = rootView.findViewById(R.id.edit_image_view);
            mCancel = rootView.findViewById(R.id.edit_image_cancel);
            mEffect = rootView.findViewById(R.id.edit_image_effect);
            mSticker = rootView.findViewById(R.id.edit_image_sticker);
            mRotate = rootView.findViewById(R.id.edit_image_rotate);
            mFlipHorizontal = rootView.findViewById(R.id.edit_image_flip_horizontal);
            mCrop = rootView.findViewById(R.id.edit_image_crop);
            mDone = rootView.findViewById(R.id.edit_image_done);
            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Only the path is read back. Unlike the crop screen, this fragment has no ratio or
            // bound settings.
            imagePath = getArguments() != null ? getArguments().getString("image_path") : "";

            // Add click listeners
            mCancel.setOnClickListener(this);
            mEffect.setOnClickListener(this);
            mSticker.setOnClickListener(this);
            mRotate.setOnClickListener(this);
            mFlipHorizontal.setOnClickListener(this);
            mCrop.setOnClickListener(this);
            mDone.setOnClickListener(this);

            // Prepare bitmap
            Uri uri = Uri.fromFile(new File(imagePath));
            AppLog.tagApp().d("Image path: " + imagePath);
            AppLog.tagApp().d("Image uri: " + uri);
            // A load failure is printed and leaves editImage null, which leads to the toast and
            // finish below.
            try {
                editImage = ImageUtils.handleSamplingAndRotationBitmap(getContext(), uri);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (editImage == null) {
                ToastUtils.showShortToast(getActivity(), R.string.error_pick_photo);
                getActivity().finish();
            }

            // Load bitmap to preview
            mEditImageView.setImageBitmap(editImage);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.edit_image_cancel:
                    getActivity().finish();
                    break;

                case R.id.edit_image_rotate:
                    // Rotating by 90 degrees through a matrix swaps the sides, so an 800x600
                    // bitmap becomes 600x800.
                    Matrix matrixRotate = new Matrix();
                    matrixRotate.postRotate(ROTATE_NINETY_DEGREES);
                    Bitmap rotateBitmap = Bitmap.createScaledBitmap(
                            editImage, editImage.getWidth(), editImage.getHeight(), true
                    );

                    // Using Bitmap Matrix to Rotate
                    rotateBitmap = Bitmap.createBitmap(
                            rotateBitmap, 0, 0, rotateBitmap.getWidth(), rotateBitmap.getHeight(), matrixRotate, true
                    );
                    mEditImageView.setImageBitmap(rotateBitmap);
                    // Saved to use later when editImage take save process
                    editImage = rotateBitmap;
                    rotateCount++;
                    break;

                case R.id.edit_image_flip_horizontal:
                    Matrix matrixFlip = new Matrix();
                    // A scale of -1 on x mirrors the image left to right. createBitmap moves the
                    // mirrored result back to the origin, so an 800x600 bitmap stays 800x600.
                    matrixFlip.postScale(-1.0f, 1.0f);
                    Bitmap flipBitmap = Bitmap.createScaledBitmap(
                            editImage, editImage.getWidth(), editImage.getHeight(), true
                    );
                    // Using Bitmap Matrix to Flip Horizontal
                    flipBitmap = Bitmap.createBitmap(
                            flipBitmap, 0, 0, flipBitmap.getWidth(), flipBitmap.getHeight(), matrixFlip, true
                    );
                    mEditImageView.setImageBitmap(flipBitmap);
                    // Saved to use later when editImage take save process
                    editImage = flipBitmap;
                    flipCount++;
                    break;

                case R.id.edit_image_crop:
                    Intent cropImage = new Intent(getActivity(), CropImageActivity.class);
                    // The current editImage is written to a new JPEG, so cropping works on the
                    // rotated and flipped pixels rather than the original file. If saving fails,
                    // the path is null and CropImageActivity closes at once because isEmpty(null)
                    // is true.
                    cropImage.putExtra("image_path", saveBitmap(editImage));
                    // No ratio extras are sent, so the crop screen starts at its 1:1 defaults and
                    // shows both shape toggles.
                    cropImage.putExtra("fix_bound", false);
                    startActivityForResult(cropImage, START_CROP_IMAGE);
                    break;

                case R.id.edit_image_done:
                    // editImage is null only when the first load failed.
                    if (null == editImage) {
                        Intent resultIntent = new Intent();
                        getActivity().setResult(Activity.RESULT_CANCELED, resultIntent);
                        getActivity().finish();
                    } else {
                        saveOutputAndFinish(editImage);
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Only RESULT_OK results are used, so a cancelled crop leaves editImage and imagePath
            // unchanged. A crop that returns the path it was given still reloads that saved JPEG.
            if ((requestCode == START_CROP_IMAGE || requestCode == START_ADD_STICKER) && resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String cropImage = data.getExtras().getString("image_path");
                    if (!TextUtils.isEmpty(cropImage)) {
                        cropOrEffect = true;
                        imagePath = cropImage;
                        // The reloaded bitmap is decoded against the screen size, so it may be
                        // smaller than the image shown before the crop.
                        editImage = getBitmap(imagePath);
                        mEditImageView.setImageBitmap(editImage);
                    }

                }
            }
        }

        /**
         * Saves the bitmap, returns its path as RESULT_OK (RESULT_CANCELED if saving fails), then
         * clears the preview and recycles the bitmap right before
         * finishing, since nothing draws it afterwards.
         */
        private void saveOutputAndFinish(Bitmap croppedImage) {
            String cropFile = saveBitmap(croppedImage);

            Intent resultIntent = new Intent();
            resultIntent.putExtra("image_path", cropFile);
            // When saving fails, a null path extra is sent together with RESULT_CANCELED.
            getActivity().setResult(cropFile != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, resultIntent);
            mEditImageView.setImageDrawable(null);
            croppedImage.recycle();

            getActivity().finish();
        }

        /**
         * Returns the written file's path, or null if opening or writing it failed. It does not
         * recycle the bitmap or finish the activity, which lets both crop and done use it.
         */
        public String saveBitmap(Bitmap bitmap) {
            // Files are named by the current time in milliseconds, so each crop and each done
            // writes a separate file in the crop directory.
            String cropFile = CropUtils.getCropUtils(getActivity()).getCropImageDir() + File.separator + System.currentTimeMillis() + ".jpg";
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            byte[] bitmapData = bytes.toByteArray();

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(cropFile);
                fos.write(bitmapData);
                fos.flush();
                bytes.flush();
            } catch (FileNotFoundException e) {
                AppLog.tagApp().detailError(e.toString());
                // A null path is how callers detect a failed save.
                cropFile = null;
            } catch (IOException e) {
                AppLog.tagApp().detailError(e.toString());
                cropFile = null;
            } finally {
                try {
                    bytes.close();
                } catch (IOException e) {
                    // Close failures are only logged and keep the path, because the data was
                    // already written and flushed.
                    AppLog.tagApp().e(e.toString());
                }
                if (null != fos) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        AppLog.tagApp().e(e.toString());
                    }
                }
            }

            return cropFile;
        }

        /**
         * Returns null for a null path. Otherwise it decodes a sampled ARGB bitmap sized against
         * the screen width and height.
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
