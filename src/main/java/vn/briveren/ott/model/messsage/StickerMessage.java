/*
 * Holds a sticker's asset path, download URL, package ID and sprite-sheet layout, converts it to
 * and from the protobuf StickerMessage, and draws it into a WalaImageView. The wire form carries
 * only the animation flag, URL and package ID; the asset path and frame layout are set separately,
 * and preview and render read them. Static stickers are decoded straight from the app's assets.
 * Animated ones are cut from a single sprite sheet on a background task and played as a looping
 * AnimationDrawable.
 */
package vn.briveren.ott.model.messsage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.utils.image.BitmapUtils;
import vn.briveren.ott.utils.widget.WalaImageView;
import vn.jalvaro.core.move.asynchronous.InAppTask;

public class StickerMessage extends BaseMessage {

    private String uri;
    private boolean animation = false;
    private String url;
    private int package_id;
    private int frame_row_count;
    private int frame_col_count;
    /**
     * Milliseconds per animation frame; render also uses 200 when this is 0.
     */
    private int frame_rate = 200;
    private int frame_count;

    public static class Type {
        public final static int STATIC = 0;
        public final static int ANIMATED = 1;
        public final static int STATIC_AUDIO = 2;
        public final static int ANIMATED_AUDIO = 3;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public boolean isAnimation() {
        return animation;
    }

