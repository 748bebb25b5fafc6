/*
 * Works out screen-dependent layout sizes once, from the display metrics and the stored keyboard
 * height, and serves them through getters. initialize calls init with the constructor's context.
 * Until then the fields hold fixed defaults (720 by 960, 8 emoticon columns and 4 sticker
 * columns), and getMetrics returns null. init reads from AppPrefManager, so that component must
 * already be initialized.
 */
package vn.briveren.ott.component;

import android.content.Context;
import android.util.DisplayMetrics;

import vn.briveren.ott.utils.Utils;
import vn.jalvaro.core.move.Component;

public class AppResManager extends Component {
    private Context context;
    private DisplayMetrics metrics = null;
    private int screenWidth = 720;

    private int screenHeight = 960;
    private int chatBGWidth;
    private int chatBGHeight;
    private int imageFullSize = 0;
    private int imageGridSize = 0;
    private int emoticonColNum = 8;
    private int stickerColNum = 4;
    private int galleryColNum = 3;
    private int keyboardHeight;

    private int drawerLayoutHeight = 240;

    public AppResManager(Context context) {
        this.context = context;
    }

    public static AppResManager getInstance(){
        return getInstance(AppResManager.class);
    }

    @Override
    protected void initialize() {
        init(context);
    }

    @Override
    protected void start() {

    }

    @Override
    protected void stop() {

    }

    /**
     * Example at 1080 by 1920 pixels and density 3.0: the image grid is 1080/6 = 180, emoticon
     * columns are floor(1080/159) = 6 and sticker columns are floor(1080/240) = 4. An unset
     * keyboard height becomes 218*3 = 654. A landscape report of 1920 by 1080 is swapped first and
     * gives the same results.
     */
    public void init(Context context) {
        metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // keep portrait dimensions: width is always the shorter side
        if (screenWidth > screenHeight) {
            int t = screenWidth;
            screenWidth = screenHeight;
            screenHeight = t;
        }

        chatBGWidth = screenWidth;
        chatBGHeight = screenHeight;
        // A value of 0 means the key was never stored, because AppPrefManager.getInt returns 0 for
        // a missing key.
        keyboardHeight = AppPrefManager.getInstance().getInt(AppPrefManager.KEYBOARD_HEIGHT);
        // default keyboard height
        if (keyboardHeight == 0) {
            keyboardHeight = (int) (218 * metrics.density);
        }

        this.imageFullSize = screenWidth;
        this.imageGridSize = imageFullSize / 6;

        // A screen narrower than 53 dp gives 0 emoticon columns after flooring, and one narrower
        // than 80 dp gives 0 sticker columns. galleryColNum is not recomputed here and stays 3.
        emoticonColNum = (int) Math.floor(screenWidth * 1.0 / (53 * metrics.density));
        stickerColNum = (int) Math.floor(screenWidth * 1.0 / (80 * metrics.density));
        // The portrait height minus the values Utils returns for the action bar and the status
        // bar.
        drawerLayoutHeight = screenHeight - Utils.getActionBarCompatSize(context) - Utils.getStatusBarHeight(context);
    }

    public DisplayMetrics getMetrics() {
        return metrics;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getChatBGWidth() {
        return chatBGWidth;
    }

    public int getChatBGHeight() {
        return chatBGHeight;
    }

    public int getImageFullSize() {
        return imageFullSize;
    }

    public int getImageGridSize() {
        return imageGridSize;
    }

    public int getEmoticonColNum() {
        return emoticonColNum;
    }

    public int getGalleryColNum() {
        return galleryColNum;
    }

    public int getStickerColNum() {
        return stickerColNum;
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    /**
     * Changes only this in-memory value and writes nothing back to AppPrefManager, so a later init
     * reloads the stored height.
     */
    public void setKeyboardHeight(int height) {
        this.keyboardHeight = height;
    }

    public int getDrawerLayoutHeight() {
        return drawerLayoutHeight;
    }
}
