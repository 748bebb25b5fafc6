/*
 * Hosts the dial-pad screen and fills its contact rows. The activity adds a DialPadFragment into
 * its content view and plays custom enter and exit transitions. The static binding method and
 * ContactAdapter fill a list of contact rows, and the adapter's filter narrows the list to
 * contacts whose phone number contains the typed text. Tapping a row's call view starts a free
 * call through CallManager.
 */
package vn.briveren.ott.sip.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.CallManager;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.model.ContactList;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.utils.widget.WalaImageView;
import vn.briveren.ott.view.BaseActivity;
import vn.jalvaro.core.move.model.BaseModel;
import vn.jalvaro.core.move.model.WalaBaseAdapter;
import vn.jalvaro.core.move.utilities.DrawableUtils;
import vn.jalvaro.core.move.utilities.StringUtils;

public class DialPadActivity extends BaseActivity {
    /**
     * This is set when the user leaves through back or the home button, so that onPause plays the
     * exit animation only for those exits. onPause then resets it.
     */
    private boolean goingBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The enter transition is set before the activity is set up, and the outgoing screen gets
        // the do_nothing animation.
        overridePendingTransition(R.anim.scroll_top_to_show, R.anim.do_nothing);

        super.onCreate(savedInstanceState);
        this.setTitle(R.string.dialpad);
        // The fragment fills android.R.id.content, so the activity sets no layout of its own.
        this.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DialPadFragment()).commit();
    }

    @Override
    protected void onPause() {
        // Other pauses, such as another screen opening on top, keep the default transitions.
        if (goingBack) {
            overridePendingTransition(R.anim.do_nothing, R.anim.scroll_bottom_to_hide);
            goingBack = false;
        }
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // The flag is set after finish, but onPause still sees it, because onPause runs after
            // this handler returns.
            finish();
            goingBack = true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        goingBack = true;
        super.onBackPressed();
    }

    /**
     * Fills one contact row. The first time a row is used, it builds a ContactViewHolder and
     * stores it in the view's tag, so later binds of a recycled row skip the findViewById lookups.
     * A null contact is logged and the row is left as it was.
     */
    public static void binding(final View convertView, final Contact contact, final FragmentManager frm) {
        if (contact == null) {
            AppLog.tagApp().detailWarning("contact null");
            return;
        }

        // The cast assumes that any tag on convertView is a ContactViewHolder.
        ContactViewHolder viewHolder = (ContactViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ContactViewHolder();
            convertView.setTag(viewHolder);

            viewHolder.avatar = (WalaImageView) convertView.findViewById(R.id.avatar);
            viewHolder.callbackVietTalker = convertView.findViewById(R.id.callbackVietTalker);
            viewHolder.online = (ImageView) convertView.findViewById(R.id.online);
            viewHolder.offline = (ImageView) convertView.findViewById(R.id.offline);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.userName);
            viewHolder.phoneNumber = (TextView) convertView.findViewById(R.id.phoneNumber);
        }

        String avtUrl = contact.getAvatar();
        String name = contact.getName();
        String tel = contact.getTel();

        // If the avatar URL is not empty it is loaded directly. Otherwise an avatar is generated
        // from the name, or from the number when the name is empty too.
        if (StringUtils.isEmpty(avtUrl)) {
            if (StringUtils.isEmpty(name)) {
                viewHolder.avatar.setImageDrawable(DrawableUtils.generalAvatarWithPhone(tel));
            } else {
                viewHolder.avatar.setImageDrawable(DrawableUtils.generalAvatarWithName(name));
            }
        } else viewHolder.avatar.setImageURI(avtUrl);
        // Only VCONTACT entries show the call view and an online or offline badge, chosen by
        // Utils.checkOnline on the contact's active time. Other types hide both badges and set the
        // call view to INVISIBLE, so it still takes up its space.
        if (contact.getType() == Contact.Type.VCONTACT) {
            viewHolder.callbackVietTalker.setVisibility(View.VISIBLE);
            if (Utils.checkOnline(contact.getActiveTime())) {
                viewHolder.online.setVisibility(View.VISIBLE);
                viewHolder.offline.setVisibility(View.GONE);
            } else {
                viewHolder.offline.setVisibility(View.VISIBLE);
                viewHolder.online.setVisibility(View.GONE);
            }
        } else {
            viewHolder.callbackVietTalker.setVisibility(View.INVISIBLE);
            viewHolder.online.setVisibility(View.GONE);
            viewHolder.offline.setVisibility(View.GONE);
        }
        viewHolder.phoneNumber.setText(tel);
        // A row with no name shows the number as its title as well as in the number field.
        if (StringUtils.isEmpty(name))
            viewHolder.userName.setText(tel);
        else viewHolder.userName.setText(name);

        final Context context = convertView.getContext();
        // Each bind replaces the listener, so a recycled row calls the contact it currently shows.
        viewHolder.callbackVietTalker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String tel = contact.getTel();
                // For a tel of 84901234567 this passes 84901234567 and +84901234567. The number is
                // read from the captured contact when the view is tapped.
                CallManager.getInstance().callFree(tel, "+" + tel, frm);
            }
        });
    }

    /**
     * Holds a row's child views. The fields are package-private and binding fills them once per
     * row view.
     */
    public static class ContactViewHolder {
        WalaImageView avatar;
        View callbackVietTalker;
        ImageView online;
        ImageView offline;
        TextView userName;
        TextView phoneNumber;
    }

    /**
     * Adapter over a ContactList. getView hands row content to DialPadActivity.binding, and the
     * filter keeps contacts whose number matches.
     */
    public static class ContactAdapter extends WalaBaseAdapter<ContactList> {
        private Context context = null;
        private LayoutInflater inflater;
        private FragmentManager frm;

        public ContactAdapter(Context context, ContactList contactList, FragmentManager frm) {
            super(context, contactList);
            this.inflater = LayoutInflater.from(context);
            this.frm = frm;
            this.context = context;
        }

        @Override
        public ContactListFilter getBaseFilter() {
            // Each call builds a new filter that holds the adapter's context.
            return new ContactListFilter(context);
        }

        public View getView(final int position, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                // The row is inflated against the parent with attachToRoot false, so it gets its
                // layout params but the list view still attaches it.
                convertView = inflater.inflate(R.layout.dial_pad_list_item, parent, false);
            }
            // A null item is only logged, and the returned row keeps the content from its previous
            // bind.
            Contact contact = (Contact) getItem(position);
            if (contact != null) {
                DialPadActivity.binding(convertView, contact, frm);
            } else {
                AppLog.tagApp().detailWarning("contact null");
            }

            return convertView;
        }

        private class ContactListFilter extends WalaBaseAdapter.BaseFilter {
            private Context context = null;

            public ContactListFilter(Context context) {
                super();
                this.context = context;
            }

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                // A missing context or prefix gives null FilterResults instead of an empty result.
                if (context == null || prefix == null) {
                    AppLog.tagApp().detailError("can not filter with null param");
                    return null;
                }
                String query = prefix.toString().toLowerCase();
                FilterResults filterResults = new FilterResults();
                // An empty query returns originalList itself, with its mapSize as the count.
                if (query.length() <= 0) {
                    filterResults.values = originalList;
                    filterResults.count = originalList.mapSize();
                } else {
                    // The values are copied into an ArrayList so they can be walked by index.
                    // Matches go into a new ContactList through insertOrUpdateWithoutEvent.
                    ContactList clientCache = new ContactList();
                    ArrayList<Contact> contacts = new ArrayList<Contact>();
                    contacts.addAll(originalList.getValueCollection());
                    final int count = contacts.size();

                    for (int i = 0; i < count; i++) {
                        // Matching is a case-insensitive substring test on the phone number only,
                        // and names are not checked. For the query 123, a tel of 0912345 matches
                        // and 0913245 does not.
                        if ((contacts.get(i).getTel().toLowerCase()).toLowerCase().contains(query)) {
                            clientCache.insertOrUpdateWithoutEvent(contacts.get(i));
                        }
                    }

                    filterResults.values = clientCache;
                    // The count is taken from the filtered ContactList's mapSize, not from how
                    // many contacts matched.
                    filterResults.count = clientCache.mapSize();
                }
                return filterResults;
            }
        }
    }
}
