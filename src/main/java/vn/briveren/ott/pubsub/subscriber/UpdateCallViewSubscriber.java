/*
 * Three public methods take ReceiveCallListViewEvent, ShowCallListViewEvent and
 * UpdateCallListViewEvent; all have empty bodies, so each call returns at once and a null argument
 * causes no error.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.ReceiveCallListViewEvent;
import vn.briveren.ott.pubsub.event.ShowCallListViewEvent;
import vn.briveren.ott.pubsub.event.UpdateCallListViewEvent;

public class UpdateCallViewSubscriber {

    public void onReceiveCallListView(ReceiveCallListViewEvent receiveCallListViewEvent) {
    }

    public void onShowCallListView(ShowCallListViewEvent showCallListViewEvent) {
    }

    public void onUpdateCallListView(UpdateCallListViewEvent updateCallListViewEvent) {
    }
}
