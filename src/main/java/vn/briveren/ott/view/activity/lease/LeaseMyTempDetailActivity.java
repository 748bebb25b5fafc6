/*
 * Shows one temporary number and lets the user rename it, set it as default, renew it or
 * unregister it. onCreate reads the number from the "id" extra and loads the record from the local
 * database, finishing early if anything is missing. showDetail fills the views and rebinds every
 * click listener each time it runs. Renew, unregister and the Save menu action each start an
 * operation behind a cancelable progress dialog. Results come back on the app bus to
 * leaseSubscriber, registered from onStart to onStop. On success it replaces tempPhone and
 * redraws; on failure it shows a message. Editing the alias only changes the label until Save is
 * pressed.
 */
package vn.briveren.ott.view.activity.lease;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.common.base.CharMatcher;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.model.lease.TempPhone;
import vn.briveren.ott.operation.lease.RenewMyNumberOperation;
import vn.briveren.ott.operation.lease.UnregisterMyNumberOperation;
import vn.briveren.ott.operation.lease.UpdateMyNumberOperation;
import vn.briveren.ott.pubsub.event.LeaseRenewEvent;
import vn.briveren.ott.pubsub.event.LeaseUnRegisterEvent;
import vn.briveren.ott.pubsub.event.LeaseUpdateTempPhoneEvent;
import vn.briveren.ott.pubsub.subscriber.LeaseSubscriber;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.utils.dialog.AskConfirmDialog;
import vn.briveren.ott.utils.dialog.EditTextDialog;
import vn.briveren.ott.utils.dialog.NotificationDialog;
import vn.briveren.ott.utils.dialog.OnConfirmDialogAction;
import vn.briveren.ott.utils.dialog.OnEditDialogAction;
import vn.briveren.ott.utils.dialog.OnNotificationDialogAction;
import vn.briveren.ott.view.BaseActivity;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.utilities.StringUtils;
import vn.jalvaro.core.move.utilities.ToastUtils;

public class LeaseMyTempDetailActivity extends BaseActivity  {
	private SwipeRefreshLayout mSwipeLayout;
	private ImageView mIcon;
	private TextView mAlias;
	private TextView mType;
	private TextView mNumber;
	private TextView mPrice;
	private TextView mCreatedDate;
	private TextView mExpiredDate;
	private TextView mExpiredDateTitle;
	private Switch mDefault;
	private TextView mDestroy;
	private Button mExtend;
	/**
	 * The number taken from the "id" extra; it is the key for the local lookup.
	 */
	private String tempPhoneNumber;
	/**
	 * The record being shown and the source of the number for each action. It is replaced by the
	 * record returned after a successful renew or update.
	 */
	private TempPhone tempPhone;
	/**
	 * Held in fields so the progress dialog's cancel listener can stop the operation in flight.
	 * Each new action overwrites the field.
	 */
	private UnregisterMyNumberOperation unregisterMyNumberOperation = null;
	private UpdateMyNumberOperation updateMyNumberOperation = null;
	private RenewMyNumberOperation renewMyNumberOperation = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTitle(R.string.lease_detail);    
        this.setContentView(R.layout.lease_my_temp_detail);
          
        Bundle bundle = getIntent().getExtras();
        // Without extras there is no number to show, so the screen closes at once.
        if (bundle == null) {
			this.finish();
			return;
		}
        
        if (bundle != null || bundle.containsKey("id")) {
			tempPhoneNumber = bundle.getString("id");
		} 
        
        // A missing or empty number is logged and closes the screen before any view is touched.
        if (tempPhoneNumber == null || TextUtils.isEmpty(tempPhoneNumber) || tempPhoneNumber.length() <= 0) {
        	AppLog.tagApp().detailError("Tel: id null");
        	this.finish();
        	return;
        }
        
		// The record comes from the local database, not the server; if it is not stored, the
		// screen closes.
		tempPhone = SqlDatabaseManager.getInstance().getTempPhone(tempPhoneNumber);
        if(tempPhone == null) {
        	AppLog.tagApp().detailError("NULL: " + tempPhoneNumber);
        	this.finish();
        	return;
        }
        
