/*
 * Lists the account's active sessions and lets the user end one of them or all the others.
 * loadData fires ListSessionsOperation on every resume behind a cancellable progress dialog. The
 * bus subscriber, active between onStart and onStop, swaps the result into DeviceAdapter and
 * reloads after either logout event. Each logout action asks for confirmation through
 * AskConfirmDialog before firing its operation. Rows show an icon and a platform name derived from
 * the numeric platform code, and the current session's row shows the action area and a current
 * label instead of its logout icon.
 */
package vn.briveren.ott.view.activity.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.protobuf.ByteString;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.R;
import vn.briveren.ott.core.protobuf.comm.CommProfile;
import vn.briveren.ott.model.Session;
import vn.briveren.ott.operation.profile.ListSessionsOperation;
import vn.briveren.ott.operation.profile.LogoutOtherSessionsOperation;
import vn.briveren.ott.operation.profile.LogoutSessionOperation;
import vn.briveren.ott.pubsub.event.ListSessionsEvent;
import vn.briveren.ott.pubsub.event.LogoutOtherSessionsEvent;
import vn.briveren.ott.pubsub.event.LogoutSessionEvent;
import vn.briveren.ott.pubsub.subscriber.SessionManagerSubscriber;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.utils.dialog.AskConfirmDialog;
import vn.briveren.ott.utils.dialog.OnConfirmDialogAction;
import vn.briveren.ott.utils.widget.WalaImageView;
import vn.briveren.ott.view.BaseActivity;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.utilities.StringUtils;

public class DeviceManagerActivity extends BaseActivity {

	private DeviceAdapter mAdapter = null;
	private ListView mListView = null;

	/**
	 * Each field holds the latest request so its dialog's cancel listener can stop it; a new call
	 * replaces the earlier reference.
	 */
	private ListSessionsOperation listSessionsOperation = null;
	private LogoutOtherSessionsOperation logoutOtherSessions = null;
	private LogoutSessionOperation logoutSessionOperation = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setTitle(R.string.setting_devices);

		setContentView(R.layout.setting_device_manager);

