/*
 * getQuotePreview returns void and, with an empty body, ignores its event.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.PreviewQuoteEvent;

public class PreviewQuoteSubscriber {

    public void getQuotePreview(PreviewQuoteEvent previewQuoteEvent) {


    }
}
