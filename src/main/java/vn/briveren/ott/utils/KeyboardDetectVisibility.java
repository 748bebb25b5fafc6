/*
 * Turns the decor view's layout passes into show and hide events: each pass counts the keyboard as
 * shown when the part of the root view below the visible frame is more than 15% of its height. The
 * layout listener is added in the constructor and never removed.
 */
package vn.briveren.ott.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

/**
 * Tells when the soft keyboard appears or goes away in the window.
 */
public class KeyboardDetectVisibility {

    public interface KeyboardListener {
        void onShowed();

        void onHidden();
    }

    private final View root;
    private KeyboardListener listener;
    private Boolean shown;

    public KeyboardDetectVisibility(Window window) {
        root = window.getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int screenHeight = root.getRootView().getHeight();
                boolean nowShown = screenHeight - visible.bottom > screenHeight * 0.15;
                // shown stays null until a pass finds a listener set, so the first such pass
                // always reports; later passes report only when the state flips.
                if (listener != null && (shown == null || shown != nowShown)) {
                    shown = nowShown;
                    if (nowShown) {
                        listener.onShowed();
                    } else {
                        listener.onHidden();
                    }
                }
            }
        });
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }
}
