/*
 * Three public methods take ClearLocationEvent, UpdateLocationEvent and UpdateNearbyListEvent
 * respectively; every body is empty, so none reads its argument or keeps state.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.ClearLocationEvent;
import vn.briveren.ott.pubsub.event.UpdateLocationEvent;
import vn.briveren.ott.pubsub.event.UpdateNearbyListEvent;

public class NearbySubcriber {

    public void handleClearLocationEvent(ClearLocationEvent clearLocationEvent) {

    }

    public void handleUpdateLocationEvent(UpdateLocationEvent updateLocationEvent) {

    }

    public void onUpdateNearbyList(UpdateNearbyListEvent updateNearbyListEvent) {

    }
}
