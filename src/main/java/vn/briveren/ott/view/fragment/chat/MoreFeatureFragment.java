/*
 * Hosts every chat feature panel as a page of a swipeable pager with a tab strip.
 * onActivityCreated builds the adapter in a fixed order, adding the camera page only when
 * Utils.checkCameraHardware is true, and hands the adapter to the listener. A later setAdapter
 * call attaches the adapter to the pager once, hides the progress bar, wires the tab strip to a
 * page listener and moves to the requested page. Page selection, slide offset, expanded state and
 * scrollable-view lookups all go to the adapter's fragment at the current pager index.
 * isFullExpanded is shared between the public setter and the page listener, so a newly selected
 * page gets the last expanded state.
 */
package vn.briveren.ott.view.fragment.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import vn.briveren.ott.R;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.utils.widget.PagerSlidingTabStrip;
import vn.briveren.ott.utils.widget.SwipeControllViewPager;
import vn.briveren.ott.view.fragment.chat.emoticon.EmojiFragment;
import vn.briveren.ott.view.fragment.chat.features.BaseMoreFeatureFragment;
import vn.briveren.ott.view.fragment.chat.features.CameraFragment;
import vn.briveren.ott.view.fragment.chat.features.ContactFragment;
import vn.briveren.ott.view.fragment.chat.features.GalleryFragment;
import vn.briveren.ott.view.fragment.chat.features.LocationFragment;
import vn.briveren.ott.view.fragment.chat.features.StickerFragment;
import vn.briveren.ott.view.fragment.chat.features.VoiceFragment;

public class MoreFeatureFragment extends BaseChatActionFragment {

    private ProgressBar mProgress;
    private SwipeControllViewPager mViewPager;
    private MoreFeaturePagerAdapter mPagerAdapter;
    /**
     * This is the last expanded state set from outside, and it is reapplied to each page as it is
     * selected.
     */
    private boolean isFullExpanded;

    public static MoreFeatureFragment newInstance() {
        return new MoreFeatureFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_chat_more_feature, container, false);

        mProgress = (ProgressBar) view.findViewById(R.id.progress_bar);
        mViewPager = (SwipeControllViewPager) view.findViewById(R.id.more_feature_view_pager);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Pages are nested fragments under the child fragment manager. Every method below that
        // reads mPagerAdapter needs this method to have run first.
        mPagerAdapter = new MoreFeaturePagerAdapter(getChildFragmentManager());
        mPagerAdapter.addFragment(EmojiFragment.newInstance(), getString(R.string.message), R.drawable.ic_chat_text_pressed, R.drawable.ic_chat_text_normal);
        // Whether the camera page exists shifts the page indices. With a camera, the gallery is
        // page 2 and the voice page is 6. Without one, they are 1 and 5, so callers' positions
        // must follow the same order.
        if (Utils.checkCameraHardware(getActivity())) {
            mPagerAdapter.addFragment(CameraFragment.newInstance(), getString(R.string.camera), R.drawable.ic_chat_camera_pressed, R.drawable.ic_chat_camera_normal);
        }
        mPagerAdapter.addFragment(GalleryFragment.newInstance(), getString(R.string.gallery), R.drawable.ic_chat_image_pressed, R.drawable.ic_chat_image_normal);
        mPagerAdapter.addFragment(StickerFragment.newInstance(), getString(R.string.sticker), R.drawable.ic_chat_sticker_pressed, R.drawable.ic_chat_sticker_normal);
        mPagerAdapter.addFragment(ContactFragment.newInstance(), getString(R.string.contact), R.drawable.ic_chat_contact_pressed, R.drawable.ic_chat_contact_normal);
        mPagerAdapter.addFragment(LocationFragment.newInstance(false), getString(R.string.location), R.drawable.ic_chat_location_pressed, R.drawable.ic_chat_location_normal);
        mPagerAdapter.addFragment(VoiceFragment.newInstance(), getString(R.string.voice), R.drawable.ic_chat_voice_pressed, R.drawable.ic_chat_voice_normal);

