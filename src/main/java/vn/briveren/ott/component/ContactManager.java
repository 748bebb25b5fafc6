/*
 * Gives screens contact lists built from the SQL store and sorted by name, and fires the
 * operations that load contacts and list contacts and blocked contacts. It also keeps a record of
 * the accounts that have logged in on this device. That record lives in userLogins and is stored
 * as a JSON array under the "first_login" preference. loadUserLogin fills the list from it,
 * importConfirm checks it against a given id and tel, and saveUserLogin appends the current
 * profile and writes the whole list back. importConfirm only sees what the list already holds, so
 * loadUserLogin should run first.
 */
package vn.briveren.ott.component;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.model.ContactList;
import vn.briveren.ott.model.UserLogin;
import vn.briveren.ott.operation.contact.ListBlockedContactsOperation;
import vn.briveren.ott.operation.contact.ListContactListOperation;
import vn.briveren.ott.operation.contact.LoadContactsOperation;
import vn.jalvaro.core.move.Component;

public class ContactManager extends Component {

    Contact currentContact;
    ContactList nearbyList;
    private ArrayList<UserLogin> userLogins = new ArrayList<UserLogin>();

    public static ContactManager getInstance() {
        return getInstance(ContactManager.class);
    }

    @Override
    protected void initialize() {

    }

    @Override
    protected void start() {
        // Both objects are recreated on every start. stop clears nearbyList, so stop relies on
        // start having run first.
        nearbyList = new ContactList();
        currentContact = new Contact();
    }

    @Override
    protected void stop() {
        nearbyList.clearData();
    }

    public ContactList getContactList(){
        // Builds a new list on each call from the database map. insertOrUpdateWithoutEvent fills
        // it without raising change events, and the list is sorted by name afterwards.
        ContactList contacts = new ContactList();
        Map<String, Contact> listcontact = SqlDatabaseManager.getInstance().getContactList();
        for (Map.Entry<String, Contact> entry : listcontact.entrySet()) {
            Contact cont = entry.getValue();
            contacts.insertOrUpdateWithoutEvent(cont);
        }
        contacts.sortViaName();
        return contacts;
    }

    public ContactList getVietTalkList(){
        ContactList contacts = new ContactList();
        Map<String, Contact> listcontact = SqlDatabaseManager.getInstance().getContactList();
        for (Map.Entry<String, Contact> entry : listcontact.entrySet()) {
            Contact cont = entry.getValue();
            // Works like getContactList but keeps only contacts of type VCONTACT.
            if(cont.getType() == Contact.Type.VCONTACT) {
                contacts.insertOrUpdateWithoutEvent(cont);
            }
        }
        contacts.sortViaName();
        return contacts;
    }

    public void listContactList() {
        new ListContactListOperation().fire();
    }

    public void loadContactList() {
        new LoadContactsOperation().fire();
    }

    public void loadUserLogin() {
        AppLog.tagApp().d("Execute LoadUserLogin");
        // The list is cleared first, so a reload never keeps entries from an earlier read. If the
        // preference is empty or unreadable, the list stays empty.
        userLogins.clear();
        String json = "";
        try {
            json = AppPrefManager.getInstance().getString("first_login");
        } catch (Exception e) {
            AppLog.tagApp().detailError(e.toString());
            // When reading the key throws, the stored value is removed and read again, so a broken
            // value is dropped.
            AppPrefManager.getInstance().remove("first_login");
            json = AppPrefManager.getInstance().getString("first_login");
        }
        if (TextUtils.isEmpty(json)) {
            AppLog.tagApp().e("Error LoadUserLogin");
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(json);
            if (jsonArray.length() > 0) {
                Gson gson = new Gson();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Gson turns each array element back into a UserLogin. A parse error stops the
                    // loop, but the entries already added are kept.
                    UserLogin tcpEnvelope = gson.fromJson(jsonObject.toString(), UserLogin.class);
                    userLogins.add(tcpEnvelope);
                }
            } else {
                AppLog.tagApp().detailError("NO OBJECT");
            }
        } catch (Exception e) {
            AppLog.tagApp().detailError(e.toString());
        }
    }

    public ArrayList<UserLogin> getUserLogins() {
        return userLogins;
    }

    /**
     * Returns false when any stored login has the same id or the same tel. For example, a stored
     * entry with this tel and a different id still gives false. Otherwise it saves the current
     * profile and returns true. With an empty list there is nothing to check, so the save always
     * happens.
     */
    public boolean importConfirm(String id, String tel){
        if(userLogins.size()>0){
            for (UserLogin user:userLogins) {
                if(user.getId().equals(id) || user.getTel().equals(tel))
                    return false;
            }
            saveUserLogin();
            return true;
        }else{
            saveUserLogin();
            return true;
        }
    }

    public void saveUserLogin() {
        // Appends the current session profile's id and tel with no duplicate check, then writes
        // the whole list as the JSON array that loadUserLogin reads back.
        UserLogin userLogin = new UserLogin();
        userLogin.setId(SessionManager.getInstance().getProfile().getId());
        userLogin.setTel(SessionManager.getInstance().getProfile().getTel());
        getUserLogins().add(userLogin);

        Gson gson = new Gson();
        String json = gson.toJson(getUserLogins());
        AppPrefManager.getInstance().setString("first_login", json);
    }


    public void listBlockList() {
        new ListBlockedContactsOperation().fire();
    }


}
