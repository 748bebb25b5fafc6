/*
 * Provides a fragment whose only content is the more_feature_text layout; newInstance builds it
 * with no arguments, and onCreateView inflates the layout with attachToRoot false so the fragment
 * framework adds it to the container.
 */
package vn.briveren.ott.view.fragment.chat.features;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vn.briveren.ott.R;

public class TextFragment extends BaseMoreFeatureFragment {

    public static TextFragment newInstance() {
        return new TextFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.more_feature_text, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
