/*
 * Lets the user pick contacts from the chat's more-features pager and send them to the chat. On
 * every resume, contacts are read from the local database into a ContactList, shown in an
 * alphabetically indexed list and narrowed by the text typed in the bubble search box. A row tap
 * or a bubble deletion keeps three things in step: chosenContactList, the bubbles in the search
 * box and each contact's check flag. After that, the OK/Cancel toolbar slides in or out and the
 * list footer is added or removed. OK hands the selection to the inherited chat action listener,
 * and both OK and Cancel then clear it.
 */
package vn.briveren.ott.view.fragment.chat.features;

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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.model.ContactList;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.utils.widget.WalaImageView;
import vn.briveren.ott.utils.widget.chip.BubbleEditText;
import vn.briveren.ott.utils.widget.chip.BubbleViewContainer;
import vn.briveren.ott.utils.widget.indexablelistview.IndexableListView;
import vn.jalvaro.core.move.cache.image.ImageLoader;
import vn.jalvaro.core.move.model.WalaBaseAdapter;
import vn.jalvaro.core.move.utilities.DrawableUtils;
import vn.jalvaro.core.move.utilities.StringUtils;

public class ContactFragment extends BaseMoreFeatureFragment {

    private IndexableListView mListView;
    private BubbleViewContainer mQuickSearch;
    private View toolbar;
    private Button mCancel, mOK;
    /**
     * Footer row that is attached to the list only while at least one contact is chosen.
     */
    private View mFooterView;
    private ContactAdapter mContactAdapter;
    /**
     * Current selection in the order chosen. Clicks and bubble deletions match its entries by
     * phone number, ignoring case, while loadData and clear match them to adapter contacts by id.
     */
    private ArrayList<Contact> chosenContactList = new ArrayList<>();
    /**
     * Target state of the toolbar, not its current visibility; it is set when a hide or show
     * starts and checked again when the hide animation ends.
     */
    private boolean mHide = false;
    private View mEmptyLayout;

    public static ContactFragment newInstance() {
        return new ContactFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.more_feature_contact, container, false);
        mListView = (IndexableListView) view.findViewById(R.id.new_conversation_list);
        mQuickSearch = (BubbleViewContainer) view.findViewById(R.id.new_conversation_quick_search);
        toolbar = view.findViewById(R.id.new_conversation_bar);
        mFooterView = inflater.inflate(R.layout.more_feature_contact_footer, mListView, false);
        mCancel = (Button) view.findViewById(R.id.contactFragmentCancel);
        mOK = (Button) view.findViewById(R.id.contactFragmentOK);
        mEmptyLayout = view.findViewById(R.id.more_contact_list_empty);
        // Because mHide starts false, this first call runs the slide-out, so the toolbar begins
        // hidden.
        hide();

