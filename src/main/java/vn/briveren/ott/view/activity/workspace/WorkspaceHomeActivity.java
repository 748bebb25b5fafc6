package vn.briveren.ott.view.activity.workspace;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import vn.briveren.ott.R;
import vn.briveren.ott.component.ViewManager;
import vn.briveren.ott.pubsub.event.WorkspaceInfoEvent;
import vn.briveren.ott.view.BaseActionFragment;
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.adapter.workspace.WorkspaceHomePagerAdapter;
import vn.jalvaro.core.move.component.AppBusManager;

/**
 * One workspace's chats: WorkspaceHomePagerAdapter's page (WorkspaceHomeFragment, which reads the
 * extras "code", "name" and "info" set by ViewManager.showWorkspacePage), the workspace's name and
 * info in the action bar, its new-chat button and a search of its members (WorkspaceSearchActivity).
 * The workspace's code is posted as a sticky WorkspaceInfoEvent for the workspace screens.
 */
public class WorkspaceHomeActivity extends BaseActivity implements BaseActionFragment.ActionListener {

    private WorkspaceHomePagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workspace_home);
        setTitle(getIntent().getStringExtra("name"));
        getSupportActionBar().setSubtitle(getIntent().getStringExtra("info"));
        AppBusManager.getInstance().postSticky(new WorkspaceInfoEvent(getIntent().getStringExtra("code")));

        ViewPager pager = (ViewPager) findViewById(R.id.workspace_pager);
        mPagerAdapter = new WorkspaceHomePagerAdapter(this);
        pager.setAdapter(mPagerAdapter);
        findViewById(R.id.workspace_fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPagerAdapter.getItem(0).onFABClick();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem search = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.search);
        search.setIcon(android.R.drawable.ic_menu_search);
        search.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Menu.FIRST) {
            ViewManager.getInstance().showWorkspacePage(WorkspaceSearchActivity.class, getIntent().getStringExtra("code"),
                    getIntent().getStringExtra("name"), getIntent().getStringExtra("info"));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The one page has no tab to carry an unread badge.
     */
    @Override
    public void doAction(BaseActionFragment.ActionMessage message) {
    }
}
