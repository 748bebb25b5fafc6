/*
 * Wraps child views in a FrameLayout that tells one optional listener when a touch gesture ends,
 * while still dispatching every event to the children unchanged.
 */
package vn.briveren.ott.utils.widget.map;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapWrapper extends FrameLayout {

    public interface UpdateMapAfterUserInteraction {
        public void onUpdateMapAfterUserInteraction();
    }

    private UpdateMapAfterUserInteraction updateMapAfterUserInteraction;

    public MapWrapper(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // The callback fires once when the finger lifts, not for each move event, and before the
        // children handle that event.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (updateMapAfterUserInteraction != null) {
                updateMapAfterUserInteraction.onUpdateMapAfterUserInteraction();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setOnUpdateMapAfterUserInteraction(
            UpdateMapAfterUserInteraction updateMapAfterUserInteraction) {
        this.updateMapAfterUserInteraction = updateMapAfterUserInteraction;
    }
}
