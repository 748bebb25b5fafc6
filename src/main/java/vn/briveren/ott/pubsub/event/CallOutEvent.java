/*
 * Event carrying a tel string, fixed at construction, read-only.
 */
package vn.briveren.ott.pubsub.event;

public class CallOutEvent {
    private String tel;

    public CallOutEvent(String tel) {
        this.tel = tel;
    }

    public String getTel() {
        return tel;
    }
}
