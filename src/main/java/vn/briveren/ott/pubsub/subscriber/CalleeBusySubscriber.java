/*
 * A single package-private method, invisible outside this package, ignores its event.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.CalleeBusyEvent;

public class CalleeBusySubscriber {
    void onHandleCalleeBusyEvent(CalleeBusyEvent calleeBusyEvent) {
    }
}
