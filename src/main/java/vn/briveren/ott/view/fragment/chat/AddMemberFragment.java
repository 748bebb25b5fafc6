/*
 * Lets the user pick contacts to add to the active chat from an indexed, searchable list. onStart
 * builds the list from the contact manager's list minus current chat members and hands it to
 * ContactAdapter. Tapping a row adds or removes a bubble in the quick-search box, keeping
 * chosenContactList, each contact's check flag and the bubbles in step. Typing in that box filters
 * the adapter, and deleting a bubble unchecks its contact. The toolbar and footer appear once a
 * contact is chosen, and the host reads the picks through getChoosen.
 */
package vn.briveren.ott.view.fragment.chat;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.ContactManager;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.model.ContactList;
import vn.briveren.ott.model.Member;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.utils.widget.WalaImageView;
import vn.briveren.ott.utils.widget.chip.BubbleEditText;
import vn.briveren.ott.utils.widget.chip.BubbleViewContainer;
import vn.briveren.ott.utils.widget.indexablelistview.IndexableListView;
import vn.briveren.ott.view.BaseFragment;
import vn.jalvaro.core.move.cache.image.ImageLoader;
import vn.jalvaro.core.move.model.WalaBaseAdapter;
import vn.jalvaro.core.move.utilities.DrawableUtils;
import vn.jalvaro.core.move.utilities.StringUtils;

