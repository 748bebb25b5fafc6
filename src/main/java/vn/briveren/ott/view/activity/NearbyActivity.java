/*
 * Shows nearby results next to a side drawer of search settings. On creation the activity puts a
 * list fragment in the main area and a settings fragment in a drawer whose height comes from app
 * resources. Depending on the location-provider check, it may also send the user to system
 * wireless or location settings. The drawer listener snapshots the stored search preferences when
 * the drawer opens and compares them when it closes, refreshing the list only if something
 * changed. Back and home close an open drawer before leaving, and the clear-location menu item is
 * passed to the list fragment.
 */
package vn.briveren.ott.view.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import vn.briveren.ott.R;
import vn.briveren.ott.component.AppPrefManager;
import vn.briveren.ott.component.AppResManager;
import vn.briveren.ott.utils.LocationUtils;
import vn.briveren.ott.utils.PlayServicesUtils;
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.fragment.NearbyListFragment;
import vn.briveren.ott.view.fragment.NearbySettingFragment;

public class NearbyActivity extends BaseActivity {
	private DrawerLayout mSettingDrawerLayout;
	private FrameLayout mSettingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PlayServicesUtils.checkGooglePlaySevices(this);
		
		setContentView(R.layout.nearby);
		setTitle(R.string.nearby);
		
		mSettingDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		
		getSupportFragmentManager().beginTransaction().replace(R.id.nearby_content, new NearbyListFragment()).commit();
		
		// Only results 1 and 3 lead anywhere: 1 opens wireless settings and 3 opens location
		// settings. Any other value leaves the user on this screen.
		int settingLocationId = LocationUtils.getShareLocationProvider(this);
		if (settingLocationId == 1) {
			LocationUtils.showWirelessSetttings(this);
		} else if (settingLocationId == 3) {
			LocationUtils.showLocationSettings(this);
		}
		
		mSettingLayout = (FrameLayout) findViewById(R.id.nearby_setting);
		ViewGroup.LayoutParams params = mSettingLayout.getLayoutParams();
		// The height is taken from AppResManager and written back through setLayoutParams so that
		// it takes effect.
		params.height = AppResManager.getInstance().getDrawerLayoutHeight();
		mSettingLayout.setLayoutParams(params);
		
		getSupportFragmentManager().beginTransaction().replace(R.id.nearby_setting, new NearbySettingFragment()).commit();
		
		mSettingDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
			// Snapshot of the search settings from the last drawer open. Only onDrawerClosed reads
			// it, so a close with no earlier open compares against Java field defaults (false and
			// 0).
			boolean oldSearchTime;
			int oldSearchGender;
			int oldSearchMinAge;
			int oldSearchMaxAge;
			boolean oldSearchDistance;
			
			@Override
			public void onDrawerStateChanged(int newState) {
				
			}
			
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				
			}
			
			@Override
			public void onDrawerOpened(View drawerView) {
				// Snapshot the current search settings, falling back to defaults
				oldSearchGender 	= 4;
				oldSearchMinAge		= 22;
				oldSearchMaxAge		= 40;
				oldSearchTime 		= false;
				oldSearchDistance	= false;
				
				// Each key is read only when present, so a missing key keeps its default; for
				// example, with no stored max age the snapshot holds 40.
				if (AppPrefManager.getInstance().hasKey("nearby_search_gender")) {
					oldSearchGender = AppPrefManager.getInstance().getInt("nearby_search_gender");
				}
				if (AppPrefManager.getInstance().hasKey("nearby_search_min_age")) {
					oldSearchMinAge = AppPrefManager.getInstance().getInt("nearby_search_min_age");
				}
				if (AppPrefManager.getInstance().hasKey("nearby_search_max_age")) {
					oldSearchMaxAge = AppPrefManager.getInstance().getInt("nearby_search_max_age");
				}
				if (AppPrefManager.getInstance().hasKey("nearby_search_time")) {
					oldSearchTime = AppPrefManager.getInstance().getBoolean("nearby_search_time");
				}
				if (AppPrefManager.getInstance().hasKey("nearby_search_distance")) {
					oldSearchDistance = AppPrefManager.getInstance().getBoolean("nearby_search_distance");
				}
			}
			
			@Override
			public void onDrawerClosed(View drawerView) {
				int newSearchGender 	= AppPrefManager.getInstance().getInt("nearby_search_gender");
				int newSearchMinAge		= AppPrefManager.getInstance().getInt("nearby_search_min_age");			
				int newSearchMaxAge		= AppPrefManager.getInstance().getInt("nearby_search_max_age");
				boolean newSearchTime 		= AppPrefManager.getInstance().getBoolean("nearby_search_time");
				boolean newSearchDistance	= AppPrefManager.getInstance().getBoolean("nearby_search_distance", false);
					
				// A difference in any one of the five values triggers a refresh. For example, a
				// min age of 22 at open and 25 at close reloads the list, while unchanged settings
				// leave the list as it is.
				if ( (oldSearchGender != newSearchGender) || (oldSearchMinAge != newSearchMinAge) 
						|| (oldSearchMaxAge != newSearchMaxAge) 
						|| (oldSearchTime != newSearchTime) || (oldSearchDistance != newSearchDistance) ) {
					
					// instanceof is false for null or for any other fragment type, so nothing
					// happens if the list fragment is not in place.
					Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.nearby_content);
					if (fragment instanceof NearbyListFragment) {
						((NearbyListFragment) fragment).onRefresh();
					}
				}
			}
		});
	}
	
	/**
	 * Opens the settings drawer when it is closed and closes it when it is open.
	 */
	public void toggleSettingLayout() {
		if (mSettingDrawerLayout.isDrawerOpen(mSettingLayout)) {
			mSettingDrawerLayout.closeDrawer(mSettingLayout);
		} else {
			mSettingDrawerLayout.openDrawer(mSettingLayout);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.nearby_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onBackPressed() {
		// Back closes an open drawer instead of leaving the activity.
		if (mSettingDrawerLayout.isDrawerOpen(mSettingLayout)) {
			mSettingDrawerLayout.closeDrawer(mSettingLayout);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home acts like back, but it finishes the activity directly.
			if (mSettingDrawerLayout.isDrawerOpen(mSettingLayout)) {
				mSettingDrawerLayout.closeDrawer(mSettingLayout);
			} else {
				finish();
			}
			break;
			
		case R.id.action_clear_location:
			// Clearing the stored location is left to the list fragment; the activity only looks
			// it up in the main content area.
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.nearby_content);
			if (fragment instanceof NearbyListFragment) {
				((NearbyListFragment) fragment).clearLocation();
			}
			break;
		}
		
		// Both handled cases still fall through to the superclass, and its result is what this
		// method returns.
		return super.onOptionsItemSelected(item);
	}
}