        mSwipeLayout = (SwipeRefreshLayout) this.findViewById(R.id.lease_my_temp_scroll);
        mIcon = (ImageView) this.findViewById(R.id.lease_my_temp_detail_icon);
		mAlias = (TextView) this.findViewById(R.id.lease_my_temp_detail_alias);
		mType = (TextView) this.findViewById(R.id.lease_my_temp_detail_type_value);
		mNumber = (TextView) this.findViewById(R.id.lease_my_temp_detail_number_value);
		mPrice = (TextView) this.findViewById(R.id.lease_my_temp_detail_price_value);
		mCreatedDate = (TextView) this.findViewById(R.id.lease_my_temp_detail_created_date_value);
		mExpiredDate = (TextView) this.findViewById(R.id.lease_my_temp_detail_expired_date_value);
		mExpiredDateTitle = (TextView) this.findViewById(R.id.lease_my_temp_detail_expired_date_key);
		mDefault = (Switch) this.findViewById(R.id.lease_my_temp_detail_default);
		mDestroy = (TextView) this.findViewById(R.id.lease_my_temp_detail_destroy);
		mExtend = (Button) this.findViewById(R.id.lease_detail_setup_extend);
		// Pull-to-refresh only redraws; nothing is reloaded. The tempPhone field holds the
		// latest record, replaced after a successful renew or update.
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mSwipeLayout.setRefreshing(false);
				showDetail(tempPhone);
			}
		});
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// The first draw also happens here, since onCreate does not call showDetail.
		showDetail(tempPhone);
	}

	/**
	 * The parameter shadows the field, and the listeners bound here capture the record passed in.
	 * Each call is made with the current field value, so after an update the new listeners act on
	 * the new record. setOnClickListener replaces the old listeners, so repeated calls do not
	 * stack them.
	 */
	private void showDetail(final TempPhone tempPhone) {
		if (StringUtils.isEmpty(tempPhone.getAlias())) {
			mAlias.setText("+" + tempPhone.getNumber());
		} else {
			mAlias.setText(tempPhone.getAlias());
		}
		
		// Tariff id 8 selects one type text and icon; every other id gets the other pair.
		if (tempPhone.getTariff().getId() == 8) {
			mType.setText(R.string.lease_good_lease_text);
			mIcon.setImageResource(R.drawable.lease_temp_number_icon);
		} else {
			mType.setText(R.string.lease_good_number_text);
			mIcon.setImageResource(R.drawable.lease_new_number_icon);
		}
		mNumber.setText("+" + tempPhone.getNumber());
		// The tariff's per-date price is shown exactly as it is stored.
		mPrice.setText(tempPhone.getTariff().getPricePerDate());
		mCreatedDate.setText(Utils.convertToMonthDayYearFormat(tempPhone.getCreateDate()));
		mExpiredDate.setText(Utils.convertToMonthDayYearFormat(tempPhone.getExpireDate()));
		mDefault.setChecked(tempPhone.isDefault());
		
		mExtend.setVisibility(View.GONE);
		// The renew button shows only for tariff id 8. Visibility is set on every call because
		// showDetail runs again after renew and update.
		if (tempPhone.getTariff().getId() != 8) {
			mExtend.setVisibility(View.GONE);
		} else {
			mExtend.setVisibility(View.VISIBLE);
			mExtend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// Starts from the generic confirm text and switches to the formatted one with
                	// the number and the per-date price when a tariff is present.
                	String content = LeaseMyTempDetailActivity.this.getString(R.string.lease_renew_my_number_confirm_no_info);
        			if (tempPhone.getTariff() != null) {
        				content = LeaseMyTempDetailActivity.this.getString(R.string.lease_renew_my_number_confirm, tempPhone.getNumber(), tempPhone.getTariff().getPricePerDate());
        			}
        			
                	AskConfirmDialog renewConfirm = AskConfirmDialog.init(content, new OnConfirmDialogAction() {
						@Override
						public void onAccept() {
							// The renew request is sent only when the user accepts the dialog.
							LeaseMyTempDetailActivity.this.renew(tempPhone.getNumber());
						}

						@Override
						public void onCancel() {
							
						}
					});
                	renewConfirm.show(LeaseMyTempDetailActivity.this.getSupportFragmentManager(), "confirm-renew-temp");
                }
            });
		}
		
		mAlias.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditTextDialog aliasDialog = EditTextDialog.init(getString(R.string.display_name_hint), null, new OnEditDialogAction() {
					@Override
					public void onEdited(String data) {
						// The input is trimmed, then each inner run of whitespace becomes one
						// space. For example, "  my   line " becomes "my line".
						data = CharMatcher.WHITESPACE.trimFrom(data);
                        String alias = CharMatcher.WHITESPACE.collapseFrom(data, ' ');
                        if (TextUtils.isEmpty(alias)) {
                        	// Input that is empty or only whitespace leaves the label unchanged
                        	// and shows a toast.
                        	ToastUtils.showShortToast(getApplicationContext(), R.string.error_no_input);
                        } else {
                        	// Only the label changes here; save() later reads the alias from this
                        	// label.
                        	mAlias.setText(alias);
                        }
					}

					@Override
					public void onCancel() {
						
					}
				}, 25);
				aliasDialog.show(getSupportFragmentManager(), "alias");
			}
		});
		
		mDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isChecked already reflects the toggle from this click. save() also reads the
				// switch, so Save sends the new default state.
				setDefault(tempPhone.getNumber(), mDefault.isChecked());
			}
		});
		
		mDestroy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AskConfirmDialog confirmDialog = AskConfirmDialog.init(getString(R.string.lease_destroy_number_warning), new OnConfirmDialogAction() {
					@Override
					public void onAccept() {
						// The unregister request is sent only after the warning dialog is
						// accepted.
						destroyNumber(tempPhone.getNumber());
					}

					@Override
					public void onCancel() {
						
					}
				});
				
				confirmDialog.show(getSupportFragmentManager(), getString(R.string.import_contact));
			}
		});
	}
	
	private void setDefault(String number, boolean isDefault) {
		
	}
	
	private void destroyNumber(String number) {
		// The request carries the signed-in profile's tel together with the leased number.
		unregisterMyNumberOperation = new UnregisterMyNumberOperation(SessionManager.getInstance().getProfile().getTel(), number);
		// The progress dialog is shown before the operation fires; cancelling it stops the
		// operation.
		showProgressDialog(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (unregisterMyNumberOperation != null) {
					unregisterMyNumberOperation.stop();
				}
			}
		});
		unregisterMyNumberOperation.fire();
	}
	
	private void renew(String number) {
		renewMyNumberOperation = new RenewMyNumberOperation(SessionManager.getInstance().getProfile().getTel(), number);
		showProgressDialog(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (renewMyNumberOperation != null) {
					renewMyNumberOperation.stop();
				}
			}
		});
		renewMyNumberOperation.fire();
	}
	
	/**
	 * Sends the alias and default flag as shown in the views. An alias equal to "+" plus the
	 * number, with an unchanged default, counts as no change, because that label is what
	 * showDetail shows when there is no alias; with a changed default it is sent as no alias.
	 */
	private void save() {
		String alias = mAlias.getText().toString();
		boolean isDefault = mDefault.isChecked();
		// An empty label means there is nothing to send, so a snack bar is shown instead.
		if (StringUtils.isEmpty(alias)) {
			showSnackBar(R.string.lease_update_number_empty_alias);
			return;
		}

		if (alias.equals("+" + tempPhone.getNumber()) && isDefault == tempPhone.isDefault()) {
			this.showSnackBar(R.string.no_changed);
			return;
		}
		
		// The "+" number placeholder is not an alias: it goes as empty, which the request leaves out.
		updateMyNumberOperation = new UpdateMyNumberOperation(SessionManager.getInstance().getProfile().getTel(), tempPhone.getNumber(), alias.equals("+" + tempPhone.getNumber()) ? "" : alias, isDefault);
		showProgressDialog(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (updateMyNumberOperation != null) {
					updateMyNumberOperation.stop();
				}
			}
		});
		updateMyNumberOperation.fire();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Registered while started, so results that arrive while the activity is stopped are not
		// delivered here.
		AppBusManager.instance().register(leaseSubscriber);
	}

	@Override
	public void onStop() {
		AppBusManager.instance().unregister(leaseSubscriber);
		super.onStop();
	}
	
	private final LeaseSubscriber leaseSubscriber = new LeaseSubscriber() {
		
		@Subscribe(threadMode = ThreadMode.MAIN)
		@Override
		public void handleUnRegisterNumber(LeaseUnRegisterEvent unRegisterEvent) {
			// On success the screen closes only when the user dismisses the notification.
			if (unRegisterEvent.isSuccess()) {
				NotificationDialog.init(LeaseMyTempDetailActivity.this.getString(R.string.lease_unregister_number_success), new OnNotificationDialogAction() {
					@Override
					public void onAccept() {
						LeaseMyTempDetailActivity.this.finish();
					}
				}).show(getSupportFragmentManager(), getString(R.string.tips));
			} else {
				// The status text from the event is shown when present; otherwise a generic error
				// string is used.
				if (!StringUtils.isEmpty(unRegisterEvent.getStatus())) {
					showSnackBar(unRegisterEvent.getStatus());
				} else {
					showSnackBar(R.string.lease_unregister_number_error);
				}
			}
		}

		@Subscribe(threadMode = ThreadMode.MAIN)
		@Override
		public void handleRenewNumber(LeaseRenewEvent renewEvent) {
			if (renewEvent.isSuccess()) {
				showSnackBar(R.string.lease_renew_my_number_success);
				// Keeps the returned record and redraws from it.
				tempPhone = renewEvent.getTempPhone();
				showDetail(tempPhone);
			} else {
				if (!StringUtils.isEmpty(renewEvent.getStatus())) {
					showSnackBar(renewEvent.getStatus());
				} else {
					showSnackBar(R.string.lease_renew_my_number_error);
				}
			}
		}

		@Subscribe(threadMode = ThreadMode.MAIN)
		@Override
		public void handleUpdateNumber(LeaseUpdateTempPhoneEvent updateEvent) {
			if (updateEvent.isSuccess()) {
				showSnackBar(R.string.lease_update_number_success);
				// The returned record replaces the local one. The redraw resets the alias label
				// from the record, dropping any unsaved edit.
				tempPhone = updateEvent.getTempPhone();
				showDetail(tempPhone);
			} else {
				if (!StringUtils.isEmpty(updateEvent.getStatus())) {
					showSnackBar(updateEvent.getStatus());
				} else {
					showSnackBar(R.string.lease_update_number_error);
				}
			}
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu supplies the Save action handled below.
		this.getMenuInflater().inflate(R.menu.lease_my_temp_number, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Save starts the update request; every other item goes to the superclass.
		if (itemId == R.id.action_save) {
			this.save();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
