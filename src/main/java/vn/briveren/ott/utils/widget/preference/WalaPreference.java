/*
 * A LinearLayout that builds a settings-style row from a layout with an icon, a title, a summary
 * and a widget frame. Title and summary come from XML attributes. The constructors read the
 * attributes first, then call the overridable initialize. Subclasses extend initialize to put
 * their own control into mWidgetFrame. In the layout editor nothing is inflated, so the view
 * fields stay null. The icon frame is hidden, and the summary shows only while it has text.
 */
package vn.briveren.ott.utils.widget.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import vn.briveren.ott.R;

public class WalaPreference extends LinearLayout {

    protected String title;
    protected String summary;
    protected View mIconFrame;
    protected ImageView mIcon;
    protected TextView mTittle;
    protected TextView mSummary;
    protected LinearLayout mWidgetFrame;

    public WalaPreference(Context context) {
        super(context);
        // Without attributes, title and summary stay null, so the row starts with an empty title
        // and a hidden summary.
        if (!isInEditMode())
            initialize(context);
    }

    public WalaPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.WalaPreference, 0, 0);
            try {
                // styleable indices: 1 = title, 0 = summary
                this.title = a.getString(1);
                this.summary = a.getString(0);
            } finally {
                a.recycle();
            }
            // Called after the attributes are read, because initialize passes title and summary on
            // to the setters.
            initialize(context);
        }
    }

    protected void initialize(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.preference, this, false);
        mIconFrame = view.findViewById(R.id.icon_frame);
        mIcon = (ImageView) view.findViewById(R.id.icon);
        mIconFrame.setVisibility(GONE);
        mTittle = (TextView) view.findViewById(R.id.title);
        mSummary = (TextView) view.findViewById(R.id.summary);
        mSummary.setVisibility(GONE);
        mWidgetFrame = (LinearLayout) view.findViewById(R.id.widget_frame);
        // Explicit full-width, wrap-height params replace whatever params the inflated root would
        // carry.
        this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        setTitle(title);
        setSummary(summary);
    }

    public CharSequence getTitle() {
        return mTittle.getText();
    }

    public void setTitle(CharSequence title) {
        mTittle.setText(title);
    }

    public CharSequence getSummary() {
        return mSummary.getText();
    }

    public void setSummary(CharSequence summary) {
        mSummary.setText(summary);
        // TextUtils.isEmpty treats null and an empty string alike, so clearing the summary either
        // way collapses its line.
        mSummary.setVisibility(TextUtils.isEmpty(summary) ? GONE : VISIBLE);
    }
}