		mListView = (ListView) findViewById(R.id.setting_device_list);
		mAdapter = new DeviceAdapter(getApplicationContext());
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading in onResume refreshes the list whenever the screen returns to the foreground,
		// including right after onCreate.
		loadData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart, which runs before onResume, so the subscriber is already active
		// when the first loadData fires.
		AppBusManager.getInstance().register(sessionManagerSubscriber);
	}

	@Override
	public void onStop() {
		AppBusManager.getInstance().unregister(sessionManagerSubscriber);
		super.onStop();
	}

	private SessionManagerSubscriber sessionManagerSubscriber = new SessionManagerSubscriber() {
		@Override
		@Subscribe(threadMode = ThreadMode.MAIN)
		public void handleListSession(ListSessionsEvent event) {
			// Results arrive on the main thread, so the adapter can be changed directly.
			mAdapter.swapDatasource(event.getArrayList());
			mAdapter.notifyDataSetChanged();
		}

		@Override
		@Subscribe(threadMode = ThreadMode.MAIN)
		public void handleLogoutSession(LogoutSessionEvent event) {
			// Both logout handlers fire a new ListSessionsOperation instead of editing the list
			// locally, so the rows come from the server's updated list.
			loadData();
		}

		@Override
		@Subscribe(threadMode = ThreadMode.MAIN)
		public void handleLogoutOtherSessions(LogoutOtherSessionsEvent event) {
			loadData();
		}
	};

	/**
	 * Creates a new operation on each call and shows the progress dialog before firing it.
	 * Cancelling the dialog stops only the most recent list request.
	 */
	private void loadData() {
		listSessionsOperation = new ListSessionsOperation();
		showProgressDialog(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				if (listSessionsOperation != null) {
					listSessionsOperation.stop();
				}
			}
		});
		listSessionsOperation.fire();
	}

	private void logoutAll() {
		// Nothing is sent until the user accepts; declining does nothing.
		AskConfirmDialog.init(getString(R.string.setting_devices_logout_all), new OnConfirmDialogAction() {
			@Override
			public void onAccept() {
				logoutOtherSessions = new LogoutOtherSessionsOperation();
				showProgressDialog(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						if (logoutOtherSessions != null) {
							logoutOtherSessions.stop();
						}
					}
				});
				logoutOtherSessions.fire();
			}

			@Override
			public void onCancel() {
			}
		}).show(getSupportFragmentManager(), "ConfirmLogoutAll");
	}

	/**
	 * sessionID is final because the dialog callback captures it. deviceName only fills the
	 * confirmation text.
	 */
	private void logout(final ByteString sessionID, String deviceName) {
		AskConfirmDialog.init(getString(R.string.setting_devices_logout_one, deviceName), new OnConfirmDialogAction() {
			@Override
			public void onAccept() {
				logoutSessionOperation = new LogoutSessionOperation(sessionID);
				showProgressDialog(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						if (logoutSessionOperation != null) {
							logoutSessionOperation.stop();
						}
					}
				});
				logoutSessionOperation.fire();
			}

			@Override
			public void onCancel() {
			}
		}).show(getSupportFragmentManager(), "ConfirmLogoutOne");
	}

	private class DeviceAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		/**
		 * Null until the first non-null swapDatasource call; meanwhile getCount returns 0, so the
		 * list shows no rows.
		 */
		private ArrayList<CommProfile.ListSessions.Session> arrayList;

		public DeviceAdapter(Context mContext) {
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return arrayList == null ? 0 : arrayList.size();
		}

		/**
		 * A null list keeps the current data and only calls notifyDataSetInvalidated. A non-null
		 * list is replaced by reference, not copied here.
		 */
		public void swapDatasource(ArrayList<CommProfile.ListSessions.Session> arrayList) {
			if (arrayList != null) {
				this.arrayList = arrayList;
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

		@Override
		public CommProfile.ListSessions.Session getItem(int i) {
			return arrayList.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The row position doubles as the id, so ids do not stay with a session across
			// reloads.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {

			ViewHolder holder;
			// Child views are looked up once per inflated row, then reused through the tag when
			// ListView recycles the row.
			if (view == null) {
				view = inflater.inflate(R.layout.setting_device_manager_item, viewGroup, false);
				holder = new ViewHolder();
				holder.action = view.findViewById(R.id.setting_device_action);
				holder.icon = (WalaImageView) view.findViewById(R.id.setting_device_icon);
				holder.logout = (WalaImageView) view.findViewById(R.id.setting_device_logout);
				holder.name = (TextView) view.findViewById(R.id.setting_device_name);
				holder.current = (TextView) view.findViewById(R.id.setting_device_current);
				holder.address = (TextView) view.findViewById(R.id.setting_device_status);
				holder.logoutAll = (Button) view.findViewById(R.id.setting_device_logout_all);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			final CommProfile.ListSessions.Session session = getItem(i);

			// platform values 0-3 are mobile, 4-7 are desktop
			switch (session.getPlatform()) {
			case 2:
				holder.icon.setImageResource(R.drawable.ic_devices_mobile);
				break;
			case 0:
				holder.icon.setImageResource(R.drawable.ic_devices_mobile);
				break;
			case 1:
				holder.icon.setImageResource(R.drawable.ic_devices_mobile);
				break;
			case 3:
				holder.icon.setImageResource(R.drawable.ic_devices_mobile);
				break;
			case 6:
				holder.icon.setImageResource(R.drawable.ic_devices_desktop);
				break;
			case 4:
				holder.icon.setImageResource(R.drawable.ic_devices_desktop);
				break;
			case 7:
				holder.icon.setImageResource(R.drawable.ic_devices_desktop);
				break;
			case 5:
				holder.icon.setImageResource(R.drawable.ic_devices_desktop);
				break;
			default:
				break;
			}

			String platForm;
			// The codes map as follows: 0 BLACKBERRY, 1 IOS, 2 ANDROID, 3 WINPHONE, 4 MACX, 5
			// WINDOWS, 6 LINUX. Code 7 and any unknown code fall back to OTHER. For example,
			// platform 5 puts "WINDOWS" between the device name and the platform name.
			switch (session.getPlatform()) {
				case 2: {
					platForm = Session.Platform.ANDROID.name();
					break;
				}
				case 0: {
					platForm = Session.Platform.BLACKBERRY.name();
					break;
				}
				case 1: {
					platForm = Session.Platform.IOS.name();
					break;
				}
				case 3: {
					platForm = Session.Platform.WINPHONE.name();
					break;
				}
				case 6: {
					platForm = Session.Platform.LINUX.name();
					break;
				}
				case 4: {
					platForm = Session.Platform.MACX.name();
					break;
				}
				case 7: {
					platForm = Session.Platform.OTHER.name();
					break;
				}
				case 5: {
					platForm = Session.Platform.WINDOWS.name();
					break;
				}
				default: {
					platForm = Session.Platform.OTHER.name();
					break;
				}
			}
			// device name + platform + platform name + version
			holder.name.setText(session.getDeviceName() + " " + platForm + " " + session.getPlatformName() + " " + session.getPlatformVersion());
			// location + timeLogin
			holder.address.setText(StringUtils.isEmpty(session.getLocation()) ? Utils.convertTimestampToDate(session.getTimeLogin())
					: session.getLocation() + " - " + Utils.convertTimestampToDate(session.getTimeLogin()));

			// The current device's row hides its own logout icon and address and shows the current
			// label and action area, so this session cannot be ended from its own row.
			if (session.getOwnerSession()) {
				holder.action.setVisibility(View.VISIBLE);
				holder.logout.setVisibility(View.GONE);
				holder.address.setVisibility(View.GONE);
				holder.current.setVisibility(View.VISIBLE);
			} else {
				holder.action.setVisibility(View.GONE);
				holder.logout.setVisibility(View.VISIBLE);
				holder.address.setVisibility(View.VISIBLE);
				holder.current.setVisibility(View.GONE);
			}

			// Listeners are set on every bind, not only when a row is inflated, so a recycled row
			// captures the session now at this position.
			holder.logout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DeviceManagerActivity.this.logout(session.getSessionId(), session.getDeviceName());
				}
			});

			// Every bound row wires the log-out-all button to the same confirmation flow.
			holder.logoutAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DeviceManagerActivity.this.logoutAll();
				}
			});

			return view;
		}

		/**
		 * Caches a row's child views; each row stores its holder in its tag.
		 */
		class ViewHolder {
			View action;
			WalaImageView icon;
			WalaImageView logout;
			TextView name;
			TextView current;
			TextView address;
			Button logoutAll;
		}
	}
}
