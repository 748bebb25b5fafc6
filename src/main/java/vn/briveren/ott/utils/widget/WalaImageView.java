package vn.briveren.ott.utils.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The app's image view: a Fresco drawee, so callers load images with setImageURI(String|Uri) or a
 * controller, and still use it as a plain ImageView (setImageResource, setImageDrawable).
 */
public class WalaImageView extends SimpleDraweeView {

    public WalaImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public WalaImageView(Context context) {
        super(context);
    }

    public WalaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WalaImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
