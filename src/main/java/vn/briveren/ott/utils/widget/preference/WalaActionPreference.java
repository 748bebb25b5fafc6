/*
 * A WalaPreference row that adds an image view showing the ic_next drawable to the widget frame.
 */
package vn.briveren.ott.utils.widget.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import vn.briveren.ott.R;

public class WalaActionPreference extends WalaPreference {

    private ImageView mImage;

    public WalaActionPreference(Context context) {
        super(context);
    }

    public WalaActionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initialize(Context context) {
        // The base setup must run first because it creates mWidgetFrame; this method runs from the
        // base constructor.
        super.initialize(context);

        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated without attaching so that it can be added to the widget frame instead of to
        // this layout.
        View imagePreview = inflater.inflate(R.layout.preference_widget_image,
                this, false);
        mImage = (ImageView) imagePreview.findViewById(R.id.image);
        mImage.setImageResource(R.drawable.ic_next);
        mWidgetFrame.addView(imagePreview);
    }
}
