/*
 * A SupportMapFragment that places its inflated view inside a MapWrapper, so a listener can hear
 * when the user lifts a finger. The wrapper is what gets attached to the layout, while getView
 * returns the inner view. A listener passed before onCreateView has no wrapper to reach and is
 * dropped.
 */
package vn.briveren.ott.utils.widget.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

public class WalaMapFragment extends SupportMapFragment {

    public View mOriginalContentView;
    public MapWrapper mTouchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        mOriginalContentView = super.onCreateView(inflater, parent, savedInstanceState);
        // The wrapper becomes the fragment's root, so every touch on the content passes through
        // its dispatchTouchEvent first.
        mTouchView = new MapWrapper(getActivity());
        mTouchView.addView(mOriginalContentView);
        return mTouchView;
    }

    @Override
    public View getView() {
        return mOriginalContentView;
    }

    public void setOnUpdateMapAfterUserInteraction(MapWrapper.UpdateMapAfterUserInteraction updateMapAfterUserInteraction) {
        if (mTouchView != null) {
            mTouchView.setOnUpdateMapAfterUserInteraction(updateMapAfterUserInteraction);
        }
    }
}
