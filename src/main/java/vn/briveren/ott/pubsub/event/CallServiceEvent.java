/*
 * Event carrying one int id given at construction, read-only.
 */
package vn.briveren.ott.pubsub.event;

public class CallServiceEvent {
    private int id = 0;

    public CallServiceEvent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
