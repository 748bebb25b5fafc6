/*
 * Carries one integer error id, fixed by the constructor and exposed read-only.
 */
package vn.briveren.ott.pubsub.event;

public class MakeCallErrorEvent {

    private int errorId = -7505;

    public MakeCallErrorEvent(int errorId) {
        this.errorId = errorId;
    }

    public int getErrorId() {
        return errorId;
    }
}
