/*
 * Supplies one page to a fragment pager: getItem lazily creates a WorkspaceHomeFragment on the
 * first request for position 0, caches it, and returns that same instance afterwards.
 */
package vn.briveren.ott.view.adapter.workspace;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;

import vn.briveren.ott.view.fragment.HomeFragment;
import vn.briveren.ott.view.fragment.WorkspaceHomeFragment;

public class WorkspaceHomePagerAdapter extends FragmentStatePagerAdapter {

	private HomeFragment workspaceHomeFragment;

	public static final int NUM_FRAG = 1;

	public WorkspaceHomePagerAdapter(FragmentActivity activiy) {
		super(activiy.getSupportFragmentManager());
	}

	@Override
	public HomeFragment getItem(int position) {

		switch (position) {
			case 0:
				if(workspaceHomeFragment==null) workspaceHomeFragment = WorkspaceHomeFragment.newInstance();
				return workspaceHomeFragment;
		}
		// Any position other than 0 returns the cached fragment, which is still null if position 0
		// was never requested.
		return workspaceHomeFragment;
	}

	@Override
	public int getCount() {
		return NUM_FRAG;
	}
}
