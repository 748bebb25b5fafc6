package vn.briveren.ott.pubsub.event;

/**
 * Result of a successful top-up: the new balance and the amount added.
 */
public class TopUpEvent {

    private double balance;
    private double amount;

    public TopUpEvent(double balance, double amount) {
        this.balance = balance;
        this.amount = amount;
    }

    public double getBalance() {
        return balance;
    }

    public double getAmount() {
        return amount;
    }
}
