/*
 * Bundles a SubscriptionOperation.Type, a boolean flag, a receiver number string and a syntax
 * string, all supplied together to the single constructor.
 */
package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.operation.account.SubscriptionOperation;

public class SubscriptionEvent {
    private SubscriptionOperation.Type type;
    private boolean isVinaphone;
    private String receiverNumber;
    private String syntax;

    public SubscriptionEvent(SubscriptionOperation.Type type, boolean isVinaphone,
                             String receiverNumber, String syntax) {
        this.type = type;
        this.isVinaphone = isVinaphone;
        this.receiverNumber = receiverNumber;
        this.syntax = syntax;
    }

    public SubscriptionOperation.Type getType() {
        return type;
    }

    /**
     * Only the type and the boolean flag have setters; receiver number and syntax stay as
     * constructed, so a changed type can end up paired with the original number and syntax.
     */
    public void setType(SubscriptionOperation.Type type) {
        this.type = type;
    }

    public boolean isVinaphone() {
        return isVinaphone;
    }

    public void setVinaphone(boolean vinaphone) {
        this.isVinaphone = vinaphone;
    }

    public String getReceiverNumber() {
        return receiverNumber;
    }

    public String getSyntax() {
        return syntax;
    }
}
