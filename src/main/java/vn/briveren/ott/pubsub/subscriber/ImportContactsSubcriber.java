/*
 * Two public methods, one for the confirm event and one for the import event, are both empty and
 * ignore their arguments.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.ImportConfirmEvent;
import vn.briveren.ott.pubsub.event.ImportContactsEvent;

public class ImportContactsSubcriber {

    public void handleImportConfirm(ImportConfirmEvent importConfirmEvent) {
    }

    public void onImportContacts(ImportContactsEvent importContactsEvent) {
    }
}
