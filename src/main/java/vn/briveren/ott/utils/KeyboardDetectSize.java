package vn.briveren.ott.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

/**
 * Measures the soft keyboard from the window's visible frame on every layout pass.
 */
public class KeyboardDetectSize {

    public interface KeyboardSizeChange {
        void onShowed(int height);

        void onHidden(int height);
    }

    private final Window window;
    private final KeyboardSizeChange listener;

    public KeyboardDetectSize(Window window, KeyboardSizeChange listener) {
        this.window = window;
        this.listener = listener;
    }

    /**
     * Starts listening; a covered part of more than 15 % of the window counts as the keyboard.
     */
    public void detect() {
        final View root = window.getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int screenHeight = root.getRootView().getHeight();
                int covered = screenHeight - visible.bottom;
                if (covered > screenHeight * 0.15) {
                    listener.onShowed(covered);
                } else {
                    listener.onHidden(covered);
                }
            }
        });
    }
}
