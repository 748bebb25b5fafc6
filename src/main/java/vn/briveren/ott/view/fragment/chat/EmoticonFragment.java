/*
 * Hosts a ViewPager of emoticon pages and reports the scrollable view of the selected page to
 * mChatActionListener, which BaseChatActionFragment supplies. onActivityCreated builds the group
 * list, currently one group of type 0, and hands it to EmoticonPagerAdapter. The adapter records
 * each page fragment it creates, by position, until that page is destroyed. getScrollableView
 * reads that record, so it returns null for pages that have no live fragment.
 */
package vn.briveren.ott.view.fragment.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;

import vn.briveren.ott.R;
import vn.briveren.ott.model.others.EmoticonGroup;
import vn.briveren.ott.view.fragment.chat.emoticon.EmojiFragment;

public class EmoticonFragment extends BaseChatActionFragment {
    private ViewPager mViewPager;
    private EmoticonPagerAdapter mPagerAdapter;

    public static EmoticonFragment newInstance() {
        return new EmoticonFragment();
    }

    public EmoticonFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_chat_emoticon, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.emoticon_view_pager);
        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The child fragment manager is used because the page fragments are nested inside this
        // fragment.
        mPagerAdapter = new EmoticonPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        ArrayList<EmoticonGroup> emoticonGroups = new ArrayList<>();
        emoticonGroups.clear();

        EmoticonGroup myFavorite = new EmoticonGroup();
        // Type 0 is the value getItem checks.
        myFavorite.setGroupType(0);
        myFavorite.setIconResourceId(R.drawable.ic_emoticon_emoji);
        emoticonGroups.add(myFavorite);

        mPagerAdapter.swapData(emoticonGroups);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // May be null when the page's fragment is not recorded or is not an EmojiFragment.
                View view = getScrollableView(position);
                mChatActionListener.onUpdateScrollableView(view);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    public View getCurrentScrollableView() {
        return getScrollableView(mViewPager.getCurrentItem());
    }

    private View getScrollableView(int position) {
        Fragment fragment = mPagerAdapter.getFragment(position);
        View scrollableView = null;
        if (fragment instanceof EmojiFragment) {
            EmojiFragment emojiFragment = (EmojiFragment) fragment;
            scrollableView = emojiFragment.getScrollableView();
        }
        return scrollableView;
    }

    public static class EmoticonPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<EmoticonGroup> groups;
        /**
         * Maps a position to the fragment getItem created for it. destroyItem removes the entry,
         * so only live pages remain.
         */
        private HashMap<Integer, Fragment> mFragments = new HashMap<>();

        public EmoticonPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public void swapData(ArrayList<EmoticonGroup> groups) {
            this.groups = groups;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (groups == null) return 0;
            return groups.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Both branches currently create an EmojiFragment.
            if (groups.get(position).getGroupType() == 0) {
                fragment = new EmojiFragment();
            } else {
                fragment = new EmojiFragment();
            }
            mFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Removed so getFragment returns null for a page that is no longer alive.
            mFragments.remove(position);
        }

        public Fragment getFragment(int position) {
            return mFragments.get(position);
        }
    }
}
