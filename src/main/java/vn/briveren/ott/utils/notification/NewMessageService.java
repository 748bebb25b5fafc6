/*
 * Keeps three in-memory counters for new messages, timeline notifications and missed calls in one
 * lazily created shared instance. Each counter starts at zero and changes only through its setter,
 * which stores whatever value it is given without checks.
 */
package vn.briveren.ott.utils.notification;

public class NewMessageService {
    private static NewMessageService instance;
    private int numberOfNewMessage = 0;
    private int numberOfTimelineNotify = 0;
    private int numberOfMissedCall = 0;

    /**
     * Creates the instance on the first call and returns that same object afterwards, so every
     * caller reads and writes the same three counters.
     */
    public static NewMessageService getInstance() {
        if (instance == null) {
            instance = new NewMessageService();
        }
        return instance;
    }

    public int getNumberOfNewMessage() {
        return numberOfNewMessage;
    }

    public void setNumberOfNewMessage(int numberOfNewMessage) {
        this.numberOfNewMessage = numberOfNewMessage;
    }

    public int getNumberOfTimelineNotify() {
        return numberOfTimelineNotify;
    }

    public void setNumberOfTimelineNotify(int numberOfTimelineNotify) {
        this.numberOfTimelineNotify = numberOfTimelineNotify;
    }

    public int getNumberOfMissedCall() {
        return numberOfMissedCall;
    }

    public void setNumberOfMissedCall(int numberOfMissedCall) {
        this.numberOfMissedCall = numberOfMissedCall;
    }
}
