/*
 * Holds two public handlers, each taking one event object and returning at once without reading
 * it, so a null argument passes without error.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.ChangePasswordEvent;
import vn.briveren.ott.pubsub.event.DeleteAccountEvent;

public class AccountSubscriber {

    public void handleChangePassword(ChangePasswordEvent changePasswordEvent) {}

    public void handleDeleteAccount(DeleteAccountEvent deleteAccountEvent) {}
}
