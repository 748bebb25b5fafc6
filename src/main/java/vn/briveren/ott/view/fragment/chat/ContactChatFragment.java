/*
 * Lets the user pick contacts for a chat from a sectioned, searchable list. Each row tap toggles a
 * contact in chosenContactList and adds or removes a matching bubble in the quick-search field;
 * deleting a bubble removes the contact from the selection the same way. Text typed in that field
 * filters the adapter by name or phone. The toolbar slides in while at least one contact is chosen
 * and slides out when none is, and the footer view is attached to the list only during that time.
 * onActivityCreated wires listeners that use mContactAdapter, which onStart creates, so events
 * reach them only after onStart.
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.ContactManager;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.model.ContactList;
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

public class ContactChatFragment extends BaseFragment {
    private View toolbar;
    private IndexableListView mListView;
    private ContactAdapter mContactAdapter;
    private BubbleViewContainer mQuickSearch;
    private View mFooterView;
    private View mEmptyLayout;

    /**
     * The current selection, matched by phone number ignoring case. The tap handler and the
     * bubble-delete handler both edit it, and getChoosen hands out this same list object.
     */
    private ArrayList<Contact> chosenContactList = new ArrayList<>();

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.create_conversation, container, false);
        mListView = (IndexableListView) v.findViewById(R.id.new_conversation_list);
        mQuickSearch = (BubbleViewContainer) v.findViewById(R.id.new_conversation_quick_search);
        toolbar = v.findViewById(R.id.new_conversation_bar);

        // Inflated with the list as layout parent but not attached, so it can be added to and
        // removed from the list repeatedly later.
        mFooterView = inflater.inflate(R.layout.create_conversation_footer, mListView, false);

        mEmptyLayout = v.findViewById(R.id.new_chat_list_empty);

        // mHide is still false here, so this runs the slide-out animation and sets mHide; the
        // first show() would otherwise return early.
        hide();
        return v;
    }

    /**
     * True once a hide has been requested. It makes repeated hide() or show() calls no-ops, and
     * the end listener reads it so a show() arriving mid-animation keeps the toolbar visible.
     */
    private boolean mHide = false;

    /**
     * Kept so show() can cancel a hide animation that is still running.
     */
    private AnimatorSet mHideAnim;


    private void hide() {
        if (mHide) return;
        mHide = true;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts 48 dp to pixels; for example, a density of 2.0 gives a 96 px slide.
        float toolbarOffsetPx = 48 * dm.density;
        ObjectAnimator anim = ObjectAnimator.ofFloat(toolbar, "translationY", 0, toolbarOffsetPx);
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.play(anim);
        animSetXY.setStartDelay(10);
        animSetXY.setDuration(200);
        animSetXY.start();
        mHideAnim = animSetXY;
        animSetXY.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // Cancelling an Animator also fires onAnimationEnd, so this check stops a
                // cancelled hide from making the toolbar GONE after show() has reset the flag.
                if (mHide) toolbar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
    }

    private void show() {
        if (!mHide) return;
        mHide = false;
        // Must come after mHide is cleared so the end callback fired by cancel() sees false.
        if (mHideAnim != null) mHideAnim.cancel();
        // Animates back only if the toolbar is not visible or is still offset. If neither holds,
        // the toolbar stays where it is.
        if (!toolbar.isShown() || toolbar.getTranslationY() != 0) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float toolbarOffsetPx = 48 * dm.density;
            ObjectAnimator anim = ObjectAnimator.ofFloat(toolbar, "translationY", toolbarOffsetPx, 0);
            AnimatorSet animSetXY = new AnimatorSet();
            animSetXY.play(anim);
            animSetXY.setStartDelay(10);
            animSetXY.setDuration(200);
            animSetXY.start();
            // Made visible right after start so the toolbar can be seen sliding up from its
            // offset.
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mQuickSearch.setMaxRows(3);
        mQuickSearch.getBubbleEditText().setOnDeleteListener(new BubbleEditText.OnDeleteListener() {

            @Override
            public void onDeleteSuccess(ViewGroup group, Contact contact) {
                // Finds the chosen entry with the same phone number, clears the check flag on the
                // contact in the manager's list, and drops it from the selection. Only the first
                // match is removed.
                if (contact != null) {
                    for (int i = 0; i < chosenContactList.size(); i++) {
                        Contact tmp = chosenContactList.get(i);
                        if (tmp.getTel().equalsIgnoreCase(contact.getTel())) {
                            // Looked up by id in the full contact list, not the filtered one. If
                            // it is absent, this is only logged, but the contact is still removed
                            // from the selection.
                            Contact tmp2 = ContactManager.getInstance().getContactList().get(tmp.getId());
                            if (tmp2 != null) {
                                tmp2.setCheck(false);
                            } else {
                                AppLog.tagApp().detailError("tmp null");
                            }
                            chosenContactList.remove(i);
                            break;
                        }
                    }
                    // Redraws rows so the cleared checkbox shows.
                    mContactAdapter.notifyDataSetChanged();
                } else {
                    AppLog.tagApp().detailError("contact null");
                }

                // With nothing selected, the toolbar hides and the footer is detached. The count
                // check avoids removing a footer that is not there.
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
                // Positions at or past the adapter count belong to the footer row and are ignored.
                if (position >= mContactAdapter.getCount()) return;
                Contact contact = (Contact) mContactAdapter.getItem(position);

                // A checked contact is removed from the selection only if its bubble was removed.
                // An unchecked contact is added only if addBubbleView returns non-null. With an
                // empty selection, every tap is an add.
                if (chosenContactList.size() > 0) {
                    if (contact.isCheck()) {
                        for (int i = 0; i < chosenContactList.size(); i++) {
                            Contact tmp = chosenContactList.get(i);
                            if (tmp.getTel().equalsIgnoreCase(contact.getTel())) {
                                boolean result = mQuickSearch.getBubbleEditText().removeBubbleView(contact);
                                if (result) {
                                    chosenContactList.remove(i);
                                    // Flips the contact's check flag, which binding reads to set
                                    // the row's checkbox.
                                    contact.toggle();
                                }
                                break;
                            }
                        }
                    } else {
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


                // Keeps the footer and toolbar in step with the selection: both are present only
                // while at least one contact is chosen.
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
                // The adapter's override also rebuilds the section index before redrawing.
                mContactAdapter.notifyDataSetChanged();
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Any state other than 0, the idle state, means the user is scrolling or flinging,
                // so the keyboard is hidden.
                if (i != 0) {
                    Utils.hideSoftKeyBoard(mQuickSearch.getBubbleEditText().getEditText(), getActivity());
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        mQuickSearch.getBubbleEditText().addTextChangeListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-filters on every change; an empty string restores originalList, as handled in
                // performFiltering.
                mContactAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        ContactList contactList = ContactManager.getInstance().getContactList();

        // The empty placeholder shows only when the manager holds no contacts.
        if (contactList.mapSize() > 0) {
            mEmptyLayout.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.VISIBLE);
        }

        mListView.setFastScrollEnabled(true);
        // A footer is added before setAdapter and removed right after. On older ListView versions,
        // footers can be added later only if one existed when the adapter was set.
        mListView.addFooterView(mFooterView);
        // A new adapter is built on each onStart over the manager's current contact list.
        mContactAdapter = new ContactAdapter(getActivity(), mListView, contactList);

        mListView.setAdapter(mContactAdapter);
        mListView.removeFooterView(mFooterView);
    }

    /**
     * Returns the live selection list, not a copy, so later taps change what the caller holds.
     */
    public ArrayList<Contact> getChoosen() {
        return chosenContactList;
    }

    /**
     * Fills one row. A ContactViewHolder is created once per row view and stored as its tag, so
     * recycled views skip the findViewById calls.
     */
    private static void binding(View v, Contact contact, ImageLoader imageLoader) {
        ContactViewHolder holder = (ContactViewHolder) v.getTag();
        if (holder == null) {
            holder = new ContactViewHolder();
            v.setTag(holder);
            holder.contactAvatar = (WalaImageView) v.findViewById(R.id.new_conversation_item_user_avatar);
            holder.contactDisplayName = (TextView) v.findViewById(R.id.new_conversation_item_username);
            holder.contactPhoneNumber = (TextView) v.findViewById(R.id.new_conversation_item_user_phone);
            holder.check = (CheckBox) v.findViewById(R.id.new_conversation_item_user_check);

            holder.statusOnline = (ImageView) v.findViewById(R.id.online);
            holder.statusOffline = (ImageView) v.findViewById(R.id.offline);
        }


        // Online and offline icons appear only for VCONTACT contacts, chosen by Utils.checkOnline
        // on the last active time. Other types hide both icons.
        if (contact.getType() == Contact.Type.VCONTACT) {
            if (Utils.checkOnline(contact.getActiveTime())) {
                holder.statusOnline.setVisibility(View.VISIBLE);
                holder.statusOffline.setVisibility(View.GONE);
            } else {
                holder.statusOffline.setVisibility(View.VISIBLE);
                holder.statusOnline.setVisibility(View.GONE);
            }
        } else {
            holder.statusOnline.setVisibility(View.GONE);
            holder.statusOffline.setVisibility(View.GONE);
        }


        // Uses the avatar URI when one is set. Otherwise it uses a generated drawable from the
        // name, or from the phone number when the name is empty.
        if (TextUtils.isEmpty(contact.getAvatar())) {
            if (StringUtils.isEmpty(contact.getName())) {
                holder.contactAvatar.setImageDrawable(DrawableUtils.generalAvatarWithPhone(contact.getTel()));
            } else {
                holder.contactAvatar.setImageDrawable(DrawableUtils.generalAvatarWithName(contact.getName()));
            }
        } else {
            holder.contactAvatar.setImageURI(contact.getAvatar());
        }

        holder.contactPhoneNumber.setVisibility(View.VISIBLE);
        holder.contactPhoneNumber.setText(contact.getTel());
        holder.contactDisplayName.setText(contact.getName());
        holder.check.setChecked(contact.isCheck());
    }

    public static class ContactViewHolder {
        private WalaImageView contactAvatar;
        private TextView contactDisplayName;
        private TextView contactPhoneNumber;
        private CheckBox check;

        private ImageView statusOnline;
        private ImageView statusOffline;
    }

    /**
     * Adapter over a ContactList that also feeds the IndexableListView's letter index. filterList
     * (the rows shown) and originalList (the unfiltered data) are inherited from WalaBaseAdapter.
     */
    public static class ContactAdapter extends WalaBaseAdapter<ContactList> implements SectionIndexer {

        private ImageLoader imageLoader;
        /**
         * sections holds each index label, and pos holds the row where that label starts, at the
         * same index. Entry 0 is always "#" at row 0.
         */
        private String[] sections;
        private int[] pos;
        private LayoutInflater inflater;
        private IndexableListView mIndexableListView;

        public ContactAdapter(Context c, IndexableListView indexableListView, ContactList objects) {
            super(c, objects);
            this.inflater = LayoutInflater.from(c);
            mIndexableListView = indexableListView;
            imageLoader = new ImageLoader(c);

            createSectionAndPosition();
        }

        /**
         * Sorts the displayed list by name, then walks it once. A section is added at the first
         * row whose uppercased initial is greater than the last added letter and no greater than
         * 'Z'. For example, the sorted names An, Bao, Binh give sections #, A, B with positions 0,
         * 0, 1.
         */
        private void createSectionAndPosition() {
            ArrayList<String> sectionList = new ArrayList<>();
            ArrayList<Integer> posList = new ArrayList<>();

            sectionList.add("#");
            posList.add(0);

            filterList.sortViaName();

            if (filterList != null) {
                int _size = filterList.mapSize();
                // 0x40 is the character just before 'A', so the first letter from 'A' to 'Z'
                // always starts a section. Initials below 'A' fall under "#" only.
                char pre_char = 0x40;
                for (int i = 0; i < _size; i++) {
                    String header = filterList.get(i).getUppercaseName();
                    if (TextUtils.isEmpty(header) == false) {
                        char firstLetter = header.toUpperCase(Locale.US).charAt(0);
                        if (pre_char < firstLetter && 0x5A >= firstLetter) {
                            sectionList.add("" + firstLetter);
                            posList.add(i);

                            pre_char = firstLetter;
                        }

                        // A title bar is flagged on row 0, after any row with an empty name, and
                        // wherever the first character differs from the previous row's. Flags are
                        // only set to true here, never cleared.
                        if (i == 0) {
                            filterList.get(i).setHasTitleBar(true);
                        } else if (i > 0) {
                            String prev_header = filterList.get(i - 1).getUppercaseName();
                            if (TextUtils.isEmpty(prev_header)) {
                                filterList.get(i).setHasTitleBar(true);
                            } else if (TextUtils.isEmpty(prev_header) == false) {
                                if (header.charAt(0) != prev_header.charAt(0)) {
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

            pos = new int[posList.size()];
            for (int i = 0; i < posList.size(); i++) {
                pos[i] = posList.get(i);
            }
        }

        /**
         * A null source keeps the current list and only invalidates. Otherwise the list is
         * replaced and notifyDataSetChanged rebuilds sections. Both paths rebuild the index once
         * more and tell the list view to reload its sections.
         */
        public void swapDataSource(final ContactList objects) {
            if (objects != null) {
                this.filterList = objects;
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

        /**
         * Rebuilds sections first so getSections and getPositionForSection match the new rows
         * before the list redraws.
         */
        public void notifyDataSetChanged() {
            createSectionAndPosition();
            super.notifyDataSetChanged();
        }

        @Override
        public int getPositionForSection(int section) {
            // section must be a valid index into pos, from 0 to sections.length - 1.
            return pos[section];
        }

        @Override
        public int getSectionForPosition(int position) {
            // Every position maps to section 0, the "#" entry.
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

            ContactChatFragment.binding(convertView, filterList.get(position), imageLoader);

            return convertView;
        }

        @Override
        public AddMemberFilter getBaseFilter() {
            return new AddMemberFilter();
        }

        private class AddMemberFilter extends BaseFilter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The match ignores case. An empty constraint returns originalList unchanged.
                // Otherwise a new ContactList keeps contacts whose name or phone contains the
                // text, so "09" matches any number containing 09.
                String filterString = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();

                if (filterString.length() <= 0) {
                    results.values = originalList;
                    results.count = originalList.mapSize();
                    return results;
                }

                ContactList res = new ContactList();
                ArrayList<Contact> tmpList = new ArrayList<>();
                // Copies the map's values into a list so they can be walked by index.
                tmpList.addAll(originalList.getValueCollection());

                for (int i = 0; i < tmpList.size(); i++) {
                    if (tmpList.get(i).getName().toLowerCase().contains(filterString)) {
                        res.insertOrUpdateWithoutEvent(tmpList.get(i));
                    } else if (tmpList.get(i).getTel().toLowerCase().contains(filterString)) {
                        res.insertOrUpdateWithoutEvent(tmpList.get(i));
                    }
                }

                results.values = res;
                results.count = res.mapSize();
                return results;
            }
        }
    }
}
