/*
 * Shows a single chat feature panel (emoji, camera, gallery, sticker, contact, location or voice),
 * chosen by an integer index given at creation. onActivityCreated reads the index back from the
 * arguments. setFragment maps the index to a new feature fragment, and a child fragment
 * transaction puts that fragment into the more_feature_view_pager container. Calls from outside
 * that carry the slide offset or the expanded state, or that ask for the scrollable view, are
 * passed to that one feature fragment. They take effect only after onCreateView has set mViewPager
 * and a feature was chosen.
 */
package vn.briveren.ott.view.fragment.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.view.fragment.chat.emoticon.EmojiFragment;
import vn.briveren.ott.view.fragment.chat.features.BaseMoreFeatureFragment;
import vn.briveren.ott.view.fragment.chat.features.CameraFragment;
import vn.briveren.ott.view.fragment.chat.features.ContactFragment;
import vn.briveren.ott.view.fragment.chat.features.GalleryFragment;
import vn.briveren.ott.view.fragment.chat.features.LocationFragment;
import vn.briveren.ott.view.fragment.chat.features.StickerFragment;
import vn.briveren.ott.view.fragment.chat.features.VoiceFragment;

public class MoreChatFragment extends BaseChatActionFragment {
    /**
     * The constants list the seven features in the same order as indices 0 to 6 in setFragment, so
     * a constant's ordinal() is its matching index.
     */
    public enum TypeMoreChat {
        MORE_EMOTICON, MORE_CAMERA, MORE_GALLERY, MORE_STICKER, MORE_CONTACT, MORE_LOCATION, MORE_VOICE
    }

    private TypeMoreChat mType = null;

    private ProgressBar mProgress;
    private ViewPager mViewPager;
    private BaseMoreFeatureFragment mMoreFragment;
    private boolean isFullExpanded;
    /**
     * -1 means no feature was chosen, and onActivityCreated then skips setFragment.
     */
    private int position = -1;

    /**
     * The index is kept in the field and in the fragment arguments, so it survives recreation.
     */
    public static MoreChatFragment newInstance(int position) {
        MoreChatFragment moreChatFragment = new MoreChatFragment();
        moreChatFragment.position = position;
        Bundle args = new Bundle();
        args.putInt("position", position);
        moreChatFragment.setArguments(args);
        return moreChatFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_chat_more, container, false);

        mProgress = (ProgressBar) view.findViewById(R.id.progress_bar);
        mViewPager = (ViewPager) view.findViewById(R.id.more_feature_view_pager);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // After the fragment is recreated, the field is back to -1 and only the arguments still
        // hold the index. A missing key also gives -1.
        if (getArguments() != null) position = getArguments().getInt("position", -1);
        // With -1 the progress bar stays visible and nothing is attached. Any other value hides
        // the progress bar, even an unknown index that maps to null.
        if (position != -1) setFragment(position);
        AppLog.tagApp().detailError("Position: " + position);

        // A null mMoreFragment, from -1 or an index outside 0 to 6, means no transaction is run.
        if (mMoreFragment != null)
            getChildFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .replace(R.id.more_feature_view_pager, mMoreFragment).commit();
    }


    /**
     * This must run after onCreateView because it uses mProgress. For example, 5 gives a
     * LocationFragment created with false, and 7 clears mMoreFragment to null.
     */
    private void setFragment(int position) {
        //Tắt progress
        mProgress.setVisibility(View.GONE);
        switch (position) {
            case 0: {
                mMoreFragment = EmojiFragment.newInstance();
            }
            break;
            case 1: {
                mMoreFragment = CameraFragment.newInstance();
            }
            break;
            case 2: {
                mMoreFragment = GalleryFragment.newInstance();
            }
            break;
            case 3: {
                mMoreFragment = StickerFragment.newInstance();
            }
            break;
            case 4: {
                mMoreFragment = ContactFragment.newInstance();
            }
            break;
            case 5: {
                mMoreFragment = LocationFragment.newInstance(false);
            }
            break;
            case 6: {
                mMoreFragment = VoiceFragment.newInstance();
            }
            break;
            default: {
                mMoreFragment = null;
            }
            break;
        }
    }

    /**
     * A null mViewPager means onCreateView has not run yet, so the call is dropped.
     */
    public void setSlideUp(float slideOffset) {
        if (mViewPager != null && mMoreFragment != null)
            mMoreFragment.setSlideUp(slideOffset);
    }

    /**
     * The position argument is not read, because the single feature fragment always receives the
     * state.
     */
    private void setExpandedStateForCurrentScrollView(int position, boolean isFullExpanded) {
        if (mMoreFragment != null)
            mMoreFragment.setExpandedStateForCurrentScrollView(isFullExpanded);
    }

    /**
     * The flag is stored only when the view exists. The pager index is passed on but does not
     * select anything.
     */
    public void setExpandedStateForCurrentScrollView(boolean isFullExpanded) {
        if (mViewPager != null) {
            this.isFullExpanded = isFullExpanded;
            setExpandedStateForCurrentScrollView(mViewPager.getCurrentItem(), isFullExpanded);
        }
    }


    /**
     * Returns null before onCreateView, or when no feature fragment was set.
     */
    public View getCurrentScrollableView() {
        if (mViewPager != null)
            return getScrollableView();
        return null;
    }

    private View getScrollableView() {
        return mMoreFragment != null ? mMoreFragment.getScrollableView() : null;
    }

}