        return view;
    }

    /**
     * Slides the toolbar down by 48 dp over 200 ms after a 10 ms delay, then sets it GONE; at
     * density 2 that is a 96 px move. A second hide while the first is pending returns at once.
     */
    private void hide() {
        if (mHide == true) return;
        mHide = true;
        ObjectAnimator animator = ObjectAnimator.ofFloat(toolbar, "translationY", 0f,
                48f * (getResources().getDisplayMetrics().density));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator);
        animatorSet.setStartDelay(10);
        animatorSet.setDuration(200);
        animatorSet.start();

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                toolbar.setVisibility(View.GONE);
                // If show was called while the slide-out ran, it saw the toolbar still shown and
                // skipped its animation. Resetting the flag and calling show again here makes the
                // toolbar slide back in now that it is gone.
                if (mHide == false) {
                    mHide = true;
                    show();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Slides the toolbar up from 48 dp below into place and makes it visible. The animation runs
     * only when the toolbar is not currently shown; otherwise only the flag changes.
     */
    private void show() {
        if (mHide == false) return;
        mHide = false;
        if (toolbar.isShown() == false) {

            ObjectAnimator animator = ObjectAnimator.ofFloat(toolbar, "translationY", 48f * (getResources().getDisplayMetrics().density), 0f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animator);
            animatorSet.setStartDelay(10);
            animatorSet.setDuration(200);
            animatorSet.start();
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mQuickSearch.setMaxRows(2);
        mQuickSearch.getBubbleEditText().setOnDeleteListener(new BubbleEditText.OnDeleteListener() {

            @Override
            public void onDeleteSuccess(ViewGroup view, Contact contact) {
                if (contact != null) {
                    for (int i = 0; i < chosenContactList.size(); i++) {
                        Contact item = chosenContactList.get(i);
                        if (item.getTel().equalsIgnoreCase(contact.getTel())) {

                            Contact tmp = mContactAdapter.getContactList().get(item.getId());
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
                // Positions at or past the adapter count belong to the footer row, so such clicks
                // are ignored.
                if (position >= mContactAdapter.getCount()) {
                    return;
                }

                Contact item = (Contact) mContactAdapter.getItem(position);
                // With a non-empty selection, a checked row is deselected and an unchecked one is
                // added. With an empty selection the row is always added, whatever its check flag
                // says.
                if (chosenContactList.size() > 0) {
                    if (item.isCheck()) {
                        for (int i = 0; i < chosenContactList.size(); i++) {
                            final Contact contact = chosenContactList.get(i);
                            if (contact.getTel().equalsIgnoreCase(item.getTel())) {
                                // The selection and the check flag change only if the bubble was
                                // actually removed; the loop stops at the first phone number match
                                // either way.
                                if (mQuickSearch.getBubbleEditText().removeBubbleView(item)) {
                                    chosenContactList.remove(i);
                                    item.toggle();
                                }

                                break;
                            }
                        }
                    } else {
                        // A contact joins the selection only if the box returns a bubble view for
                        // it; a null result leaves both the selection and the check flag
                        // untouched.
                        View view2 = mQuickSearch.getBubbleEditText().addBubbleView(item);
                        if (view2 != null) {
                            chosenContactList.add(item);
                            item.toggle();
                            mQuickSearch.scrollToBottom();
                        }
                    }
                } else {
                    View view2 = mQuickSearch.getBubbleEditText().addBubbleView(item);
                    if (view2 != null) {
                        chosenContactList.add(item);
                        item.toggle();
                        mQuickSearch.scrollToBottom();
                    }
                }

                // After each click the toolbar and footer follow the selection size: an empty
                // selection hides the toolbar and removes the footer, and anything else shows the
                // toolbar and adds the footer once.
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

                mContactAdapter.notifyDataSetChanged();
            }

        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any drag or fling closes the soft keyboard so it does not cover the list.
                if (scrollState != SCROLL_STATE_IDLE) {
                    Utils.hideSoftKeyBoard(mQuickSearch.getBubbleEditText().getEditText(),
                            getActivity());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        mQuickSearch.getBubbleEditText().addTextChangeListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence str, int start, int before, int count) {
                // Every keystroke filters the adapter again by the full current text; an empty
                // string brings back the whole contact list.
                mContactAdapter.getFilter().filter(str.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Order matters: the chosen contacts are passed to the listener before clear
                // unchecks them and empties the selection.
                mChatActionListener.onChooseContact(getChoosen());
                clear();
                hide();
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                clear();
                hide();
            }
        });
    }

    /**
     * Rebuilds the list from the database on each resume. Chosen entries are swapped for the
     * freshly loaded contacts with the same id and marked checked, so the selection survives the
     * reload; an entry whose id is no longer present keeps its old object. The empty view shows
     * when the loaded map holds no contacts.
     */
    private void loadData() {
        ContactList contactList = new ContactList();
        contactList.insertOrUpdateWithoutEvent(SqlDatabaseManager.getInstance().getContactList());
        for (int i = 0; i < chosenContactList.size(); i++) {
            Contact tmp = contactList.get(chosenContactList.get(i).getId());
            if (tmp != null) {
                tmp.setCheck(true);
                chosenContactList.set(i, tmp);
            }
        }
        mListView.setFastScrollEnabled(true);
        // The footer is added before setAdapter so the list wraps the adapter with footer support,
        // which older platform versions require. It is taken off again below when nothing is
        // chosen.
        if (mListView.getFooterViewsCount() <= 0) {
            mListView.addFooterView(mFooterView);
        }
        mContactAdapter = new ContactAdapter(getActivity(), mListView, contactList);
        mListView.setAdapter(mContactAdapter);
        if (chosenContactList.size() == 0) {
            mListView.removeFooterView(mFooterView);
        }

        if (contactList.mapSize() > 0) {
            mEmptyLayout.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    /**
     * Empties the selection from the front and unchecks each contact's adapter copy, found by id.
     * It then drops every bubble and redraws the rows so no checkbox stays ticked.
     */
    private void clear() {
        while (chosenContactList.size() > 0) {
            Contact item = chosenContactList.get(0);
            Contact tmp = mContactAdapter.getContactList().get(item.getId());
            if (tmp != null) {
                tmp.setCheck(false);
            } else {
                AppLog.tagApp().detailError("tmp null");
            }

            chosenContactList.remove(0);
        }

        mQuickSearch.getBubbleEditText().removeAllBubbleView();
        mContactAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the live selection list itself, not a copy.
     */
    public ArrayList<Contact> getChoosen() {
        return chosenContactList;
    }

    /**
     * Adapter over a ContactList that also feeds the fast-scroll index: sections and their start
     * rows are rebuilt from the current filtered list whenever the data changes.
     */
    public static class ContactAdapter extends WalaBaseAdapter<ContactList> implements SectionIndexer {

        private LayoutInflater inflater;
        private IndexableListView mIndexableListView;
        private ImageLoader imageLoader;
        /**
         * Index letters, always starting with # at row 0.
         */
        private String sections[];
        /**
         * Start row in the filtered list for each entry of sections, at the same index.
         */
        private int pos[];

        public ContactAdapter(Context context, IndexableListView listUser, ContactList list) {
            super(context, list);
            inflater = LayoutInflater.from(context);
            mIndexableListView = listUser;
            imageLoader = new ImageLoader(context);
            createSectionAndPosition();
        }

        /**
         * Sorts the filtered list by name and walks it once. A letter becomes a new section only
         * when it is above the last section letter and at most Z. Since the walk starts from @,
         * the character just below A, this admits A to Z in rising order, each once, while digits
         * and symbols stay under #. Example: names Anh, Bao, Binh, Chi give sections #, A, B, C
         * with rows 0, 0, 1, 3. The same pass flags a title bar on a named first row, and on any
         * named row whose first letter differs from the row before or whose row before has no
         * name.
         */
        private void createSectionAndPosition() {
            List<String> listChar = new ArrayList<String>();
            List<Integer> listPost = new ArrayList<Integer>();
            listChar.add("#");
            listPost.add(0);
            filterList.sortViaName();
            if (filterList != null) {
                int sizeFullList = filterList.mapSize();
                char preChar = '@';
                for (int i = 0; i < sizeFullList; i++) {
                    String name = filterList.get(i).getUppercaseName();
                    if (!TextUtils.isEmpty(name)) {
                        char c = name.toUpperCase(Locale.US).charAt(0);
                        if (preChar < c && c <= 'Z') {
                            listChar.add(c + "");
                            preChar = c;
                            listPost.add(i);
                        }
                        if (i == 0) {
                            filterList.get(i).setHasTitleBar(true);
                        } else if (i > 0) {
                            String preName = filterList.get(i - 1).getUppercaseName();
                            if (!TextUtils.isEmpty(preName)) {
                                if (name.charAt(0) != preName.charAt(0)) {
                                    filterList.get(i).setHasTitleBar(true);
                                }
                            } else {
                                filterList.get(i).setHasTitleBar(true);
                            }
                        }
                    }
                }
            }
            sections = new String[listChar.size()];
            for (int i = 0; i < listChar.size(); i++) {
                sections[i] = listChar.get(i);
            }
            pos = new int[listPost.size()];
            for (int i = 0; i < listPost.size(); i++) {
                pos[i] = listPost.get(i);
            }
        }

        /**
         * Replaces the filtered list and redraws; on null the current list stays and the view is
         * told its data is invalid. Either way the sections are rebuilt and the index bar is
         * refreshed so its letters match the rows.
         */
        public void swapDataSource(ContactList newList) {
            if (newList != null) {
                filterList = newList;
                notifyDataSetChanged();
            } else {
                /**
                 * Since the underlying collection is null, there's no data, so
                 * notify that the data set is invalid.
                 */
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
            createSectionAndPosition();
            super.notifyDataSetChanged();
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

        @Override
        public CreateConversationFilter getBaseFilter() {
            return new CreateConversationFilter();
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // sectionIndex must be below the sections length, because the row is read straight
            // from pos.
            return pos[sectionIndex];
        }

        @Override
        public Object[] getSections() {
            return sections;
        }


        @Override
        public View getView(int position, View contentView, ViewGroup arg2) {
            // Reuses the recycled row when one is given; binding then reuses the holder kept in
            // its tag.
            contentView = contentView != null ? contentView
                    : inflater.inflate(R.layout.create_conversation_item, arg2,
                    false);
            binding(contentView, filterList.get(position), imageLoader);

            return contentView;
        }

        private class CreateConversationFilter extends BaseFilter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // An empty query returns the original unfiltered list. Otherwise each contact
                // whose name or phone number contains the lowercased query goes into a new
                // ContactList once, with the name checked first; e.g. the query 09 keeps a contact
                // with phone 0912 even if its name does not match.
                String query = constraint.toString().toLowerCase();
                FilterResults filterResults = new FilterResults();
                if (query.length() <= 0) {
                    filterResults.values = originalList;
                    filterResults.count = originalList.mapSize();
                } else {
                    ContactList list = new ContactList();
                    ArrayList<Contact> tempList = new ArrayList<Contact>();
                    tempList.addAll(originalList.getValueCollection());

                    for (int i = 0; i < tempList.size(); i++) {
                        if (tempList.get(i).getName().toLowerCase().contains(query)) {
                            list.insertOrUpdateWithoutEvent(tempList.get(i));
                        } else if (tempList.get(i).getTel().toLowerCase().contains(query)) {
                            list.insertOrUpdateWithoutEvent(tempList.get(i));
                        }
                    }

                    filterResults.values = list;
                    filterResults.count = list.mapSize();
                }
                return filterResults;
            }
        }
    }

    /**
     * Caches a row's child views in the row's tag, so each row looks them up only once.
     */
    public static class ContactViewHolder {
        private WalaImageView contactAvatar;
        private TextView contactDisplayName;
        private TextView contactPhoneNumber;
        private CheckBox check;
        private ImageView statusOnline;
        private ImageView statusOffline;
    }

    private static void binding(View contentView, Contact obj, ImageLoader loader) {
        ContactViewHolder holder = null;
        holder = (ContactViewHolder) contentView.getTag();
        if (holder == null) {
            holder = new ContactViewHolder();
            contentView.setTag(holder);
            holder.contactAvatar = (WalaImageView) contentView
                    .findViewById(R.id.new_conversation_item_user_avatar);
            holder.contactDisplayName = (TextView) contentView
                    .findViewById(R.id.new_conversation_item_username);
            holder.contactPhoneNumber = (TextView) contentView
                    .findViewById(R.id.new_conversation_item_user_phone);
            holder.check = (CheckBox) contentView.findViewById(R.id.new_conversation_item_user_check);

            holder.statusOnline = (ImageView) contentView.findViewById(R.id.online);
            holder.statusOffline = (ImageView) contentView.findViewById(R.id.offline);
        }

        // Online and offline dots are shown only for VCONTACT contacts, chosen by
        // Utils.checkOnline on the last active time; other contacts show neither.
        if (obj.getType() == Contact.Type.VCONTACT) {
            if (Utils.checkOnline(obj.getActiveTime())) {
                holder.statusOnline.setVisibility(View.VISIBLE);
                holder.statusOffline.setVisibility(View.GONE);
            } else {
                holder.statusOnline.setVisibility(View.GONE);
                holder.statusOffline.setVisibility(View.VISIBLE);
            }
        } else {
            holder.statusOnline.setVisibility(View.GONE);
            holder.statusOffline.setVisibility(View.GONE);
        }

        // Without an avatar address a drawable is generated, from the name when there is one and
        // otherwise from the phone number.
        if (TextUtils.isEmpty(obj.getAvatar())) {
            if (StringUtils.isEmpty(obj.getName())) {
                holder.contactAvatar.setImageDrawable(DrawableUtils.generalAvatarWithPhone(obj.getTel()));
            } else {
                holder.contactAvatar.setImageDrawable(DrawableUtils.generalAvatarWithName(obj.getName()));
            }
        } else {
            holder.contactAvatar.setImageURI(obj.getAvatar());
        }

        holder.contactPhoneNumber.setVisibility(View.VISIBLE);
        holder.contactPhoneNumber.setText(obj.getTel());

        holder.contactDisplayName.setText(obj.getName());

        // The checkbox mirrors the contact's check flag, which the selection code toggles, so
        // recycled rows show the right state.
        holder.check.setChecked(obj.isCheck());
    }
}