    public void setAnimation(boolean animation) {
        this.animation = animation;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPackage_id() {
        return package_id;
    }

    public void setPackage_id(int package_id) {
        this.package_id = package_id;
    }

    public int getFrame_row_count() {
        return frame_row_count;
    }

    public void setFrame_row_count(int frame_row_count) {
        this.frame_row_count = frame_row_count;
    }

    public int getFrame_col_count() {
        return frame_col_count;
    }

    public void setFrame_col_count(int frame_col_count) {
        this.frame_col_count = frame_col_count;
    }

    public int getFrame_rate() {
        return frame_rate;
    }

    public void setFrame_rate(int frame_rate) {
        this.frame_rate = frame_rate;
    }

    public int getFrame_count() {
        return frame_count;
    }

    public void setFrame_count(int frame_count) {
        this.frame_count = frame_count;
    }

    /**
     * Sets only the animation flag, URL and package ID, leaving uri unset and the frame fields at
     * 0 apart from the 200 default rate.
     */
    public static StickerMessage convertFrom(CommModel.StickerMessage from) {
        StickerMessage stickerMessage = new StickerMessage();
        stickerMessage.setAnimation(from.getAnimation());
        stickerMessage.setUrl(from.getUrl());
        stickerMessage.setPackage_id(from.getPackageId());

        return stickerMessage;
    }

    public static CommModel.StickerMessage revertFrom(StickerMessage from) {
        CommModel.StickerMessage.Builder textBuilder = CommModel.StickerMessage.newBuilder();
        // A null source yields a default-valued protobuf message and a logged warning instead of
        // an exception.
        if (from != null) {
            textBuilder.setAnimation(from.isAnimation());
            textBuilder.setUrl(from.getUrl());
            textBuilder.setPackageId(from.getPackage_id());

        } else {
            AppLog.tagApp().detailWarning("Null StickerMessage");
        }
        return textBuilder.build();
    }

    /**
     * Shows a still preview. Animated stickers load a sibling asset whose name has "_pre" inserted
     * before the last four characters, so stickers/cat.png becomes stickers/cat_pre.png and uri
     * needs at least four characters. If the asset cannot be opened, the method returns and the
     * view keeps its current image.
     */
    public void preview(final Context context, final WalaImageView img) {

        InputStream ims = null;
        if (isAnimation()) {
            String stickerFile = getUri();
            try {
                // animated stickers use a "_pre" variant of the file for previews
                stickerFile = stickerFile.substring(0, stickerFile.length() - 4) + "_pre" + stickerFile.substring(stickerFile.length() - 4, stickerFile.length());
                ims = context.getAssets().open(stickerFile);
            } catch (IOException ex) {
                ex.printStackTrace();
                return;
            }
        } else {
            String stickerFile = getUri();
            try {
                ims = context.getAssets().open(stickerFile);
            } catch (IOException ex) {
                ex.printStackTrace();
                return;
            }
        }
        if (ims != null) {
            Drawable d = Drawable.createFromStream(ims, null);
            img.setImageDrawable(d);
            try {
                ims.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Animated stickers are decoded and sliced off the UI thread and then set as the view's
     * background, while static ones are decoded synchronously and set as its image drawable. The
     * container layout's background is cleared in both cases, for static stickers only when the
     * asset opens.
     */
    public void render(final Context context, final WalaImageView img, final LinearLayout layout) {

        if (isAnimation()) {

            new InAppTask<AnimationDrawable, Void, AnimationDrawable>() {
                @Override
                protected AnimationDrawable doInBackground(AnimationDrawable... params) {

                    Bitmap fullImage = BitmapUtils.getBitmapFromAssets(context, getUri());
                    if (fullImage != null) {
                        AnimationDrawable animation = null;
                        int totalCount = StickerMessage.this.frame_count;
                        int columns = StickerMessage.this.frame_col_count;
                        int rows = StickerMessage.this.frame_row_count;
                        int frameSpeed = 200;
                        if (StickerMessage.this.frame_rate != 0) {
                            frameSpeed = StickerMessage.this.frame_rate;
                        }
                        // Frame size is the sheet divided evenly by the grid, so frame_col_count
                        // and frame_row_count must be nonzero: a 400 by 200 sheet with 4 columns
                        // and 2 rows gives 100 by 100 frames. Integer division drops any remainder
                        // pixels at the right or bottom edge.
                        int frameWidth = fullImage.getWidth() / StickerMessage.this.frame_col_count;
                        int frameHeight = fullImage.getHeight() / StickerMessage.this.frame_row_count;
                        Bitmap[] images = new Bitmap[totalCount];
                        int count = 0;
                        // cut the sprite sheet into frames, row by row
                        for (int i = 0; i < rows && count < totalCount; i++) {
                            for (int j = 0; j < columns; j++) {
                                images[count] = Bitmap.createBitmap(fullImage, j * frameWidth, i * frameHeight, frameWidth, frameHeight);
                                // Each frame is enlarged fivefold, so the 100 by 100 frame above
                                // becomes 500 by 500 before it joins the animation.
                                int currentWidth = 5 * frameWidth;
                                int currentHeight = 5 * frameHeight;
                                images[count] = Bitmap.createScaledBitmap(images[count], currentWidth, currentHeight, true);
                                count++;
                                // Breaks the inner loop, and the outer condition then ends too, so
                                // cutting stops after exactly frame_count frames even partway
                                // through a row.
                                if (count >= totalCount) {
                                    break;
                                }
                            }
                        }
                        animation = new AnimationDrawable();
                        // Loops the frames indefinitely rather than playing once.
                        animation.setOneShot(false);
                        for (int i = 0; i < totalCount; i++) {
                            animation.addFrame(new BitmapDrawable(context.getResources(), images[i]), frameSpeed);
                        }
                        return animation;
                    }
                    // A missing or undecodable sheet yields null, which onPostExecute still
                    // applies, clearing the view's background without starting anything.
                    return null;
                }

                @Override
                protected void onPostExecute(final AnimationDrawable animationDrawable) {

                    // setBackgroundDrawable is the only choice below API 16, where setBackground
                    // does not exist.
                    if (Build.VERSION.SDK_INT < 16) {
                        img.setBackgroundDrawable(animationDrawable);
                    } else {
                        img.setBackground(animationDrawable);
                    }
                    if (layout != null) {
                        layout.setBackgroundDrawable(null);
                    }
                    // Starting is deferred through post so it runs from the view's message queue
                    // after this callback, and it is skipped when no animation was built.
                    img.post(new Runnable() {
                        @Override
                        public void run() {
                            if (animationDrawable != null) {
                                animationDrawable.start();
                            }
                        }
                    });
                }
            }.execute();
        } else {
            InputStream ims = null;
            try {
                ims = context.getAssets().open(getUri());
            } catch (IOException ex) {
                // On failure ims stays null and the error branch below logs it, leaving the view
                // untouched.
                AppLog.tagApp().e("Error load sticker" + ex.toString());
            }
            if (ims != null) {
                if (layout != null) {
                    layout.setBackgroundDrawable(null);
                }
                Drawable d = Drawable.createFromStream(ims, null);
                img.setImageDrawable(d);
                try {
                    ims.close();
                } catch (IOException ex) {
                    AppLog.tagApp().e("Error close sticker" + ex.toString());
                }
            } else {
                AppLog.tagApp().detailError("STICKER NOT FILE");
            }
        }

    }
}
