package vn.briveren.ott.view;

import androidx.appcompat.widget.Toolbar;

import vn.briveren.ott.R;

/**
 * A BaseActivity whose layout (getLayoutResource()) holds its own toolbar with the id "toolbar".
 * The content view is set and the toolbar installed as the action bar before BaseActivity
 * configures the action bar, so subclasses find their views right after super.onCreate.
 * Activities of this kind need a theme without a window action bar.
 */
public abstract class BaseToolbarActivity extends BaseActivity {

    protected abstract int getLayoutResource();

    @Override
    protected void setupToolbarIfNeeded() {
        setContentView(getLayoutResource());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }
}
