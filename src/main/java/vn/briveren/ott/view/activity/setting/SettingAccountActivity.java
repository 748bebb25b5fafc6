/*
 * Shows account settings as a list of menu rows in a fragment placed in the activity's content
 * view. The fragment builds four menu entries, sorts them, hands them to the shared more-screen
 * list adapter, and maps each row click to an action. Those actions are change password, devices,
 * delete account after a confirmation, and the blocked list. The tapped row index is compared
 * directly with the MENU constants, so the list order and the constant values must agree.
 */
package vn.briveren.ott.view.activity.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import vn.briveren.ott.R;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.component.ViewManager;
import vn.briveren.ott.utils.dialog.AskConfirmDialog;
import vn.briveren.ott.utils.dialog.OnConfirmDialogAction;
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.BaseFragment;
import vn.briveren.ott.view.activity.BlockedListActivity;
import vn.briveren.ott.view.fragment.MoreScreenFragment;

public class SettingAccountActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, SettingAccountFragment.newInstance()).commit();
        setTitle(R.string.setting_account);
    }

    public static class SettingAccountFragment extends BaseFragment {
        /**
         * Menu ids, also used as the expected row indexes 0 to 3 in the click handler.
         */
        public static final int MENU_CHANGE_PASSWORD = 0;
        public static final int MENU_DEVICES = 1;
        public static final int MENU_DELETE_ACCOUNT = 2;
        public static final int MENU_BLOCKED_LIST = 3;
        /**
         * Menu entries for the list. They live as long as the fragment instance, not its view.
         */
        private ArrayList<MoreScreenFragment.MoreScreenFunction> menuItems = new ArrayList<>();
        private ListView mListView = null;
        private MoreScreenFragment.ListMenuFunctionAdapter mAdapter = null;

        public static Fragment newInstance() {
            return new SettingAccountFragment();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.more_screen, container, false);
            mListView = (ListView) v.findViewById(R.id.more_screen_list);
            // The adapter is created with the view and stays empty until onActivityCreated fills
            // it.
            mAdapter = new MoreScreenFragment.ListMenuFunctionAdapter(getActivity());
            mListView.setAdapter(mAdapter);
            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            ViewCompat.setNestedScrollingEnabled(mListView, true);
            // Fills the list only when it is empty, so a second onActivityCreated on the same
            // instance does not add the four entries again.
            if (menuItems.size() == 0) {
                menuItems.add(new MoreScreenFragment.MoreScreenFunction(MENU_CHANGE_PASSWORD, R.string.app_setting_change_password, R.drawable.ic_more_change_password));
                menuItems.add(new MoreScreenFragment.MoreScreenFunction(MENU_DEVICES, R.string.setting_devices, R.drawable.ic_setting_device));
                menuItems.add(new MoreScreenFragment.MoreScreenFunction(MENU_DELETE_ACCOUNT, R.string.app_setting_delete_account, R.drawable.ic_swip_delete));
                menuItems.add(new MoreScreenFragment.MoreScreenFunction(MENU_BLOCKED_LIST, R.string.block_list, R.drawable.ic_eye_blocked));
            }
            // Orders the entries ascending by getPosition. The click handler switches on the row
            // index, so after this sort row n must hold the entry with id n, or a tap opens
            // another entry's screen.
            Collections.sort(menuItems, new Comparator<MoreScreenFragment.MoreScreenFunction>() {
                @Override
                public int compare(MoreScreenFragment.MoreScreenFunction o1, MoreScreenFragment.MoreScreenFunction o2) {
                    return o1.getPosition() - o2.getPosition();
                }
            });
            mAdapter.swapDatasource(menuItems);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case MENU_CHANGE_PASSWORD: {
                            ViewManager.getInstance().showPage(ChangePasswordActivity.class);
                            break;
                        }
                        case MENU_DEVICES: {
                            ViewManager.getInstance().showPage(DeviceManagerActivity.class);
                            break;
                        }
                        case MENU_DELETE_ACCOUNT: {
                            // Deleting asks first. The message is formatted with the current
                            // profile's name, accepting opens the delete account screen, and
                            // cancelling does nothing. The dialog is shown with the logout string
                            // as its fragment tag.
                            AskConfirmDialog.init(String.format(getString(R.string.delete_account_dialog_confirm), SessionManager.getInstance().getProfile().getName()), new OnConfirmDialogAction() {
                                @Override
                                public void onAccept() {
                                    ViewManager.getInstance().showPage(DeleteAccountActivity.class);
                                }

                                @Override
                                public void onCancel() {
                                }
                            }).show(getFragmentManager(), getString(R.string.logout));
                            break;
                        }
                        case MENU_BLOCKED_LIST: {
                            ViewManager.getInstance().showPage(BlockedListActivity.class);
                            break;
                        }
                    }
                }
            });
        }
    }
}
