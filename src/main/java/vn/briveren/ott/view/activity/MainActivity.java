package vn.briveren.ott.view.activity;

import android.os.Bundle;

import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.fragment.MainFragment;

/**
 * The launcher: shows the splash (MainFragment, a framework fragment), which restores the session
 * and then opens HomeActivity or CheckAccountActivity. Needs a theme without an action bar.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new MainFragment())
                    .commit();
        }
    }
}
