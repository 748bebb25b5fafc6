/*
 * A WalaPreference row with a SwitchCompat in its widget frame; setChecked and isChecked go
 * straight to that switch, so the checked state is held only by the view.
 */
package vn.briveren.ott.utils.widget.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import vn.briveren.ott.R;

public class WalaSwitchPreference extends WalaPreference {

    private SwitchCompat mSwitch;

    public WalaSwitchPreference(Context context) {
        super(context);
    }

    public WalaSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initialize(Context context) {
        // Must come before the inflation below, since the base initialize, called from the base
        // constructor, creates mWidgetFrame.
        super.initialize(context);

        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated unattached and then added to the widget frame, not to the row itself.
        View widgetView = inflater.inflate(R.layout.preference_widget_switch,
                this, false);
        mSwitch = (SwitchCompat) widgetView.findViewById(R.id.switchWidget);
        mWidgetFrame.addView(widgetView);
    }

    public void setChecked(boolean checked) {
        mSwitch.setChecked(checked);
    }

    public boolean isChecked() {
        return mSwitch.isChecked();
    }
}
