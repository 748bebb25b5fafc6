/*
 * One public method receives the file event and has an empty body.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.DowloadFileEvent;

public class DownloadFileSubscriber {

    public void onDownloadCompleted(DowloadFileEvent dowloadFileEvent) {
    }
}