public class AddMemberFragment extends BaseFragment {
    private BubbleViewContainer mQuickSearch;
    private IndexableListView mListView;
    private ContactAdapter mContactAdapter;
    private View toolbar;
    private View mEmptyLayout;
    /**
     * Contacts picked so far, in tap order. They are matched against list rows by phone number,
     * ignoring case, rather than by object identity.
     */
    private ArrayList<Contact> chosenContactList = new ArrayList<>();
    /**
     * Footer row that is attached to the list only while something is chosen. Clicks on it land
     * past the adapter's count, so the item click listener ignores them.
     */
    private View mFooterView;
    /**
     * True from when hide() runs until show() runs. Both methods use it to skip repeat calls, and
     * the hide animation's end callback reads it to tell whether show() came in meanwhile.
     */
    private boolean mHide = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.create_conversation, container, false);
        mListView = (IndexableListView) v.findViewById(R.id.new_conversation_list);
        mQuickSearch = (BubbleViewContainer) v.findViewById(R.id.new_conversation_quick_search);
        toolbar = v.findViewById(R.id.new_conversation_bar);
        mFooterView = inflater.inflate(R.layout.create_conversation_footer, mListView, false);
        mEmptyLayout = v.findViewById(R.id.new_chat_list_empty);
        // The toolbar starts hidden, so it only appears after the first pick.
        hide();
        return v;
    }

    /**
     * Slides the toolbar down by 48 dp converted to pixels over 200 ms, then sets it GONE at the
     * end. At density 2.0 the slide is 48 * 2.0 = 96 px.
     */
    private void hide() {
        if (mHide) return;
        mHide = true;
        ObjectAnimator animator = ObjectAnimator.ofFloat(toolbar, "translationY", 0,
                48 * getResources().getDisplayMetrics().density);
        AnimatorSet set = new AnimatorSet();
        set.play(animator);
        set.setStartDelay(10);
        set.setDuration(200);
        set.start();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // If show() ran while the slide was still playing, the toolbar stays visible and
                // its offset is put back to 0 instead of being hidden.
                if (mHide) {
                    toolbar.setVisibility(View.GONE);
                } else {
                    toolbar.setTranslationY(0);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Slides the toolbar back up from the same 48 dp offset.
     */
    private void show() {
        if (!mHide) return;
        mHide = false;
        // isShown() is false once the hide animation has set the toolbar GONE. If the toolbar is
        // still visible mid-hide, no new animation starts here, and the hide listener resets its
        // offset instead.
        if (!toolbar.isShown()) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(toolbar, "translationY",
                    48 * getResources().getDisplayMetrics().density, 0);
            AnimatorSet set = new AnimatorSet();
            set.play(animator);
            set.setStartDelay(10);
            set.setDuration(200);
            set.start();
            // The toolbar was GONE until now, so it must be made visible for the slide-in to be
            // seen.
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Caps the bubble box at three rows.
        mQuickSearch.setMaxRows(3);
        mQuickSearch.getBubbleEditText().setOnDeleteListener(new BubbleEditText.OnDeleteListener() {
            @Override
            public void onDeleteSuccess(ViewGroup target, Contact contact) {
                // Matches by phone number, ignoring case, and removes only the first match. The
                // chosen contact itself is unchecked so its checkbox clears on the next redraw.
                if (contact != null) {
                    for (int i = 0; i < chosenContactList.size(); i++) {
                        if (chosenContactList.get(i).getTel().equalsIgnoreCase(contact.getTel())) {
                            Contact tmp = chosenContactList.get(i);
                            if (tmp != null) {
                                tmp.setCheck(false);
                            } else {
                                AppLog.tagApp().detailError("tmp null");
                            }
                            chosenContactList.remove(i);
                            break;
                        }
                    }
                    mContactAdapter.notifyDataSetChanged();
                } else {
                    AppLog.tagApp().detailError("contact null");
                }
                // Removing the last bubble returns the screen to its no-selection state: the
                // toolbar is hidden and the footer is taken off.
                if (chosenContactList.size() == 0) {
                    hide();
                    if (mListView.getFooterViewsCount() > 0) {
                        mListView.removeFooterView(mFooterView);
                    }
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the adapter count belong to the footer, not to a contact.
                if (position >= mContactAdapter.getCount())
                    return;
                final Contact contact = (Contact) mContactAdapter.getItem(position);
                if (chosenContactList.size() > 0) {
                    // A checked row is already chosen, so the tap deselects it. The list entry and
                    // check flag change only if the bubble was actually removed, which keeps all
                    // three in step.
                    if (contact.isCheck()) {
                        for (int i = 0; i < chosenContactList.size(); i++) {
                            if (chosenContactList.get(i).getTel().equalsIgnoreCase(contact.getTel())) {
                                if (mQuickSearch.getBubbleEditText().removeBubbleView(contact)) {
                                    chosenContactList.remove(i);
                                    contact.toggle();
                                }
                                break;
                            }
                        }
                    } else {
                        // addBubbleView returns null when it does not add the bubble, and the
                        // contact is then left unchosen.
                        if (mQuickSearch.getBubbleEditText().addBubbleView(contact) != null) {
                            chosenContactList.add(contact);
                            contact.toggle();
                            mQuickSearch.scrollToBottom();
                        }
                    }
                } else {
                    if (mQuickSearch.getBubbleEditText().addBubbleView(contact) != null) {
                        chosenContactList.add(contact);
                        contact.toggle();
                        mQuickSearch.scrollToBottom();
                    }
                }
                // The footer is added only when none is present, so it is never attached twice.
                if (chosenContactList.size() == 0) {
                    hide();
                    if (mListView.getFooterViewsCount() > 0) {
                        mListView.removeFooterView(mFooterView);
                    }
                } else {
                    show();
                    if (mListView.getFooterViewsCount() <= 0) {
                        mListView.addFooterView(mFooterView);
                    }
                }
                // Redraws rows so the checkboxes follow the toggled flags. The adapter's override
                // also rebuilds the section index.
                mContactAdapter.notifyDataSetChanged();
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        break;
                    // Falls through to default, so any drag or fling of the list closes the soft
                    // keyboard.
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    case OnScrollListener.SCROLL_STATE_FLING:
                        Utils.hideSoftKeyBoard(mQuickSearch.getBubbleEditText().getEditText(), getActivity());
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mQuickSearch.getBubbleEditText().addTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change refilters by the full current text. An empty text restores the
                // whole list.
                mContactAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stays empty when no chat is active, which shows the empty layout.
        ContactList contactList = new ContactList();
        if (ChatManager.getInstance().active()) {
            // Starts from the contact manager's list and drops each contact whose id matches a
            // current chat member, so existing members are not offered again.
            contactList = ContactManager.getInstance().getVietTalkList();
            if (ChatManager.getInstance().getChat().getMembers() != null && ChatManager.getInstance().getChat().getMembers().size() > 0) {
                for (Member member : ChatManager.getInstance().getChat().getMembers()) {
                    for (int i = 0; i < contactList.mapSize(); i++) {
                        if (member.getId().equals(contactList.get(i).getId())) {
                            contactList.remove(contactList.get(i).getId());
                        }
                    }
                }
            }
        }
        if (contactList.mapSize() > 0) {
            mEmptyLayout.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
        mListView.setFastScrollEnabled(true);
        // Adding the footer before setAdapter and removing it right after lets the ListView wrap
        // the adapter for footers. Later addFooterView calls in the click listener then work on
        // platform versions that only accept footers added before the adapter is set.
        mListView.addFooterView(mFooterView);
        mContactAdapter = new ContactAdapter(getActivity(), mListView, contactList);
        mListView.setAdapter(mContactAdapter);
        mListView.removeFooterView(mFooterView);
    }

    /**
     * Returns the live list, so later taps or bubble deletions change what the caller holds.
     */
    public ArrayList<Contact> getChoosen() {
        return chosenContactList;
    }

    /**
     * Fills a row from a contact. The first time a row view is bound, it creates a
     * ContactViewHolder and tags it on the view, so later binds skip the view lookups.
     */
    private static void binding(View convertView, Contact model, ImageLoader imageLoader) {
        ContactViewHolder viewHolder = (ContactViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ContactViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.contactAvatar = (WalaImageView) convertView.findViewById(R.id.new_conversation_item_user_avatar);
            viewHolder.contactDisplayName = (TextView) convertView.findViewById(R.id.new_conversation_item_username);
            viewHolder.contactPhoneNumber = (TextView) convertView.findViewById(R.id.new_conversation_item_user_phone);
            viewHolder.check = (CheckBox) convertView.findViewById(R.id.new_conversation_item_user_check);
            viewHolder.statusOnline = (ImageView) convertView.findViewById(R.id.online);
            viewHolder.statusOffline = (ImageView) convertView.findViewById(R.id.offline);
        }
        // Online and offline icons are shown only for VCONTACT contacts, one or the other
        // depending on Utils.checkOnline of the last active time. Other contact types hide both
        // icons.
        if (model.getType() == Contact.Type.VCONTACT) {
            if (Utils.checkOnline(model.getActiveTime())) {
                viewHolder.statusOnline.setVisibility(View.VISIBLE);
                viewHolder.statusOffline.setVisibility(View.GONE);
            } else {
                viewHolder.statusOffline.setVisibility(View.VISIBLE);
                viewHolder.statusOnline.setVisibility(View.GONE);
            }
        } else {
            viewHolder.statusOnline.setVisibility(View.GONE);
            viewHolder.statusOffline.setVisibility(View.GONE);
        }
        // Without an avatar URL, a generated drawable is used. It is built from the name, or from
        // the phone number when the name is empty.
        if (TextUtils.isEmpty(model.getAvatar())) {
            if (StringUtils.isEmpty(model.getName())) {
                viewHolder.contactAvatar.setImageDrawable(DrawableUtils.generalAvatarWithPhone(model.getTel()));
            } else {
                viewHolder.contactAvatar.setImageDrawable(DrawableUtils.generalAvatarWithName(model.getName()));
            }
        } else {
            viewHolder.contactAvatar.setImageURI(model.getAvatar());
        }
        viewHolder.contactPhoneNumber.setVisibility(View.VISIBLE);
        viewHolder.contactPhoneNumber.setText(model.getTel());
        viewHolder.contactDisplayName.setText(model.getName());
        // The checkbox mirrors the model's check flag, which the click and delete listeners
        // toggle.
        viewHolder.check.setChecked(model.isCheck());
    }

    /**
     * Row child views cached on the row via setTag.
     */
    public static class ContactViewHolder {
        private WalaImageView contactAvatar;
        private TextView contactDisplayName;
        private TextView contactPhoneNumber;
        private CheckBox check;
        private ImageView statusOnline, statusOffline;
    }

    /**
     * Adapter over a ContactList that also supplies the letter index for the IndexableListView.
     * The index arrays are rebuilt on each notifyDataSetChanged and swapDataSource.
     */
    public static class ContactAdapter extends WalaBaseAdapter<ContactList> implements SectionIndexer {
        /**
         * positions[k] is the list position where section k begins, and sections[k] is its label;
         * both arrays have the same length.
         */
        private int[] positions;
        private String[] sections;
        private LayoutInflater inflater;
        private IndexableListView mIndexableListView;
        private ImageLoader imageLoader;

        public ContactAdapter(Context context, IndexableListView listView, ContactList contactList) {
            super(context, contactList);
            inflater = LayoutInflater.from(context);
            mIndexableListView = listView;
            imageLoader = new ImageLoader(context);
            createSectionAndPosition();
        }

        /**
         * Sorts filterList by name, then builds the index. Section "#" always comes first at
         * position 0. A new letter section starts at the first contact whose uppercased first
         * character is above the previous section letter and at most 90 ('Z'); starting from '@'
         * (64) limits sections to A to Z. For sorted names Anh, Bao, Binh, Dung this gives
         * sections #, A, B, D at positions 0, 0, 1, 3.
         */
        private void createSectionAndPosition() {
            String name;
            char prevNameCharacter = '@';
            char currentNameCharacter = '@';
            char upperCaseNameCharacter;
            ArrayList<String> sectionList = new ArrayList<>();
            ArrayList<Integer> positionList = new ArrayList<>();

            sectionList.add("#");
            positionList.add(0);

            filterList.sortViaName();
            if (filterList != null) {
                int numberOfContact = filterList.mapSize();
                for (int i = 0; i < numberOfContact; i++) {
                    name = filterList.get(i).getUppercaseName();
                    if (!TextUtils.isEmpty(name)) {
                        upperCaseNameCharacter = name.toUpperCase(Locale.US).charAt(0);
                        if (prevNameCharacter < upperCaseNameCharacter && upperCaseNameCharacter <= 90) {
                            currentNameCharacter = upperCaseNameCharacter;
                            sectionList.add("" + currentNameCharacter);
                            positionList.add(i);
                            prevNameCharacter = currentNameCharacter;
                        }
                        // A row gets a title bar when it is first, when the previous name is
                        // empty, or when its first character differs from the previous row's. In
                        // Bao, Binh, only Bao gets one, and rows with an empty name get none here.
                        if (i == 0) {
                            filterList.get(i).setHasTitleBar(true);
                        } else if (i > 0) {
                            String prevName = filterList.get(i - 1).getUppercaseName();
                            if (TextUtils.isEmpty(prevName)) {
                                filterList.get(i).setHasTitleBar(true);
                            } else if (!TextUtils.isEmpty(prevName)) {
                                if (name.charAt(0) != prevName.charAt(0)) {
                                    filterList.get(i).setHasTitleBar(true);
                                }
                            }
                        }
                    }
                }
            }

            sections = new String[sectionList.size()];
            for (int i = 0; i < sectionList.size(); i++) {
                sections[i] = sectionList.get(i);
            }

            positions = new int[positionList.size()];
            for (int i = 0; i < positionList.size(); i++) {
                positions[i] = positionList.get(i);
            }
        }


        /**
         * Replaces the displayed list, or, given null, keeps the current data and invalidates the
         * view. Either way the index is rebuilt and the list view refreshes its section labels.
         */
        public void swapDataSource(ContactList contactList) {
            if (contactList != null) {
                this.filterList = contactList;
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
            createSectionAndPosition();
            mIndexableListView.updateSections();
        }

        public ContactList getContactList() {
            return filterList;
        }

        @Override
        public void notifyDataSetChanged() {
            // The index is rebuilt before the superclass notifies, so it matches the data the rows
            // redraw from.
            createSectionAndPosition();
            super.notifyDataSetChanged();
        }

        @Override
        public AddMemberFilter getBaseFilter() {
            return new AddMemberFilter();
        }

        @Override
        public int getPositionForSection(int section) {
            // section must be a valid index into the array returned by getSections.
            return positions[section];
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

        @Override
        public Object[] getSections() {
            return sections;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.create_conversation_item, parent, false);
            }
            binding(convertView, filterList.get(position), imageLoader);
            return convertView;
        }

        private class AddMemberFilter extends BaseFilter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Lowercases the query and keeps contacts whose lowercased name or phone number
                // contains it anywhere; for example, "an" keeps both "Lan" and "Anh". An empty
                // query returns the original list unchanged.
                String prefix = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                if (prefix.length() <= 0) {
                    results.values = originalList;
                    results.count = originalList.mapSize();
                    return results;
                }
                ContactList temp = new ContactList();
                ArrayList<Contact> filterList = new ArrayList<>();
                filterList.addAll(originalList.getValueCollection());
                for (int i = 0; i < filterList.size(); i++) {
                    if (filterList.get(i).getName().toLowerCase().contains(prefix)) {
                        temp.insertOrUpdateWithoutEvent(filterList.get(i));
                    } else {
                        // The phone number is checked only when the name did not match, so each
                        // contact is inserted at most once.
                        if (filterList.get(i).getTel().toLowerCase().contains(prefix))
                            temp.insertOrUpdateWithoutEvent(filterList.get(i));
                    }
                }
                results.values = temp;
                results.count = temp.mapSize();
                return results;
            }
        }
    }
}
