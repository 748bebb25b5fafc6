/*
 * Base page with no scrollable view (null) and a FAB click that does nothing.
 */
package vn.briveren.ott.view.fragment;

import android.view.View;

import vn.briveren.ott.view.BaseActionFragment;

public class HomeFragment extends BaseActionFragment {
	public HomeFragment() {}
	public View getScrollableView(){
		return null;
	}
	public void onFABClick() {}
}
