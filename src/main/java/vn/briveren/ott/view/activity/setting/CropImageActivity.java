/*
 * Lets the user crop, rotate and flip an image file named in the launching intent, then reports
 * the outcome through the activity result. onCreate reads the path and an optional locked aspect
 * ratio from the extras, decodes the file through ImageUtils and hands the bitmap to the
 * CropImageView. onClick routes the toolbar buttons to that view. On done, either the original
 * path is returned or the cropped bitmap goes through saveOutput, which writes a new JPEG and
 * returns its path under the same "image_path" key.
 */
package vn.briveren.ott.view.activity.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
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
import vn.jalvaro.core.move.utilities.ToastUtils;

public class CropImageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Applied once per click of the rotate button, so four clicks bring the image back to its
     * starting orientation.
     */
    private static final int ROTATE_NINETY_DEGREES = 90;

    private ImageButton mCancel;
    private ImageButton mRotate;
    private ImageButton mFlipHorizontal;
    private ImageButton mFixBound;
    private ImageButton mUnFixBound;
    private ImageButton mDone;

    private CropImageView mCropImageView;
    /**
     * Set only from the "fix_bound" extra. When true, the ratio in aspectRatioX/aspectRatioY is
     * locked and the ratio toggles are hidden.
     */
    private boolean fixBound = false;

    private String imagePath;
    /**
     * The 1:1 default is used when extras are missing or lack the ratio keys, and it only takes
     * effect when fixBound is true.
     */
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.crop_image);

        Bundle configBundle = getIntent().getExtras();
        // Missing extras count as an empty path, so the check below closes the activity.
        if (configBundle != null) {
            imagePath = configBundle.getString("image_path");
            fixBound = configBundle.getBoolean("fix_bound", false);
            aspectRatioX = configBundle.getInt("aspect_ratio_x", 1);
            aspectRatioY = configBundle.getInt("aspect_ratio_y", 1);
        } else {
            imagePath = "";
        }

        // Returning before setContentView matters: none of the views below exist yet, so the rest
        // of onCreate must not run.
        if (TextUtils.isEmpty(imagePath)) {
            finish();
            return;
        }

        setContentView(R.layout.crop_image);

        mCropImageView = findViewById(R.id.crop_image_view);
        mCancel = findViewById(R.id.crop_image_cancel);
        mRotate = findViewById(R.id.crop_image_rotate);
        mFlipHorizontal = findViewById(R.id.crop_image_flip_horizontal);
        mFixBound = findViewById(R.id.crop_image_unbound);
        mUnFixBound = findViewById(R.id.crop_image_bound);
        mDone = findViewById(R.id.crop_image_done);

        // With a locked ratio both toggle buttons are hidden. For example, extras 16 and 9 keep
        // the crop frame at 16:9 for the whole session.
        if (fixBound) {
            mFixBound.setVisibility(View.GONE);
            mUnFixBound.setVisibility(View.GONE);
            mCropImageView.setAspectRatio(aspectRatioX, aspectRatioY);
            mCropImageView.setFixedAspectRatio(true);
        }

        /* set Action */
        mCancel.setOnClickListener(this);
        mRotate.setOnClickListener(this);
        mFlipHorizontal.setOnClickListener(this);
        mFixBound.setOnClickListener(this);
        mUnFixBound.setOnClickListener(this);
        mDone.setOnClickListener(this);

        /* load original bitmap */
        mCropImageView.setGuidelines(1);

        Uri uri = Uri.fromFile(new File(imagePath));
        AppLog.tagApp().d("Image path: " + imagePath);
        AppLog.tagApp().d("Image uri: " + uri);
        Bitmap bitmap = null;
        try {
            // A decode failure is only printed; bitmap stays null and the check below handles it.
            bitmap = ImageUtils.handleSamplingAndRotationBitmap(this, uri);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Shows an error toast and closes without setting a result, which the caller receives as
        // RESULT_CANCELED.
        if (bitmap == null) {
            ToastUtils.showShortToast(this, R.string.error_pick_photo);
            finish();
        }

        mCropImageView.setImageBitmap(bitmap);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes without setResult, so the caller sees RESULT_CANCELED, the same as
        // the cancel button.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crop_image_cancel:
                finish();
                break;
            case R.id.crop_image_done:
                // When the view reports the crop is not inside the origin bitmap, nothing is
                // written and the caller gets the original path back with RESULT_OK.
                if (!mCropImageView.isCropBitmapInsideOriginBitmap()) {
                    // Send return result
                    Intent intent = new Intent();
                    intent.putExtra("image_path", imagePath);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Bitmap b = mCropImageView.getCroppedImage();
                    // A null crop ends with RESULT_CANCELED and an empty intent, so callers must
                    // not expect "image_path" in that case.
                    if (b == null) {
                        // if has error
                        setResult(RESULT_CANCELED, new Intent());
                        finish();
                    } else {
                        saveOutput(b);
                    }
                }
                break;
            case R.id.crop_image_rotate:
                mCropImageView.rotateImage(ROTATE_NINETY_DEGREES);
                break;
            case R.id.crop_image_flip_horizontal:
                mCropImageView.flipImage(CropImageView.FLIP_MODE.Horizontal);
                break;
            // The id and field names cross over here: crop_image_bound is mUnFixBound, and it
            // locks a square 1:1 frame.
            case R.id.crop_image_bound:
                mCropImageView.setAspectRatio(1, 1);
                mCropImageView.setFixedAspectRatio(true);
                break;
            // crop_image_unbound (mFixBound) sets 16:9 only as the starting shape and releases the
            // lock, so the user can then resize freely.
            case R.id.crop_image_unbound:
                mCropImageView.setAspectRatio(16, 9);
                mCropImageView.setFixedAspectRatio(false);
                break;
            default:
                break;
        }
    }

    /**
     * Saves the cropped image as a JPEG file and returns its path as the result.
     */
    private void saveOutput(Bitmap croppedImage) {
        // The file name is the current time in milliseconds, for example 123456789.jpg inside the
        // crop directory.
        String newImagePath = CropUtils.getCropUtils(this).getCropImageDir() + File.separator
                + System.currentTimeMillis() + ".jpg";

        // store to new image path
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Compresses the whole image into memory at JPEG quality 70 out of 100, then writes the
        // bytes to the file in one call.
        croppedImage.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        byte[] byteArray = stream.toByteArray();

        FileOutputStream fout = null;
        boolean saved = false;
        try {
            fout = new FileOutputStream(newImagePath);
            fout.write(byteArray);
            fout.flush();
            stream.flush();
            // saved becomes true only after both write and flush succeed. Any exception leaves it
            // false, which selects RESULT_CANCELED below.
            saved = true;
        } catch (FileNotFoundException e) {
        	AppLog.tagApp().detailError(e.toString());
        } catch (IOException ex) {
        	AppLog.tagApp().detailError(ex.toString());
        } finally {
            // Both streams are closed whatever happened. Close failures are ignored because saved
            // has already decided the result.
            try {
                stream.close();
            } catch (IOException e1) {
                // Ignore
            }
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e1) {
                    // Ignore
                }
            }
        }

        // Send return result
        if (saved) {
            Intent intent = new Intent();
            intent.putExtra("image_path", newImagePath);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, new Intent());
        }

        // The cropped bitmap is recycled here, so callers of saveOutput must not use it
        // afterwards.
        croppedImage.recycle();
        finish();
    }

    private Bitmap getBitmap(String imagePath) {
    	AppLog.tagApp().detailError("Image: " + imagePath);
        if (imagePath == null) {
            return null;
        }

        int outWidth = AppResManager.getInstance().getScreenWidth();
        int outHeight = AppResManager.getInstance().getScreenHeight();

        return ImageResizer.decodeSampleBitmapFromFileARGB(imagePath, outWidth, outHeight);
    }

}
