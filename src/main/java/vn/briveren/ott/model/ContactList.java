/*
 * Maps wire Contact messages onto Contact objects and keeps contacts in a BaseModelList that is
 * sorted or merged with SortContact comparators. copy writes only the fields the message carries,
 * so calling it on an existing contact updates it in place. The exceptions are avatar, gender,
 * active time and relationship, which fall back to a default when absent. The sorting and merging
 * themselves are done by BaseModelList; the methods here only choose the sort key or the target
 * list. The change hook is left empty.
 */
package vn.briveren.ott.model;

import java.util.Locale;
import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.others.SortContact;
import vn.briveren.ott.utils.Utils;
import vn.jalvaro.core.move.model.BaseModelList;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class ContactList extends BaseModelList<Contact> {

    /**
     * The avatar branch reads the current session through SessionManager, so a session with an
     * image base URL must exist before this is called.
     */
    public static void copy(Contact contact, CommModel.Contact contactPb) {

        if (contactPb.hasName()) {
            contact.setName(contactPb.getName());
            // Make uppercase name
            String uppercaseName = contactPb.getName().toUpperCase(Locale.US);
            // For the name "an", uppercase is "AN" and the stored value is removeMark("AN") + ",
            // AN". Since ", " is always appended, the string is never empty, which keeps the
            // substring below in range.
            contact.setUppercaseName(Utils.removeMark(uppercaseName)
                    + ", " + uppercaseName);
            // If removeMark returns an empty string, the first character is the comma, so
            // firstChar becomes ",".
            contact.setFirstChar(contact.getUppercaseName().substring(0, 1));
        }

        if (contactPb.hasAvatar()) {
            // The thumbnail URL is base + "/" + avatar key + "_thumb.png". For example, base B and
            // key k give B/k_thumb.png.
            contact.setAvatar(SessionManager.getInstance().getSession().getImageBaseUrl() + "/" + contactPb.getAvatar() + "_thumb.png");
        } else {
            // A missing avatar clears any earlier value to the empty string instead of keeping it.
            contact.setAvatar("");
        }

        if (contactPb.hasMood()) {
            contact.setMood(contactPb.getMood());
        }

        if (contactPb.hasTel()) {
            contact.setTel(contactPb.getTel());
        }

        if (contactPb.hasAddress()) {
            contact.setAddress(contactPb.getAddress());
        }

        if (contactPb.hasDob()) {
            contact.setDob(contactPb.getDob());
        }

        if (contactPb.hasGender()) {
            // A code outside 0 to 2 leaves the previous gender untouched, while an absent field
            // forces OTHERS.
            if (contactPb.getGender() == 0) {
                contact.setGender(Contact.Gender.MALE);
            } else if (contactPb.getGender() == 1) {
                contact.setGender(Contact.Gender.FEMALE);
            } else if (contactPb.getGender() == 2) {
                contact.setGender(Contact.Gender.OTHERS);
            }
        } else {
            contact.setGender(Contact.Gender.OTHERS);
        }

        if (contactPb.hasType()) {
            // Unknown codes map to NONE. When type is absent, the old value stays, and on a fresh
            // contact that is null.
            switch (contactPb.getType()) {
                case 0:
                    contact.setType(Contact.Type.NONE);
                    break;
                case 1:
                    contact.setType(Contact.Type.PCONTACT);
                    break;
                case 2:
                    contact.setType(Contact.Type.VCONTACT);
                    break;
                case 3:
                    contact.setType(Contact.Type.SYSTEM);
                    break;
                case 4:
                    contact.setType(Contact.Type.VT_USER);
                    break;
                case 5:
                    contact.setType(Contact.Type.NONE_VT_USER);
                    break;
                default:
                    contact.setType(Contact.Type.NONE);
                    break;
            }
        }

        if (contactPb.hasDistance()) {
            contact.setDistance(contactPb.getDistance());
        }

        if (contactPb.hasChatId()) {
            // chatId and keyBlock arrive as bytes and are stored as text through
            // ByteStringUtils.walaEncode.
            contact.setChatId(ByteStringUtils.walaEncode(contactPb.getChatId()));
        }

        // Active time is reset to 0 when absent, so sorting by active time puts such contacts at
        // the zero value.
        if (contactPb.hasActiveTime())
            contact.setActiveTime(contactPb.getActiveTime());
        else
            contact.setActiveTime(0);

        if (contactPb.hasBlock()) {
            contact.setBlock(contactPb.getBlock());
        }

        if (contactPb.hasBlocked()) {
            contact.setBlocked(contactPb.getBlocked());
        }

        if (contactPb.hasRelationship()) {
            // A code outside 0 to 3 keeps the old relationship, while an absent field forces
            // ALONE.
            if (contactPb.getRelationship() == 0) {
                contact.setRelationship(Contact.Relationship.IN_A_RELATIONSHIP);
            } else if (contactPb.getRelationship() == 1) {
                contact.setRelationship(Contact.Relationship.MARRIED);
            } else if (contactPb.getRelationship() == 2) {
                contact.setRelationship(Contact.Relationship.SEARCHING);
            } else if (contactPb.getRelationship() == 3) {
                contact.setRelationship(Contact.Relationship.ALONE);
            }
        } else {
            contact.setRelationship(Contact.Relationship.ALONE);
        }
        if (contactPb.hasKeyBlock()) {
            contact.setKeyBlock(ByteStringUtils.walaEncode(contactPb.getKeyBlock()));
        }
        if (contactPb.hasCover()) {
            contact.setCover(contactPb.getCover());
        }
        if (contactPb.hasFollow()) {
            contact.setFollow(contactPb.getFollow());
        }
        if (contactPb.hasHiddenTimeline()) {
            contact.setHidden_timeline(contactPb.getHiddenTimeline());
        }
        if (contactPb.hasContactDescription()) {
            contact.setDescription(contactPb.getContactDescription());
        }
        if (contactPb.hasDeleted()) {
            contact.setDeleted(contactPb.getDeleted());
        }
    }

    /**
     * Empty override of the BaseModelList change hook, so list changes do nothing extra in this
     * class.
     */
    @Override
    protected void onChanged() {

    }

    /**
     * Sorts this list by name. An IllegalArgumentException thrown during the sort is printed and
     * swallowed instead of reaching the caller.
     */
    public void sortViaName() {
        try {
            sortByType(new SortContact(SortContact.Type.NAME));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts the list passed in, not this one. A null argument is ignored.
     */
    public void sortWithName(ContactList sortedList) {
        if (sortedList != null)
            sortedList.sortByType(new SortContact(SortContact.Type.NAME));
    }

    public void sortWithNameWithoutEvent() {
        sortByTypeWithoutEvent(new SortContact(SortContact.Type.NAME));
    }


    public void addWithSortViaNameWithoutEvent(Contact item) {
        addWithSort(item, new SortContact(SortContact.Type.NAME));
    }

    /**
     * Sorts the given list, not this one, by the ACTIVE_TIME key after logging its size. A null
     * argument is ignored.
     */
    public void sortWithActiveTime(ContactList sortedList) {
        if (sortedList != null) {
            AppLog.tagApp().detailInfo("size " + sortedList.mapSize());
            sortedList.sortByType(new SortContact(SortContact.Type.ACTIVE_TIME));
        }
    }

    /**
     * insert phan tu co kem sap xep
     */
    public void insertOrUpdateWithSortViaTime(Map<String, Contact> contactMap) {
        // Merges the map into the list through insertOrUpdateWithSort, positioning entries with
        // the NAME comparator.
        insertOrUpdateWithSort(contactMap, new SortContact(SortContact.Type.NAME));
    }

    /**
     * Same merge as above, but positions entries with the DISTANCE comparator.
     */
    public void insertOrUpdateWithSortViaDistance(Map<String, Contact> contactMap) {
        insertOrUpdateWithSort(contactMap, new SortContact(SortContact.Type.DISTANCE));
    }

}
