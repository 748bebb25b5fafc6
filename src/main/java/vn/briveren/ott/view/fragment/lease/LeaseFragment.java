/*
 * Shows the lease screen and turns its three entries into navigation. onCreateView inflates the
 * layout and keeps the three entry views, then onActivityCreated gives each one a click listener
 * that asks the shared ViewManager to open a different activity page. The listeners rely on the
 * fields having been filled by onCreateView first.
 */
package vn.briveren.ott.view.fragment.lease;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vn.briveren.ott.R;
import vn.briveren.ott.component.ViewManager;
import vn.briveren.ott.view.activity.lease.LeaseMyTempActivity;
import vn.briveren.ott.view.activity.lease.LeaseNewActivity;
import vn.briveren.ott.view.activity.lease.LeaseTempActivity;
import vn.briveren.ott.view.fragment.HomeFragment;

public class LeaseFragment extends HomeFragment {

    private View mMyNumber;
    private View mTempNumber;
    private View mNewNumber;

    /**
     * Creates the fragment without an arguments bundle, so nothing is passed in.
     */
    public static LeaseFragment newInstance() {
        LeaseFragment fragment = new LeaseFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to the container itself.
        View view = inflater.inflate(R.layout.lease, container, false);
        mMyNumber = view.findViewById(R.id.lease_my_number);
        mTempNumber = view.findViewById(R.id.lease_temp_number);
        mNewNumber = view.findViewById(R.id.lease_new_number);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the three fields are already set here; each click opens one
        // page class through the ViewManager singleton.
        mMyNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewManager.getInstance().showPage(LeaseMyTempActivity.class);
            }
        });
        mTempNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewManager.getInstance().showPage(LeaseTempActivity.class);
            }
        });
        mNewNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewManager.getInstance().showPage(LeaseNewActivity.class);
            }
        });
    }

}
