package vn.briveren.ott.pubsub.event;

/**
 * Signals that the bank transfer page finished; it carries no data.
 */
public class ConfirmVnptPayEvent {
}
