/*
 * One public method receives the report event and leaves it unread.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.ReportUserEvent;

public class ReportUserSubcriber {

    public void hanlderReportUser(ReportUserEvent reportUserEvent) {
    }
}
