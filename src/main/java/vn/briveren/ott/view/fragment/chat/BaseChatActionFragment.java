/*
 * Base for chat input fragments. On creation it binds the hosting activity as a
 * ChatActionListener. Subclasses then report picks (voice clip, photos, contacts, sticker,
 * emoticon, location) and keyboard, sliding-panel and pager events through mChatActionListener.
 */
package vn.briveren.ott.view.fragment.chat;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import vn.briveren.ott.model.Contact;
import vn.briveren.ott.model.emoji.Emojicon;
import vn.briveren.ott.model.messsage.StickerMessage;
import vn.briveren.ott.view.BaseFragment;

public class BaseChatActionFragment extends BaseFragment {
    protected ChatActionListener mChatActionListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must implement ChatActionListener, or creation fails with a ClassCastException
        // naming the activity.
        try {
            mChatActionListener = (ChatActionListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement ChatActionListener");
        }
    }

    /**
     * Callbacks the host activity implements; onVisibilityKeyboard is the only one that returns a
     * value.
     */
    public interface ChatActionListener {
        void onChooseVoice(String username, long timeInSeconds);

        void onChoosePhotos(ArrayList<String> fileName);

        void onChoosePhoto(String username, boolean isVideo);

        void onChooseContact(ArrayList<Contact> contact);

        void onChooseSticker(StickerMessage stickerMessage);

        void onChooseEmoticon(Emojicon emojicon);

        void onChooseLocation(String name, String address, double latitude, double longitude, boolean isCustomLocation);

        void onDeleteKeyPressed();

        void onShowKeyboard();

        void onHideKeyboard();

        boolean onVisibilityKeyboard();

        void setSlidingUpPanelTouchEnabled(boolean enabled);

        void onSetupMoreFeaturePagerTabStrip(ViewPager viewPager, ViewPager.OnPageChangeListener onPageChangeListener);

        void onMoreFeaturePageSelected(int position);

        void onUpdateScrollableView(View view);

        void onSetupFakeMoreFeaturePagerTabStrip(PagerAdapter adapter);
    }
}
