/*
 * Shows the contacts stored in the database right away, then triggers a server refresh through
 * ContactManager.listContactList. The stored map is posted as an UpdateContactListViewEvent only
 * when it is non-empty, so an empty database produces no view event. execute always returns null.
 */
package vn.briveren.ott.operation.contact;

import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.ContactManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.pubsub.event.UpdateContactListViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.operation.BaseOperation;

/** This operation loads contacts from db. It is a function module operation. */
public class LoadContactsOperation extends BaseOperation {

    @Override
    public <T> T execute() {
        AppLog.tagApp().detailDebug("Execute LoadContactList");

        Map<String, Contact> _listContactList = SqlDatabaseManager.getInstance().getContactList();
        //Load from DB old data to display
        if (_listContactList.size() == 0) {
            AppLog.tagApp().detailDebug("LoadContactList: no stored contacts");
        }
        if (_listContactList.size() > 0) {
            AppBusManager.getInstance().post(new UpdateContactListViewEvent(_listContactList));
        }

        AppLog.tagApp().detailDebug("LoadContactList: " + _listContactList.size());

        // Called whether or not the database had contacts, after the stored ones have been posted.
        ContactManager.getInstance().listContactList();

        return null;
    }

}
