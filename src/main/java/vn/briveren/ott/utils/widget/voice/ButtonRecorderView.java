package vn.briveren.ott.utils.widget.voice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import vn.briveren.ott.R;

/**
 * Hold-to-record button. It does not record itself: it reports press, release, finger moves and
 * cancel to its Listener, which drives the recorder. After cancelAction() the rest of the gesture
 * is ignored.
 */
public class ButtonRecorderView extends ImageView {

    public interface Listener {
        void onRecordPressed();

        void onRecordReleased();

        void onRecordCanceled();

        /**
         * @param x the finger's x inside this button
         * @param y the finger's x inside this button's parent, so a listener can compare it with
         *          the parent's width
         */
        void onRecordMoved(float x, float y);
    }

    private Listener listener;
    private boolean canceled = true;

    public ButtonRecorderView(Context context) {
        super(context);
        init();
    }

    public ButtonRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ButtonRecorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setClickable(true);
        if (getDrawable() == null) {
            setImageResource(R.drawable.ic_record_start);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Ends the current press as canceled: the listener gets onRecordCanceled once and no release.
     */
    public void cancelAction() {
        if (!canceled) {
            canceled = true;
            setPressed(false);
            if (listener != null) {
                listener.onRecordCanceled();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable() || listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                canceled = false;
                setPressed(true);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                listener.onRecordPressed();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!canceled) {
                    listener.onRecordMoved(event.getX(), getLeft() + getTranslationX() + event.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!canceled) {
                    canceled = true;
                    setPressed(false);
                    listener.onRecordReleased();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelAction();
                break;
        }
        return true;
    }
}
