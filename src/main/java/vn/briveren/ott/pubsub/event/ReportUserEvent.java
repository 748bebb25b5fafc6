/*
 * Contains no state; receiving this type is the entire message.
 */
package vn.briveren.ott.pubsub.event;

public class ReportUserEvent {

    public ReportUserEvent() {
    }
}