        mViewPager.setOffscreenPageLimit(0);
        // The adapter goes to the listener here, before setAdapter attaches it to the pager.
        mChatActionListener.onSetupFakeMoreFeaturePagerTabStrip(mPagerAdapter);
    }

    /**
     * Only the first call after the adapter is built does anything. Once the pager has an adapter,
     * later calls are ignored, even with another position.
     */
    public void setAdapter(final int position) {
        if (mViewPager != null && mViewPager.getAdapter() == null) {
            mProgress.setVisibility(View.GONE);
            mViewPager.setAdapter(mPagerAdapter);
            mChatActionListener.onSetupMoreFeaturePagerTabStrip(mViewPager, new ViewPager.OnPageChangeListener() {
                // Tracks the previous scroll state so that onPageScrollStateChanged can detect
                // changes between states.
                private int mPreviousState = ViewPager.SCROLL_STATE_IDLE;

                @Override
                public void onPageSelected(int position) {
                    // Page 0 is the emoji page. Selecting it flips the keyboard: it is hidden if
                    // visible and shown otherwise.
                    if (position == 0) {
                        if (mChatActionListener.onVisibilityKeyboard())
                            mChatActionListener.onHideKeyboard();
                        else mChatActionListener.onShowKeyboard();
                    }
                    // The listener first gets the new page's scrollable view and index. Then the
                    // stored expanded state is pushed to that page, and the page is told it is
                    // selected.
                    mChatActionListener.onUpdateScrollableView(getScrollableView(position));
                    mChatActionListener.onMoreFeaturePageSelected(position);
                    setExpandedStateForCurrentScrollView(position, isFullExpanded);
                    MoreFeatureFragment.this.setPageSelected(position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Lock the sliding panel while the pager is being dragged
                    if (mPreviousState == ViewPager.SCROLL_STATE_IDLE) {
                        // On a swipe, IDLE to DRAGGING turns panel touch off, then DRAGGING to
                        // SETTLING and SETTLING to IDLE turn it back on. A programmatic scroll
                        // goes IDLE to SETTLING, which changes nothing, and then SETTLING to IDLE
                        // turns touch on.
                        if (state == ViewPager.SCROLL_STATE_DRAGGING)
                            mChatActionListener.setSlidingUpPanelTouchEnabled(false);
                    } else if (state == ViewPager.SCROLL_STATE_IDLE || state == ViewPager.SCROLL_STATE_SETTLING)
                        mChatActionListener.setSlidingUpPanelTouchEnabled(true);

                    // The update must follow the checks, because they compare against the state
                    // from the previous call.
                    mPreviousState = state;
                }
            });
            // The scroll is smooth, and it moves to a position that follows the page order built
            // in onActivityCreated.
            mViewPager.setCurrentItem(position, true);
        }
    }

    public View getCurrentScrollableView() {
        if (mViewPager != null)
            return getScrollableView(mViewPager.getCurrentItem());
        return null;
    }

    /**
     * getItem returns the fragment instance kept in the adapter's list, not a new one. A position
     * outside the list throws IndexOutOfBoundsException.
     */
    private View getScrollableView(int position) {
        BaseMoreFeatureFragment baseFeatureFragment = mPagerAdapter.getItem(position);
        return baseFeatureFragment != null ? baseFeatureFragment.getScrollableView() : null;
    }

    /**
     * The flag is stored so that pages selected later receive the same state. Before onCreateView,
     * the call is dropped.
     */
    public void setExpandedStateForCurrentScrollView(boolean isFullExpanded) {
        if (mViewPager != null) {
            this.isFullExpanded = isFullExpanded;
            setExpandedStateForCurrentScrollView(mViewPager.getCurrentItem(), isFullExpanded);
        }
    }

    private void setExpandedStateForCurrentScrollView(int position, boolean isFullExpanded) {
        final BaseMoreFeatureFragment baseFeatureFragment = mPagerAdapter.getItem(position);
        if (baseFeatureFragment != null)
            baseFeatureFragment.setExpandedStateForCurrentScrollView(isFullExpanded);
    }

    /**
     * Does nothing before onCreateView sets mViewPager.
     */
    public void setPagingEnabled(boolean isEnabled) {
        if (mViewPager != null)
            mViewPager.setPagingEnabled(isEnabled);
    }

    /**
     * The page listener also calls this after every page change, so each page is told when it
     * becomes current.
     */
    public void setPageSelected(int position) {
        final BaseMoreFeatureFragment baseFeatureFragment = mPagerAdapter.getItem(position);
        if (baseFeatureFragment != null) {
            baseFeatureFragment.setPageSelected();
        }
    }

    /**
     * Only the page at the pager's current index gets the offset.
     */
    public void setSlideUp(float slideOffset) {
        if (mViewPager != null) {
            final BaseMoreFeatureFragment baseFeatureFragment = mPagerAdapter.getItem(mViewPager.getCurrentItem());
            if (baseFeatureFragment != null) {
                baseFeatureFragment.setSlideUp(slideOffset);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Four parallel lists hold the pages, and addFragment keeps them aligned, so index i in each
     * list belongs to the same page. Counts, fragments, titles and icons are all read by that
     * index.
     */
    public static class MoreFeaturePagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
        private ArrayList<String> titles = new ArrayList<>();
        private ArrayList<Integer> icons = new ArrayList<>();
        private ArrayList<Integer> implicitIcons = new ArrayList<>();
        private ArrayList<BaseMoreFeatureFragment> fragments = new ArrayList<BaseMoreFeatureFragment>();

        public MoreFeaturePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            fragments.clear();
        }

        /**
         * Returns the adapter so that calls can be chained. Pages appear in the order they are
         * added.
         */
        public MoreFeaturePagerAdapter addFragment(BaseMoreFeatureFragment fragment, String title, int icon,
                                                  int iconImplicit) {
            fragments.add(fragment);
            titles.add(title);
            icons.add(icon);
            implicitIcons.add(iconImplicit);
            return this;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public BaseMoreFeatureFragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getPageIconResId(int position) {
            // Returns the first icon given to addFragment, which onActivityCreated fills with the
            // pressed drawables.
            return icons.get(position);
        }

        @Override
        public int getPageIconResIdImplicit(int position) {
            // Returns the second icon given to addFragment, which onActivityCreated fills with the
            // normal drawables.
            return implicitIcons.get(position);
        }

        @Override
        public String getPageStringResId(int position) {
            return titles.get(position);
        }
    }
}
