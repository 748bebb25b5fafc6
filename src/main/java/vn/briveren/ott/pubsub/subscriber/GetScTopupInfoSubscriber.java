/*
 * One public method takes the info event and has an empty body.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.GetScTopupInfoEvent;

public class GetScTopupInfoSubscriber {
    public void handleGetScTopupInfo(GetScTopupInfoEvent getScTopupInfoEvent) {
    }
}
