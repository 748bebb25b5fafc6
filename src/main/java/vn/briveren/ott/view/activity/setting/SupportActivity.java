/*
 * Shows the support screen by setting its title and inflating a fixed layout, with no other logic.
 */
package vn.briveren.ott.view.activity.setting;

import android.os.Bundle;

import vn.briveren.ott.R;
import vn.briveren.ott.view.BaseActivity;

public class SupportActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.support);
        setContentView(R.layout.support);
    }
}
