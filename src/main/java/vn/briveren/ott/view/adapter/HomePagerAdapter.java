/*
 * Provides the four home tabs: position 0 chat list, 1 call history, 2 contacts, 3 lease. Each
 * fragment comes from its newInstance once and is cached in a field, so later requests for the
 * same position return the same instance.
 */
package vn.briveren.ott.view.adapter;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;

import vn.briveren.ott.view.fragment.CallListFragment;
import vn.briveren.ott.view.fragment.ChatListFragment;
import vn.briveren.ott.view.fragment.ContactListFragment;
import vn.briveren.ott.view.fragment.HomeFragment;
import vn.briveren.ott.view.fragment.lease.LeaseFragment;

public class HomePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Page count reported to the pager; it matches the four cases in getItem, so positions 0 to 3
     * are requested.
     */
    public static final int NUM_FRAG = 4;

    private HomeFragment contactListFragment;
    private HomeFragment callHistoryFragment;
    private HomeFragment leaseFragment;
    private HomeFragment chatListFragment;
    private HomeFragment moreFragment;

    public HomePagerAdapter(FragmentActivity activity) {
        super(activity.getSupportFragmentManager());
    }

    @Override
    public HomeFragment getItem(int position) {
        switch (position) {
            case 0:
                if (chatListFragment == null) {
                    chatListFragment = ChatListFragment.newInstance();
                }
                return chatListFragment;
            case 1:
                if (callHistoryFragment == null) {
                    callHistoryFragment = CallListFragment.newInstance();
                }
                return callHistoryFragment;
            case 2:
                if (contactListFragment == null) {
                    contactListFragment = ContactListFragment.newInstance();
                }
                return contactListFragment;
            case 3:
                if (leaseFragment == null) {
                    leaseFragment = LeaseFragment.newInstance();
                }
                return leaseFragment;
            // Any other position returns the shared chat list instance rather than creating
            // another fragment.
            default:
                if (chatListFragment == null) {
                    chatListFragment = ChatListFragment.newInstance();
                }
                return chatListFragment;
        }
    }

    @Override
    public int getCount() {
        return NUM_FRAG;
    }

}
