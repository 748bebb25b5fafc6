/*
 * Lets the user pick contacts for a new conversation from an indexed, searchable list. Tapping a
 * row toggles the contact's check flag, adds or removes a bubble in the quick-search box, and
 * keeps chosenContactList in step with both. Deleting a bubble unchecks the matching contact the
 * same way. Text typed in the bubble box drives the adapter's filter, which matches on name or
 * phone. The toolbar slides in and the footer row is attached while at least one contact is
 * chosen, and both go away when none is. ContactAdapter rebuilds its letter index on every data
 * change.
 */
package vn.briveren.ott.view.fragment;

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

public class CreateConversationFragment extends BaseFragment {
    private IndexableListView mListView;
    private ContactAdapter mContactAdapter;
    private BubbleViewContainer mQuickSearch;
    private View toolbar;
    private View mFooterView;
    /**
     * Holds the chosen contacts in tap order, matched by phone number ignoring case. Each entry
     * also has its check flag set and a bubble in mQuickSearch.
     */
    private ArrayList<Contact> chosenContactList = new ArrayList<Contact>();
    private View mEmptyLayout;
    /**
     * Target state of the toolbar: true from hide() until show(). A running slide animation reads
     * it when it ends.
     */
    private boolean mHide = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.create_conversation, container, false);
        mListView = (IndexableListView) view.findViewById(R.id.new_conversation_list);
        mQuickSearch = (BubbleViewContainer) view.findViewById(R.id.new_conversation_quick_search);
        toolbar = view.findViewById(R.id.new_conversation_bar);
        // The footer is inflated against the list only for layout params and is not attached. It
        // is attached only while a contact is chosen.
        mFooterView = inflater.inflate(R.layout.create_conversation_footer, mListView, false);
        mEmptyLayout = view.findViewById(R.id.new_chat_list_empty);
        // Nothing is chosen yet, so the toolbar starts by sliding out.
        hide();
        return view;
    }


    /**
     * Slides the toolbar down by 48dp and makes it GONE when the slide ends. Calling it while
     * already hidden does nothing.
     */
    private void hide() {
        if (mHide)
            return;
        mHide = true;
        // 48dp is converted to pixels; at a density of 2.0 the toolbar moves 0 to 96px.
        ObjectAnimator oa = ObjectAnimator.ofFloat(toolbar, "translationY", 0, 48 * getResources().getDisplayMetrics().density);
        AnimatorSet as = new AnimatorSet();
        as.play(oa);
        as.setStartDelay(10);
        as.setDuration(200);
        as.start();
        // The listener is added after start(), but the end callback still reaches it because the
        // set runs over time.
        as.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // If show() ran during this slide, mHide is false and the toolbar is still
                // visible. The toolbar is animated back to 0 instead of being removed.
                if (mHide)
                    toolbar.setVisibility(View.GONE);
                else
                    toolbar.animate().translationY(0).setDuration(200);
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
     * Brings the toolbar back. It animates only when the toolbar is not shown, meaning a finished
     * hide left it GONE.
     */
    private void show() {

        if (!mHide)
            return;
        mHide = false;
        // While a hide slide is still running, the toolbar is still visible and this branch is
        // skipped. The hide listener then returns it to 0.
        if (!toolbar.isShown()) {
            ObjectAnimator oa = ObjectAnimator.ofFloat(toolbar, "translationY", 48 * getResources().getDisplayMetrics().density, 0);
            AnimatorSet as = new AnimatorSet();
            as.play(oa);
            as.setStartDelay(10);
            as.setDuration(200);
            as.start();
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mQuickSearch.setMaxRows(3);
        // Deleting a bubble must undo a selection: it clears the contact's check flag and removes
        // the first list entry with the same phone number.
        mQuickSearch.getBubbleEditText().setOnDeleteListener(new BubbleEditText.OnDeleteListener() {
            @Override
            public void onDeleteSuccess(ViewGroup vg, Contact contact) {
                if (contact != null) {
                    for (int i = 0; i < chosenContactList.size(); i++) {
                        Contact tmp = chosenContactList.get(i);
                        if (tmp.getTel().equalsIgnoreCase(contact.getTel())) {
                            tmp.setCheck(false);
                            chosenContactList.remove(i);
                            break;
                        }

                    }
                    // The adapter override also rebuilds the section index, and the redraw updates
                    // the checkboxes.
                    mContactAdapter.notifyDataSetChanged();

                } else {
                    AppLog.tagApp().detailError("contact null");
                }
                // When the last bubble is removed, the toolbar and footer go away, mirroring the
                // rule in the click handler.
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
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The footer row sits at position getCount(), so taps on it or beyond it are
                // ignored.
                if (i >= mContactAdapter.getCount())
                    return;
                Contact selected = (Contact) mContactAdapter.getItem(i);
                // With nothing chosen, a tap always adds, without checking isCheck.
                if (chosenContactList.size() > 0) {
                    if (selected.isCheck()) {
                        for (int j = 0; j < chosenContactList.size(); j++) {
                            if (chosenContactList.get(j).getTel().equalsIgnoreCase(selected.getTel())) {
                                // State changes only if the bubble was really removed, so the
                                // list, the check flag and the bubbles never disagree.
                                if (mQuickSearch.getBubbleEditText().removeBubbleView(selected)) {
                                    chosenContactList.remove(j);
                                    selected.toggle();
                                }
                                break;
                            }
                        }
                    } else {
                        // A null result means no bubble was added, so the contact stays unchosen.
                        if (mQuickSearch.getBubbleEditText().addBubbleView(selected) != null) {
                            chosenContactList.add(selected);
                            selected.toggle();
                            mQuickSearch.scrollToBottom();
                        }
                    }
                } else {
                    if (mQuickSearch.getBubbleEditText().addBubbleView(selected) != null) {
                        chosenContactList.add(selected);
                        selected.toggle();
                        mQuickSearch.scrollToBottom();
                    }
                }
                // One rule: the toolbar and footer are present exactly when at least one contact
                // is chosen. The count guards keep the footer from being removed when absent or
                // added twice.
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
                // Redraws the checkboxes from each contact's check flag; this also rebuilds the
                // sections.
                mContactAdapter.notifyDataSetChanged();

            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Any scroll start, whether a touch drag or a fling, closes the keyboard so it
                // doesn't cover the list.
                if (i != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    Utils.hideSoftKeyBoard(mQuickSearch.getBubbleEditText().getEditText(), getActivity());
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        mQuickSearch.getBubbleEditText().addTextChangeListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke refilters using the whole text, bubbles aside. Empty text
                // restores the unfiltered list.
                mContactAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        ContactList contactList = ContactManager.getInstance().getVietTalkList();
        mListView.setFastScrollEnabled(true);
        // Adding a footer before setAdapter makes ListView wrap the adapter so footers can be
        // added and removed later. Platform versions before KitKat reject addFooterView after
        // setAdapter. The footer is removed at once because nothing is chosen yet.
        mListView.addFooterView(mFooterView);
        mContactAdapter = new ContactAdapter(getActivity(), mListView, contactList);
        mListView.setAdapter(mContactAdapter);
        mListView.removeFooterView(mFooterView);
        // The empty-state layout is visible exactly when the contact list has no entries.
        if (contactList.mapSize() > 0) {
            mEmptyLayout.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the field itself, so the caller sees later selection changes and any change it makes
     * affects this screen.
     */
    public ArrayList<Contact> getChoosen() {
        return chosenContactList;
    }

    /**
     * Fills one row from a contact. Child views are looked up once and kept in a ContactViewHolder
     * stored as the view's tag, so recycled rows skip findViewById.
     */
    private static void binding(View view, Contact contact, ImageLoader imageLoader) {
        ContactViewHolder contactViewHolder = (ContactViewHolder) view.getTag();
        if (contactViewHolder == null) {
            contactViewHolder = new ContactViewHolder();
            view.setTag(contactViewHolder);
            contactViewHolder.contactAvatar = (WalaImageView) view.findViewById(R.id.new_conversation_item_user_avatar);
            contactViewHolder.contactDisplayName = (TextView) view.findViewById(R.id.new_conversation_item_username);
            contactViewHolder.contactPhoneNumber = (TextView) view.findViewById(R.id.new_conversation_item_user_phone);
            contactViewHolder.check = (CheckBox) view.findViewById(R.id.new_conversation_item_user_check);
            contactViewHolder.statusOnline = (ImageView) view.findViewById(R.id.online);
            contactViewHolder.statusOffline = (ImageView) view.findViewById(R.id.offline);
        }
        // Only VCONTACT entries show a presence dot, online or offline as Utils.checkOnline
        // decides from the active time. Every other type hides both dots.
        if (contact.getType() == Contact.Type.VCONTACT) {
            if (Utils.checkOnline(contact.getActiveTime())) {
                contactViewHolder.statusOnline.setVisibility(View.VISIBLE);
                contactViewHolder.statusOffline.setVisibility(View.GONE);
            } else {
                contactViewHolder.statusOffline.setVisibility(View.VISIBLE);
                contactViewHolder.statusOnline.setVisibility(View.GONE);
            }
        } else {
            contactViewHolder.statusOnline.setVisibility(View.GONE);
            contactViewHolder.statusOffline.setVisibility(View.GONE);
        }

        // With no avatar, a drawable is generated from the name, or from the phone number when the
        // name is empty as well.
        if (TextUtils.isEmpty(contact.getAvatar())) {
            if (StringUtils.isEmpty(contact.getName())) {
                contactViewHolder.contactAvatar.setImageDrawable(DrawableUtils.generalAvatarWithPhone(contact.getTel()));
            } else {
                contactViewHolder.contactAvatar.setImageDrawable(DrawableUtils.generalAvatarWithName(contact.getName()));
            }
        } else {
            contactViewHolder.contactAvatar.setImageURI(contact.getAvatar());
        }

        contactViewHolder.contactPhoneNumber.setVisibility(View.VISIBLE);
        contactViewHolder.contactPhoneNumber.setText(contact.getTel());

        contactViewHolder.contactDisplayName.setText(contact.getName());
        // The checkbox mirrors the Contact's own check flag, so selection survives row recycling
        // and filtering.
        contactViewHolder.check.setChecked(contact.isCheck());

    }

    /**
     * List adapter over a ContactList that also acts as the SectionIndexer for IndexableListView.
     * It uses the filterList and originalList fields of WalaBaseAdapter: rows come from
     * filterList, and filtering reads originalList.
     */
    public static class ContactAdapter extends WalaBaseAdapter<ContactList> implements SectionIndexer {
        private IndexableListView mIndexableListView;
        private LayoutInflater inflater;
        private ImageLoader imageLoader;
        /**
         * sections and pos are parallel arrays: sections[k] is a label and pos[k] is the first row
         * index of that section.
         */
        private String[] sections;
        private int[] pos;

        public ContactAdapter(Context context, IndexableListView indexableListView, ContactList objects) {
            super(context, objects);
            this.inflater = LayoutInflater.from(context);
            this.mIndexableListView = indexableListView;
            imageLoader = new ImageLoader(context);
            createSectionAndPosition();
        }

        /**
         * Sorts filterList by name and rebuilds the index. For example, the sorted names An, Anh,
         * Binh, Zoe give sections [#, A, B, Z] and pos [0, 0, 2, 3]. It also flags the rows that
         * start a new first letter.
         */
        private void createSectionAndPosition() {
            ArrayList<String> section = new ArrayList<String>();
            ArrayList<Integer> positions = new ArrayList<Integer>();
            // "#" is always the first section
            section.add("#");
            // '@' sits just before 'A', so the first name starting with any letter from A to Z
            // opens a section.
            char prev = '@';
            positions.add(0);
            filterList.sortViaName();
            if (null != filterList) {
                int length = filterList.mapSize();
                for (int i = 0; i < length; i++) {
                    String contactName = filterList.get(i).getUppercaseName();
                    if (!TextUtils.isEmpty(contactName)) {
                        char splitChar = contactName.toUpperCase(Locale.US).charAt(0);
                        // Only A to Z can pass, and only strictly above the last letter. Each
                        // letter appears at most once. Digits, accented letters and out-of-order
                        // initials fold into "#" or the preceding section.
                        if (prev < splitChar && splitChar <= 'Z') {
                            section.add(splitChar + "");
                            positions.add(i);
                            prev = splitChar;
                        }
                        // A row gets a title bar if it is the first row, follows an unnamed row,
                        // or its first character differs from the previous row's. Rows with empty
                        // names get no flag.
                        if (i == 0) {
                            filterList.get(i).setHasTitleBar(true);
                        } else if (i > 0) {
                            String contactName1 = filterList.get(i - 1).getUppercaseName();
                            if (TextUtils.isEmpty(contactName1)) {
                                filterList.get(i).setHasTitleBar(true);
                            } else if (!TextUtils.isEmpty(contactName1)) {
                                // This compares the raw first characters of getUppercaseName
                                // without applying the Locale.US uppercasing used for sections.
                                if (contactName1.charAt(0) != contactName.charAt(0)) {
                                    filterList.get(i).setHasTitleBar(true);
                                }
                            }
                        }
                    }

                }
            }
            sections = new String[section.size()];
            for (int i = 0; i < section.size(); ++i)
                sections[i] = section.get(i);

            pos = new int[positions.size()];
            for (int i = 0; i < positions.size(); ++i)
                pos[i] = positions.get(i);
        }

        /**
         * Swaps in a new data set, or invalidates the list for null. The index is rebuilt either
         * way, and IndexableListView is then told to refresh its sections.
         */
        public void swapDataSource(ContactList objects) {
            if (objects != null) {
                this.filterList = objects;
                this.notifyDataSetChanged();
            } else {
                this.notifyDataSetInvalidated();
            }
            this.createSectionAndPosition();
            mIndexableListView.updateSections();
        }

        public ContactList getContactList() {
            return filterList;
        }

        /**
         * The rebuild runs before the views are notified, so rows drawn after the change see
         * sorted data and matching title flags.
         */
        @Override
        public void notifyDataSetChanged() {
            this.createSectionAndPosition();
            super.notifyDataSetChanged();
        }

        @Override
        public CreateConversationFilter getBaseFilter() {
            return new CreateConversationFilter();
        }

        /**
         * section must be below sections.length, since pos has no bounds check.
         */
        @Override
        public int getPositionForSection(int section) {
            return pos[section];
        }

        @Override
        public int getSectionForPosition(int position) {
            // Every row maps back to section 0, the "#" entry.
            return 0;
        }

        @Override
        public Object[] getSections() {
            return sections;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one; binding then reuses its tagged
            // holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.create_conversation_item, parent, false);
            }
            CreateConversationFragment.binding(convertView, filterList.get(position), imageLoader);
            return convertView;
        }

        private class CreateConversationFilter extends BaseFilter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matching ignores case; the constraint is lowercased with the default locale.
                String filterString = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                if (filterString.length() > 0) {
                    ContactList filterContactList = new ContactList();

                    ArrayList<Contact> list = new ArrayList<Contact>();
                    // Searches the unfiltered originalList, so narrowing and widening the text
                    // both work from the full set.
                    list.addAll(originalList.getValueCollection());

                    for (int i = 0; i < list.size(); i++) {
                        // The name is tested first and the phone number only if the name fails, so
                        // each contact is inserted at most once. For example, "09" matches a phone
                        // number starting 0912 whatever the name is.
                        if (list.get(i).getName().toLowerCase().contains(filterString)) {
                            filterContactList.insertOrUpdateWithoutEvent(list.get(i));
                        } else if (list.get(i).getTel().toLowerCase().contains(filterString)) {
                            filterContactList.insertOrUpdateWithoutEvent(list.get(i));
                        }
                    }
                    results.values = filterContactList;
                    results.count = filterContactList.mapSize();
                } else {
                    results.values = originalList;
                    results.count = originalList.mapSize();
                }

                return results;
            }
        }
    }

    /**
     * Row views cached per list item by binding. The outer class can read the private fields
     * because this is a nested class.
     */
    public static class ContactViewHolder {

        private CheckBox check;
        private WalaImageView contactAvatar;
        private TextView contactDisplayName;
        private TextView contactPhoneNumber;
        private ImageView statusOnline, statusOffline;

    }
}
